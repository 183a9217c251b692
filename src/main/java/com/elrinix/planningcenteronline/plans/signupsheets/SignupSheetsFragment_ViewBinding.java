/*
 * After the base class binds its own views, this binds the fragment's five fields by id: the
 * household member section, name and avatar, the list, and the empty view. ButterKnife's
 * findRequiredView helpers throw when a view is missing or has the wrong type, and the field name
 * appears in the message.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class SignupSheetsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  /**
   * Keeps the fragment whose fields were assigned in the constructor.
   */
  private SignupSheetsFragment target;

  public SignupSheetsFragment_ViewBinding(SignupSheetsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.householdMemberSection = Utils.findRequiredView(source, R.id.household_member_section, "field 'householdMemberSection'");
    target.householdMemberName = Utils.findRequiredViewAsType(source, R.id.household_member_name, "field 'householdMemberName'", TextView.class);
    target.householdMemberAvatar = Utils.findRequiredViewAsType(source, R.id.household_member_avatar, "field 'householdMemberAvatar'", ImageView.class);
    target.signupSheetsRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'signupSheetsRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
  }
}
