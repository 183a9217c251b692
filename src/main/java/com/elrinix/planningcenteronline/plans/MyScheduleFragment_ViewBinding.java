/*
 * Looks up the views of the my-schedule screen in an inflated view tree and stores them in the
 * matching fields of a MyScheduleFragment, after the base binding has filled the fields that class
 * inherits. Every lookup is required, so a layout that lacks any of these ids fails when binding
 * runs instead of leaving a field null.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class MyScheduleFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private MyScheduleFragment target;

  public MyScheduleFragment_ViewBinding(MyScheduleFragment target, View source) {
    // The superclass constructor runs first and binds the inherited fields from the same source
    // view.
    super(target, source);

    this.target = target;

    // findRequiredView throws if the id is not found, and the quoted field name goes into that
    // error message.
    target.householdFilterSectionAppBar = Utils.findRequiredView(source, R.id.my_schedule_household_filter_section_app_bar, "field 'householdFilterSectionAppBar'");
    target.householdFilterSectionContainer = Utils.findRequiredView(source, R.id.my_schedule_household_filter_section_container, "field 'householdFilterSectionContainer'");
    target.householdFilterSection = Utils.findRequiredView(source, R.id.my_schedule_household_filter_section, "field 'householdFilterSection'");
    target.householdFilterSelectionSection = Utils.findRequiredView(source, R.id.household_filter_selection_section, "field 'householdFilterSelectionSection'");
    target.householdFilterPopupAnchorView = Utils.findRequiredView(source, R.id.household_filter_popup_anchor_view, "field 'householdFilterPopupAnchorView'");
    // The typed variant also casts the found view to the given class.
    target.householdFilterInfo = Utils.findRequiredViewAsType(source, R.id.household_filter_info, "field 'householdFilterInfo'", TextView.class);
    target.myScheduleSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.my_schedule_swipe_refresh, "field 'myScheduleSwipeRefresh'", SwipeRefreshLayout.class);
    target.myScheduleRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_schedule_recycler_view, "field 'myScheduleRecyclerView'", RecyclerView.class);
  }
}
