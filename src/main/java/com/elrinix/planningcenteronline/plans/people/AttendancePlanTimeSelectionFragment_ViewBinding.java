/*
 * Binds AttendancePlanTimeSelectionFragment's list view field from a view tree and later clears
 * it; unbind may run only once.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class AttendancePlanTimeSelectionFragment_ViewBinding implements Unbinder {
  private AttendancePlanTimeSelectionFragment target;

  public AttendancePlanTimeSelectionFragment_ViewBinding(AttendancePlanTimeSelectionFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view with android.R.id.list is absent or is not a
    // ListView.
    target.planTimesListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'planTimesListView'", ListView.class);
  }

  @Override
  public void unbind() {
    AttendancePlanTimeSelectionFragment target = this.target;
    // A second call to unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planTimesListView = null;
  }
}
