/*
 * ButterKnife binding for PlanPeopleCategoryPositionsFragment: after the base binding runs, the
 * constructor finds each required view in the inflated layout and stores it in the matching
 * fragment field, casting it where the field has a narrower type. It covers the section headers,
 * the editing and non-editing bars, the category header with its counts and attendance time
 * selector, and the list with its empty-state views.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanPeopleCategoryPositionsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanPeopleCategoryPositionsFragment target;

    public PlanPeopleCategoryPositionsFragment_ViewBinding(PlanPeopleCategoryPositionsFragment target, View source) {
        super(target, source);

        this.target = target;

        // Plain lookups fill fields typed as View; a missing id throws an exception whose message
        // names the quoted field.
        target.sectionHeader = Utils.findRequiredView(source, R.id.section_header, "field 'sectionHeader'");
        target.myTeamsSectionHeader = Utils.findRequiredView(source, R.id.my_teams_section_header, "field 'myTeamsSectionHeader'");
        target.otherTeamsSectionHeader = Utils.findRequiredView(source, R.id.other_teams_section_header, "field 'otherTeamsSectionHeader'");
        target.otherTeamsHideButton = Utils.findRequiredView(source, R.id.other_teams_hide_button, "field 'otherTeamsHideButton'");
        target.headerTopPadding = Utils.findRequiredView(source, R.id.header_top_padding, "field 'headerTopPadding'");

        // The AsType variant also checks that the view is an instance of the given class and fails
        // on a mismatch, such as a view with this id that is not a CardView.
        target.planPeopleCardview = Utils.findRequiredViewAsType(source, R.id.plan_people_cardview, "field 'planPeopleCardview'", CardView.class);
        target.planPeopleEditingLayout = Utils.findRequiredView(source, R.id.plan_people_editing_layout, "field 'planPeopleEditingLayout'");
        target.planPeopleEditingCancelButton = Utils.findRequiredView(source, R.id.plan_people_editing_cancel_button, "field 'planPeopleEditingCancelButton'");
        target.planPeopleNotEditingLayout = Utils.findRequiredView(source, R.id.plan_people_not_editing_layout, "field 'planPeopleNotEditingLayout'");
        target.planPeopleCategoryPositionsActionButton = Utils.findRequiredView(source, R.id.plan_person_category_positions_actions_button, "field 'planPeopleCategoryPositionsActionButton'");
        target.categoryNameTextView = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryNameTextView'", TextView.class);
        target.categoryTimeTextView = Utils.findRequiredViewAsType(source, R.id.category_time, "field 'categoryTimeTextView'", TextView.class);
        target.countsSection = Utils.findRequiredView(source, R.id.counts_section, "field 'countsSection'");
        target.confirmedCountTextView = Utils.findRequiredViewAsType(source, R.id.confirmed_count, "field 'confirmedCountTextView'", TextView.class);
        target.declinedCountTextView = Utils.findRequiredViewAsType(source, R.id.declined_count, "field 'declinedCountTextView'", TextView.class);
        target.unconfirmedCountTextView = Utils.findRequiredViewAsType(source, R.id.unconfirmed_count, "field 'unconfirmedCountTextView'", TextView.class);
        target.attendanceTimeSelectionSection = Utils.findRequiredView(source, R.id.attendance_time_selection_section, "field 'attendanceTimeSelectionSection'");
        // The view with this id must be a Button or a subclass of one.
        target.attendanceTimeSelector = Utils.findRequiredViewAsType(source, R.id.attendance_time_selector, "field 'attendanceTimeSelector'", Button.class);
        // Bound as a ViewGroup, so the view with this id must be a container.
        target.categoryAndActionsContainer = Utils.findRequiredViewAsType(source, R.id.category_and_action_container, "field 'categoryAndActionsContainer'", ViewGroup.class);
        target.unassignedSplitTeamNeededPositionsInfo = Utils.findRequiredView(source, R.id.unassigned_split_team_needed_positions_info, "field 'unassignedSplitTeamNeededPositionsInfo'");
        // The recycler view and empty view use the platform ids android.R.id.list and
        // android.R.id.empty instead of app ids, so the layout must declare them under those
        // names.
        target.planPeopleCategoryPositionsRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'planPeopleCategoryPositionsRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        // Both empty-state texts are required, so the layout must contain both ids.
        target.emptyText = Utils.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
        target.attendanceModeEmptyText = Utils.findRequiredView(source, R.id.attendance_mode_empty_text, "field 'attendanceModeEmptyText'");
    }
}
