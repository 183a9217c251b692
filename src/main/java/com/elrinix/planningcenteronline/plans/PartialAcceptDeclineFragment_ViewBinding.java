/*
 * Binds the five view fields of PartialAcceptDeclineFragment by id from the inflated layout. The
 * base binding first fills the fields inherited from PlanningCenterOnlineBaseFragment. It runs
 * when ButterKnife.bind is called in onCreateView. Every lookup is required, so a missing view
 * fails the bind with an error naming the field. The typed lookups also cast to ListView or
 * EditText.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PartialAcceptDeclineFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PartialAcceptDeclineFragment target;

  public PartialAcceptDeclineFragment_ViewBinding(PartialAcceptDeclineFragment target, View source) {
    super(target, source);

    this.target = target;

    target.partialAcceptDeclineContent = Utils.findRequiredView(source, R.id.partial_accept_decline_content, "field 'partialAcceptDeclineContent'");
    target.serviceTimesListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'serviceTimesListView'", ListView.class);
    target.declineReasonSection = Utils.findRequiredView(source, R.id.decline_reason_section, "field 'declineReasonSection'");
    target.declineReason = Utils.findRequiredViewAsType(source, R.id.decline_reason, "field 'declineReason'", EditText.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
  }
}
