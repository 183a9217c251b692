/*
 * Binds SelectTeamFilterScopeActivity's annotated view fields from a root view, with one required
 * lookup per field.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class SelectTeamFilterScopeActivity_ViewBinding implements Unbinder {

    private SelectTeamFilterScopeActivity target;

    public SelectTeamFilterScopeActivity_ViewBinding(SelectTeamFilterScopeActivity selectTeamFilterScopeActivity, View view) {
        this.target = selectTeamFilterScopeActivity;
        // Each lookup throws if its id is missing, and the app bar lookup also throws if the view
        // is of the wrong type; the quoted field name appears in the error. Fields are assigned in
        // order, so a failure leaves the earlier ones set.
        selectTeamFilterScopeActivity.headerSectionAppBar = Utils.findRequiredViewAsType(view, R.id.team_filter_scope_header_section_app_bar, "field 'headerSectionAppBar'", AppBarLayout.class);
        selectTeamFilterScopeActivity.teamsILeadOption = Utils.findRequiredView(view, R.id.from_teams_i_lead_option, "field 'teamsILeadOption'");
        selectTeamFilterScopeActivity.divider1 = Utils.findRequiredView(view, R.id.divider_1, "field 'divider1'");
        selectTeamFilterScopeActivity.myTeamsOption = Utils.findRequiredView(view, R.id.from_my_teams_option, "field 'myTeamsOption'");
        selectTeamFilterScopeActivity.divider2 = Utils.findRequiredView(view, R.id.divider_2, "field 'divider2'");
        selectTeamFilterScopeActivity.allTeamsOption = Utils.findRequiredView(view, R.id.from_all_teams_option, "field 'allTeamsOption'");
    }

    @Override
    public void unbind() {
    }
}
