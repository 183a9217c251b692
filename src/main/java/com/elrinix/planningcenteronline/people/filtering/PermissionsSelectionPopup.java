/*
 * Shows the permission names from a string array resource in a modal popup anchored to a view, and
 * reports the tapped name to a listener. Each show builds a new popup window and adapter and
 * replaces the listener. The adapter tags every row with its position, and the shared click
 * handler uses that tag to fetch the name. Picking an item does not close the popup; dismiss does
 * that.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;

import java.util.Arrays;
import java.util.List;

public class PermissionsSelectionPopup {

    public interface PermissionSelectedListener {
        void onPermissionSelected(String selectedPermission);
    }

    private final List<String> permissions;

    protected ListPopupWindow popupWindow;
    protected PermissionsSelectionListAdapter adapter;
    private PermissionSelectedListener listener;


    public PermissionsSelectionPopup(Context context) {
        Resources resources = context.getResources();
        String[] permissionsArr = resources.getStringArray(R.array.permissions);
        // The list comes from Arrays.asList, so its size is fixed and it is backed by the resource
        // array.
        permissions = Arrays.asList(permissionsArr);
    }

    /**
     * Can be called when nothing is showing or more than once. It only dismisses a window that is
     * showing, and always drops the reference.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * The popup's width and height come from dimension resources. Modal mode makes touches outside
     * it go to the popup instead of the views underneath.
     */
    public void show(View anchor, Context context, PermissionSelectedListener listener) {
        this.listener = listener;
        popupWindow = new ListPopupWindow(context);

        adapter = new PermissionsSelectionListAdapter(context, R.layout.permissions_selection_list_row,
                0, permissions, itemClickListener);

        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchor);
        popupWindow.setModal(true);
        Resources resources = context.getResources();
        popupWindow.setWidth(resources.getDimensionPixelOffset(R.dimen.permissions_selection_popup_width));
        popupWindow.setHeight(resources.getDimensionPixelOffset(R.dimen.permissions_selection_popup_height));
        popupWindow.show();
    }

    /**
     * Reads the position tag the adapter set on the tapped row's container. The tag holds an
     * Integer, which is unboxed here.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            String selectedPermission = adapter.getItem(position);
            // If no listener is set, a tap is ignored.
            if (listener != null) {
                listener.onPermissionSelected(selectedPermission);
            }
        }
    };
}
