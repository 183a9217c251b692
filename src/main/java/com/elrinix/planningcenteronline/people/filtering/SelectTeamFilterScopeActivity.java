package com.elrinix.planningcenteronline.people.filtering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.ServiceTypesFragment;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeGroupSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypesHeaderBackButtonClickedEvent;

import com.squareup.otto.Subscribe;

public class SelectTeamFilterScopeActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    @BindView(R.id.team_filter_scope_header_section_app_bar)
    protected AppBarLayout headerSectionAppBar;
    @BindView(R.id.from_teams_i_lead_option)
    protected View teamsILeadOption;
    @BindView(R.id.divider_1)
    protected View divider1;
    @BindView(R.id.from_my_teams_option)
    protected View myTeamsOption;
    @BindView(R.id.divider_2)
    protected View divider2;
    @BindView(R.id.from_all_teams_option)
    protected View allTeamsOption;

    /**
     * Slash-separated trail of the service type group ids the user has drilled into, e.g.
     * "/12/34". It starts empty, is saved across recreation, and becomes the service_type_path
     * result extra.
     */
    private String fullServiceTypePath;

    private PeopleTeamsFilterAppBarBehavior appBarBehavior;

    private final PeopleDataHelper peopleDataHelper  = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * displayType is only used to fill the placeholder in the toolbar title's format string.
     */
    public static Intent newIntent(Context context, String displayType) {
        Intent intent = new Intent(context, SelectTeamFilterScopeActivity.class);
        intent.putExtra("display_type", displayType);
        return intent;
    }



    /**
     * Each lambda forwards the clicked view to its select method, which does not use it.
     */
    private final View.OnClickListener teamsILeadClickListener =  view -> selectTeamsILead(view);

    private final View.OnClickListener myTeamsClickListener =  view -> selectMyTeams(view);

    private final View.OnClickListener allTeamsClickListener =  view -> selectAllTeams(view);

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // A missing extra gives null, which String.format renders as the text "null" in the title.
        String displayType = getIntent().getStringExtra("display_type");

        boolean canSeeAllTeams = peopleDataHelper.canViewAllTeams(this);
        String accessLevel = peopleDataHelper.getPermissions(this);

        setContentView(R.layout.select_team_filter_scope);
        setToolbarTitle(String.format(
                getString(R.string.people_filter_select_team_filter_scope_title),
                displayType
        ));

        // Binding must follow setContentView because the generated binding looks up each view and
        // throws if any required id is absent from the layout.
        ButterKnife.bind(this);

        // The divider is hidden along with its option, so without canViewAllTeams only
        // teams-I-lead and my-teams remain, with no extra separator.
        if(!canSeeAllTeams) {
            allTeamsOption.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }

        if(!PermissionHelper.hasLevelAtLeast(accessLevel, 5)) {
            teamsILeadOption.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }

        appBarBehavior = new PeopleTeamsFilterAppBarBehavior(this, null);
        appBarBehavior.setScrollingEnabled(true);
        // The cast assumes the app bar is a direct child of a CoordinatorLayout; any other parent
        // throws a ClassCastException here.
        CoordinatorLayout.LayoutParams headerSectionAppBarLayoutParams = (CoordinatorLayout.LayoutParams)
                headerSectionAppBar.getLayoutParams();
        headerSectionAppBarLayoutParams.setBehavior(appBarBehavior);

        teamsILeadOption.setOnClickListener(teamsILeadClickListener);
        myTeamsOption.setOnClickListener(myTeamsClickListener);
        allTeamsOption.setOnClickListener(allTeamsClickListener);

        // On first creation the path starts empty and the root list is added without a back stack
        // entry, so back from it cancels. On recreation the fragment manager restores the
        // fragments itself, and only the path is read back, defaulting to empty if it is missing.
        if(savedInstanceState == null) {
            fullServiceTypePath = "";
            // Refreshes the organization together with its service type folders.
            apiServiceHelper.loadOrganization(this, true, true);
            // The root list is created with group id 0 and the organizationId field inherited from
            // the base activity.
            ServiceTypesFragment serviceTypesFragment = ServiceTypesFragment.newInstance(organizationId, 0, false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, serviceTypesFragment, ServiceTypesFragment.FRAGMENT_TAG);
            ft.commit();
        } else {
            fullServiceTypePath = savedInstanceState.getString("saved_full_service_type_path");
            if(fullServiceTypePath == null) {
                fullServiceTypePath = "";
            }
        }

        // Registration comes last, after the views and the fragment exist, so the @Subscribe
        // handlers below can act on them.
        getScopedBus().register(this);
    }

    @Override
    public void onBackPressed() {
        // Each back stack entry is one folder level, so popping one also drops the last path
        // segment. At the root, back cancels the selection instead.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            trimServiceTypePath();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Each option finishes with RESULT_OK and a selection_type code: 0 here, 1 for my teams, 2 for
     * all teams, and 3 for a single service type.
     */
    private void selectTeamsILead(View view) {
        Intent intent = new Intent();
        intent.putExtra(
                "selection_type",
                0
        );
        setResult(RESULT_OK, intent);
        finish();
    }

    private void selectMyTeams(View view) {
        Intent intent = new Intent();
        intent.putExtra(
                "selection_type",
                1
        );
        setResult(RESULT_OK, intent);
        finish();
    }

    private void selectAllTeams(View view) {
        Intent intent = new Intent();
        intent.putExtra(
                "selection_type",
                2
        );
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Cuts from the last slash onward: "/12/34" becomes "/12", "/12" becomes "", an empty path
     * stays empty, and "/12/34/" loses only its trailing slash.
     */
    private void trimServiceTypePath() {
        int lastSlashIndex = fullServiceTypePath.lastIndexOf("/");
        if(lastSlashIndex != -1) {
            fullServiceTypePath = fullServiceTypePath.substring(0, lastSlashIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved path stays in step with the back stack that the fragment manager restores.
        outState.putString("saved_full_service_type_path", fullServiceTypePath);
    }

    @Subscribe
    public void onServiceTypeGroupSelectedEvent(ServiceTypeGroupSelectedEvent event) {
        // Appends the group id. Starting from "", group 12 gives "/12", and then group 34 gives
        // "/12/34".
        fullServiceTypePath = String.format("%1$s/%2$s", fullServiceTypePath, event.serviceTypeGroupId);
        ServiceTypesFragment serviceTypesFragment = ServiceTypesFragment.newInstance(
                event.organizationId,
                event.serviceTypeGroupId,
                false
        );
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation
        );
        ft.replace(R.id.main_container, serviceTypesFragment, ServiceTypesFragment.FRAGMENT_TAG);
        // Each nested folder gets one back stack entry, matched to one path segment, so popping
        // and trimming stay aligned.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Subscribe
    public void onServiceTypeSelectedEvent(ServiceTypeSelectedEvent event) {
        // Adds the chosen type plus a trailing slash, so path "/12" with type 56 gives "/12/56/".
        // The activity finishes right after, so this value is never trimmed.
        fullServiceTypePath = String.format("%1$s/%2$s/", fullServiceTypePath, event.serviceTypeId);
        // Fetches the chosen service type and stores it under the organization.
        apiServiceHelper.loadServiceType(
                this,
                event.serviceTypeId,
                organizationId,
                false,
                false,
                false,
                true
        );
        // The result carries code 3 together with the type's id, its name and the full path.
        Intent intent = new Intent();
        intent.putExtra(
                "selection_type",
                3
        );
        intent.putExtra("service_type_id", event.serviceTypeId);
        intent.putExtra("service_type_name", event.serviceTypeName);
        intent.putExtra("service_type_path", fullServiceTypePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onServiceTypesHeaderBackButtonClicked(ServiceTypesHeaderBackButtonClickedEvent event) {
        // If the user has drilled in, this acts like system back. Otherwise the current list has
        // no back stack entry, so the folder for event.parentId replaces it without one, and the
        // path is trimmed to match.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            trimServiceTypePath();
            return;
        }
        ServiceTypesFragment serviceTypesFragment = ServiceTypesFragment.newInstance(
                event.organizationId,
                event.parentId,
                false
        );
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation
        );
        ft.replace(R.id.main_container, serviceTypesFragment, ServiceTypesFragment.FRAGMENT_TAG);
        ft.commit();
        trimServiceTypePath();
    }

    @Override
    protected void onCancel() {
        // Returns RESULT_CANCELED with no data intent, the same outcome as pressing back at the
        // root.
        setResult(RESULT_CANCELED);
        finish();
    }
}
