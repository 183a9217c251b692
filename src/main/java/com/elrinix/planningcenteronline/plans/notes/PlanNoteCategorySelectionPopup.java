/*
 * Shows the categories in a modal drop-down anchored to a view. When one is tapped, it closes the
 * drop-down and posts a PlanNoteCategorySelectedEvent with that category's id and name on the bus
 * from BusProvider. setCategories may be called before or after show: the list is kept here and
 * handed to each new adapter, and a drop-down that is showing is refreshed in place.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.planningcenteronline.plans.notes.events.PlanNoteCategorySelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class PlanNoteCategorySelectionPopup {
  protected ListPopupWindow popupWindow;
  protected PlanNoteCategorySelectionListAdapter adapter;

  /**
   * Passed straight to each adapter, so setCategories clears and refills it in place rather than
   * replacing it.
   */
  private List<PlanNoteCategory> categories = new ArrayList<>();

  public void dismiss() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
    // Cleared even when nothing was showing, so setCategories stops refreshing once the window is
    // gone.
    popupWindow = null;
  }

  public void show(View anchor, final Context context) {
    // Each call builds a fresh window and adapter around the same categories list and the click
    // listener field below.
    popupWindow = new ListPopupWindow(context);
    adapter = new PlanNoteCategorySelectionListAdapter(context, R.layout.plan_note_categories_selection_list_row, 0, categories, itemClickListener);
    popupWindow.setAdapter(adapter);
    popupWindow.setAnchorView(anchor);
    popupWindow.setModal(true);
    // A negative offset of the anchor's height lifts the list so its top lines up with the
    // anchor's top; a 48-pixel anchor gives -48. The width then matches the anchor, so the
    // drop-down covers it exactly.
    popupWindow.setVerticalOffset(-(anchor.getHeight()));
    popupWindow.setWidth(anchor.getWidth());
    popupWindow.show();
  }

  public void setCategories(List<PlanNoteCategory> planNoteCategories) {
    categories.clear();
    // A null list just leaves the drop-down empty.
    if (planNoteCategories != null) {
      categories.addAll(planNoteCategories);
    }
    if (popupWindow != null && popupWindow.isShowing()){
      PlanNoteCategorySelectionListAdapter adapter = (PlanNoteCategorySelectionListAdapter)popupWindow.getListView().getAdapter();
      adapter.notifyDataSetChanged();
    }
  }

  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The tag is the row position that the adapter's getView put on the clicked container.
      int position = (Integer) view.getTag();
      PlanNoteCategory planNoteCategory = adapter.getItem(position);
      if (planNoteCategory != null) {
        popupWindow.dismiss();
        BusProvider.getBus().post(new PlanNoteCategorySelectedEvent(planNoteCategory.getId(), planNoteCategory.getName()));
      }
    }
  };

}
