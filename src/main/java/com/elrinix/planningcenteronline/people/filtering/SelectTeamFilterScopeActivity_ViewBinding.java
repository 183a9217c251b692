package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.elrinix.PlanningCenter.R;

import v3.a_2;

public class SelectTeamFilterScopeActivity_ViewBinding implements Unbinder {

    private SelectTeamFilterScopeActivity target;

    public SelectTeamFilterScopeActivity_ViewBinding(SelectTeamFilterScopeActivity selectTeamFilterScopeActivity, View view) {
        this.target = selectTeamFilterScopeActivity;
        selectTeamFilterScopeActivity.headerSectionAppBar = a_2.d(view, R.id.team_filter_scope_header_section_app_bar, "field 'headerSectionAppBar'", AppBarLayout.class);
        selectTeamFilterScopeActivity.teamsILeadOption = a_2.c(view, R.id.from_teams_i_lead_option, "field 'teamsILeadOption'");
        selectTeamFilterScopeActivity.divider1 = a_2.c(view, R.id.divider_1, "field 'divider1'");
        selectTeamFilterScopeActivity.myTeamsOption = a_2.c(view, R.id.from_my_teams_option, "field 'myTeamsOption'");
        selectTeamFilterScopeActivity.divider2 = a_2.c(view, R.id.divider_2, "field 'divider2'");
        selectTeamFilterScopeActivity.allTeamsOption = a_2.c(view, R.id.from_all_teams_option, "field 'allTeamsOption'");
    }

    @Override
    public void unbind() {
    }
}
