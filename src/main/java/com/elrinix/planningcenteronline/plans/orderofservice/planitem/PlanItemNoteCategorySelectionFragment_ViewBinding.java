/*
 * Finds the fragment's RecyclerView by android.R.id.list in the given view and assigns it to the
 * fragment's field, then sets the field to null again on unbind; a second unbind throws
 * IllegalStateException.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PlanItemNoteCategorySelectionFragment_ViewBinding implements Unbinder {
  private PlanItemNoteCategorySelectionFragment target;

  public PlanItemNoteCategorySelectionFragment_ViewBinding(PlanItemNoteCategorySelectionFragment target,
      View source) {
    this.target = target;

    // ButterKnife throws if the view is missing or is not a RecyclerView; the field description is
    // only used in that error message.
    target.planItemNoteCategoriesRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'planItemNoteCategoriesRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlanItemNoteCategorySelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a later unbind fail.
    this.target = null;

    target.planItemNoteCategoriesRecyclerView = null;
  }
}
