/*
 * ButterKnife binding that fills the three view fields of PendingRequestsFragment from the
 * inflated layout, after the base binding has done its own fields.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PendingRequestsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PendingRequestsFragment target;

  public PendingRequestsFragment_ViewBinding(PendingRequestsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Every lookup is required: if an id is absent from the layout, ButterKnife throws an error
    // that names the field.
    target.pendingCount = Utils.findRequiredViewAsType(source, R.id.my_schedule_count, "field 'pendingCount'", TextView.class);
    target.acceptAllButton = Utils.findRequiredView(source, R.id.my_schedule_accept_all_button, "field 'acceptAllButton'");
    target.schedulePlansRecyclerView = Utils.findRequiredViewAsType(source, R.id.profile_schedule_recycler_view, "field 'schedulePlansRecyclerView'", RecyclerView.class);
  }
}
