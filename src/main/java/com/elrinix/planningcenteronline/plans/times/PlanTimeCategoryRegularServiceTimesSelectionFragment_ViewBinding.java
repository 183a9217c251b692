/*
 * Looks up the android.R.id.list view in the dialog layout and assigns it, as a ListView, to the
 * selection fragment's list field; the lookup fails if the view is missing or has another type.
 * unbind nulls the field again.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PlanTimeCategoryRegularServiceTimesSelectionFragment_ViewBinding implements Unbinder {
  private PlanTimeCategoryRegularServiceTimesSelectionFragment target;

  public PlanTimeCategoryRegularServiceTimesSelectionFragment_ViewBinding(
      PlanTimeCategoryRegularServiceTimesSelectionFragment target, View source) {
    this.target = target;

    target.categoryRemindersListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'categoryRemindersListView'", ListView.class);
  }

  @Override
  public void unbind() {
    PlanTimeCategoryRegularServiceTimesSelectionFragment target = this.target;
    // A repeated unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryRemindersListView = null;
  }
}
