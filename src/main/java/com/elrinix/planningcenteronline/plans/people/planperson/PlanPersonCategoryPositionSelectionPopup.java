/*
 * Shows a modal dropdown of category positions anchored to a view. It is backed by a cursor
 * adapter that starts empty and is filled later through swapCursor. Choosing a row converts the
 * cursor at that position to a CategoryPosition with the data helper and posts a
 * CategoryPositionSelectedEvent on the global bus.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.planningcenteronline.plans.people.events.CategoryPositionSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.schedule.CategoryPositionsListAdapter;

import androidx.cursoradapter.widget.CursorAdapter;

public class PlanPersonCategoryPositionSelectionPopup {

    protected ListPopupWindow popupWindow;

    /**
     * Can be called when nothing is showing. The reference is cleared either way, so swapCursor
     * calls are ignored until show runs again.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }


    public void show(View anchorView, final CategoryPositionsDataHelper dataHelper, Context context) {
        popupWindow = new ListPopupWindow(context);
        // Built with a null cursor, so the list is empty until swapCursor supplies data.
        final CategoryPositionsListAdapter adapter = new CategoryPositionsListAdapter(
                context,
                null,
                0,
                dataHelper
        );
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItem on a cursor adapter returns the cursor moved to that position,
                        // which the helper reads as one row.
                        CategoryPosition selectedCategoryPosition = dataHelper.cursorToCategoryPosition((Cursor) adapter.getItem(position));
                        BusProvider.getBus().post(new CategoryPositionSelectedEvent(selectedCategoryPosition));
                    }
                }
        );
        popupWindow.setAnchorView(anchorView);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.default_list_selector));
        popupWindow.setModal(true);
        popupWindow.setHorizontalOffset((int) context.getResources().getDimension(R.dimen.popup_horizontal_offset));
        // The width is the anchor's width minus a margin; for example, a 400 px anchor with a 32
        // px margin gives a 368 px popup.
        popupWindow.setWidth(anchorView.getWidth() - (int) context.getResources().getDimension(R.dimen.popup_margin_width));
        popupWindow.show();
    }

    /**
     * A cursor that arrives while the popup is not showing is dropped, not stored, so it does not
     * appear on the next show.
     */
    public void swapCursor(Cursor cursor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            CursorAdapter adapter = (CursorAdapter) popupWindow.getListView().getAdapter();
            adapter.swapCursor(cursor);
        }
    }
}
