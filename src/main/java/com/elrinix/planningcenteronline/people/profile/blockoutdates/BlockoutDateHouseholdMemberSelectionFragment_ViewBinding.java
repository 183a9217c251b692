/*
 * Binds the selection fragment's list view: after the base binding, it finds the view with id
 * android.R.id.list in the inflated layout as a ListView and stores it in
 * householdMembersListView.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;
import android.widget.ListView;

import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class BlockoutDateHouseholdMemberSelectionFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private BlockoutDateHouseholdMemberSelectionFragment target;

  public BlockoutDateHouseholdMemberSelectionFragment_ViewBinding(BlockoutDateHouseholdMemberSelectionFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the layout lacks that id or the view is not a ListView.
    target.householdMembersListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'householdMembersListView'", ListView.class);
  }
}
