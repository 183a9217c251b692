/*
 * Lets the user drill through service type groups to pick one service type and returns it as an
 * activity result. On a fresh start it shows group 0, swaps in a ServiceTypesFragment for each
 * group chosen on the event bus, and records the route in servicePath as slash-separated ids.
 * Picking a service type appends its id, asks the API helper to load that type, and finishes with
 * RESULT_OK carrying the id, name and path; backing out past the first level or cancelling
 * finishes with RESULT_CANCELED. servicePath is saved and restored across recreation.
 */
package com.elrinix.planningcenteronline.filtering;

import android.content.Intent;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiFactory;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.ServiceTypesFragment;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeGroupSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypesHeaderBackButtonClickedEvent;

import com.squareup.otto.Subscribe;

public class SelectServiceTypeActivity extends PlanningCenterOnlineBaseNonMenuActivity {
    /**
     * Example: choosing group 12 and then type 40 turns "" into "/12" and then into "/12/40/".
     */
    private String servicePath;
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Drops the last segment and its slash: "/12/34" becomes "/12", "/12" becomes "", and a path
     * with no "/" is left as it is.
     */
    private void trimServicePath() {
        int lastIndex = servicePath.lastIndexOf("/");
        if (lastIndex != -1) {
            servicePath = servicePath.substring(0, lastIndex);
        }
    }

    @Override
    protected void onCancelSelection() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);

        setToolbarTitle(R.string.team_filter_select_service_type_title);

        // The organization load and first fragment are set up only on a fresh start; after
        // recreation the fragment manager restores the existing fragments, so only the path needs
        // reloading.
        if (savedInstanceState == null) {
            servicePath = "";
            apiServiceHelper.loadOrganization(this, true, true);
            ServiceTypesFragment serviceTypesFragment = ServiceTypesFragment.newInstance(organizationId, 0, false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, serviceTypesFragment, ServiceTypesFragment.FRAGMENT_TAG);
            transaction.commit();
        } else {
            servicePath = savedInstanceState.getString("saved_full_service_type_path");
            if (servicePath == null) {
                servicePath = "";
            }
        }

        // Registration is what lets the @Subscribe handlers below receive selection events.
        getEventBus().register(this);
    }

    @Override
    public void onBackPressed() {
        // Each group step added one back-stack entry, so popping one is paired with trimming one
        // path segment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            trimServicePath();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saved_full_service_type_path", servicePath);
    }

    @Subscribe
    public void onServiceTypeGroupSelectedEvent(ServiceTypeGroupSelectedEvent event) {
        servicePath += "/" + event.serviceTypeGroupId;

        ServiceTypesFragment subServiceTypesFragment = ServiceTypesFragment.newInstance(event.organizationId, event.serviceTypeGroupId, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation
        );
        transaction.replace(R.id.main_container, subServiceTypesFragment, ServiceTypesFragment.FRAGMENT_TAG);
        // The back-stack entry lets the system back button return to the parent group through
        // onBackPressed.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Subscribe
    public void onServiceTypeSelectedEvent(ServiceTypeSelectedEvent event) {
        // Unlike a group step, this segment also ends with a slash, so the returned path looks
        // like "/12/40/".
        servicePath += "/" + event.serviceTypeId + "/";

        apiServiceHelper.loadServiceType(
                this,
                event.serviceTypeId,
                organizationId,
                false,
                false,
                false,
                true
        );

        // return service type id
        Intent intentResults = new Intent();

        intentResults.putExtra("service_type_id", event.serviceTypeId);
        intentResults.putExtra("service_type_name", event.serviceTypeName);
        intentResults.putExtra("service_type_path", servicePath);
        setResult(RESULT_OK, intentResults);
        finish();
    }

    @Subscribe
    public void onServiceTypesHeaderBackButtonClicked(ServiceTypesHeaderBackButtonClickedEvent event) {
        ServiceTypesFragment subServiceTypesFragment = ServiceTypesFragment.newInstance(event.organizationId, event.parentId, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation
        );
        transaction.replace(R.id.main_container, subServiceTypesFragment, ServiceTypesFragment.FRAGMENT_TAG);
        // Committed without addToBackStack, so the header's back control moves up a level without
        // changing the back stack.
        transaction.commit();

        // The path is trimmed here as in onBackPressed, to stay in step with the level now
        // displayed.
        trimServicePath();
    }
}
