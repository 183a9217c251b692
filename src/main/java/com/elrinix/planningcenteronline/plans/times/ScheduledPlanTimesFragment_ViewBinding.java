/*
 * Fills the fragment's three bound view fields from the inflated view, after the base class binds
 * its own fields. Each lookup is required, so a layout without the list, plan times empty view or
 * all times empty view fails at bind time.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.view.View;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;

import butterknife.internal.Utils;

public class ScheduledPlanTimesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ScheduledPlanTimesFragment target;

  public ScheduledPlanTimesFragment_ViewBinding(ScheduledPlanTimesFragment target, View source) {
    super(target, source);

    this.target = target;

    target.planTimesRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'planTimesRecyclerView'", AutoFitGridLayoutRecyclerView.class);
    target.planTimesEmptyView = Utils.findRequiredView(source, R.id.plan_times_empty_view, "field 'planTimesEmptyView'");
    target.allTimesEmptyView = Utils.findRequiredView(source, R.id.all_times_empty_view, "field 'allTimesEmptyView'");
  }
}
