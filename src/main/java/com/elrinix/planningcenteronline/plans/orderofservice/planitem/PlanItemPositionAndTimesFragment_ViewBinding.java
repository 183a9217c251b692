/*
 * Generated ButterKnife binding that the bind call in PlanItemPositionAndTimesFragment uses to
 * fill its radio group and times list fields from the inflated view. The superclass binds the base
 * fragment's fields first. findRequiredViewAsType throws if either view is missing or has the
 * wrong type.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanItemPositionAndTimesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PlanItemPositionAndTimesFragment target;

  public PlanItemPositionAndTimesFragment_ViewBinding(PlanItemPositionAndTimesFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.planItemPositionRadioGroup = Utils.findRequiredViewAsType(source, R.id.plan_item_service_position_radio_group, "field 'planItemPositionRadioGroup'", RadioGroup.class);
    target.planItemTimesRecyclerView = Utils.findRequiredViewAsType(source, R.id.plan_item_times_recycler_view, "field 'planItemTimesRecyclerView'", RecyclerView.class);
  }
}
