/*
 * Fills SignupFragment's view fields by looking up each id in the inflated layout, after the base
 * binding has filled the superclass's fields.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class SignupFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private SignupFragment target;

  public SignupFragment_ViewBinding(SignupFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws when the id is not in the layout, naming the field in the message,
    // so every field here is non-null once the constructor returns.
    target.signupHeader = Utils.findRequiredView(source, R.id.signup_header_section, "field 'signupHeader'");
    target.signupConflictsHeader = Utils.findRequiredView(source, R.id.signup_conflict_header_section, "field 'signupConflictsHeader'");
    target.signupConflictsRecyclerView = Utils.findRequiredViewAsType(source, R.id.signup_conflicts_recycler_view, "field 'signupConflictsRecyclerView'", RecyclerView.class);
    target.signupTimesRecyclerView = Utils.findRequiredViewAsType(source, R.id.signup_times_recycler_view, "field 'signupTimesRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
  }
}
