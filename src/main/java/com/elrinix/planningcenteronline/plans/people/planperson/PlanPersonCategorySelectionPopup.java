/*
 * Shows a modal dropdown of plan person categories anchored to a view and posts a
 * CategorySelectedEvent on the global bus when one is clicked. The category list lives in this
 * object and is handed to the adapter built by each show call. setCategories replaces its contents
 * in place and refreshes the visible list. Clicks reach onCategoryClicked through one shared
 * listener that reads the row position from the clicked view's tag.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.planningcenteronline.plans.people.events.CategorySelectedEvent;
import com.elrinix.planningcenteronline.plans.people.schedule.CategoriesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonCategorySelectionPopup {

    protected ListPopupWindow popupWindow;

    protected CategoriesListAdapter adapter;

    /**
     * The same list instance is kept for the object's whole life; setCategories clears and refills
     * it rather than assigning a new one.
     */
    private List<PlanPersonCategory> categories;

    private View.OnClickListener itemClickListener;

    public PlanPersonCategorySelectionPopup() {
        final PlanPersonCategorySelectionPopup popup = this;
        categories = new ArrayList<>();
        itemClickListener = v -> {
            popup.onCategoryClicked(v);
        };
    }

    private void onCategoryClicked(View v) {
        // Expects the tag to be an Integer row position into categories.
        int position = (Integer) v.getTag();
        PlanPersonCategory categoryContainer = categories.get(position);
        BusProvider.getBus().post(new CategorySelectedEvent(categoryContainer));
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared so that setCategories stops refreshing a closed popup.
        popupWindow = null;
    }

    public void show(View anchorView, Context context) {
        popupWindow = new ListPopupWindow(context);
        adapter = new CategoriesListAdapter(
                context,
                0,
                0,
                categories,
                itemClickListener
        );
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(true);
        popupWindow.setHorizontalOffset((int) context.getResources().getDimension(R.dimen.popup_horizontal_offset));
        popupWindow.setWidth(anchorView.getWidth() - (int) context.getResources().getDimension(R.dimen.popup_margin_width));
        popupWindow.show();

    }

    /**
     * Passing null empties the list. The refresh only runs while the popup is showing; otherwise
     * the new contents are picked up by the next show.
     */
    public void setCategories(List<PlanPersonCategory> categories) {
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        if (popupWindow != null && popupWindow.isShowing() && popupWindow.getListView() != null) {
            CategoriesListAdapter adapter = (CategoriesListAdapter) popupWindow.getListView().getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
