/*
 * Shows plan times for a set of plan people: reads the organization, service type, plan and people
 * from its intent, asks the API helper to load the times and puts a ScheduledPlanTimesFragment in
 * the main container. A RefreshScheduledPlanTimesEvent on the event bus triggers the same load
 * again.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.times.events.RefreshScheduledPlanTimesEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class ScheduledPlanTimesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private ArrayList<PlanPerson> planPeople;

    /**
     * Taken from the shared ApiFactory instance when the activity is constructed.
     */
    private ApiServiceHelper apiServiceHelper = ApiFactory
            .getInstance()
            .getServiceHelper();

    /**
     * The extra keys here must match those read in initContent.
     */
    public static Intent createIntent(Context context,
                                      int organizationId,
                                      int serviceTypeId,
                                      int planId,
                                      ArrayList<PlanPerson> planPeople) {
        Intent i = new Intent(context, ScheduledPlanTimesActivity.class);
        i.putExtra("organization_id", organizationId);
        i.putExtra("service_type_id", serviceTypeId);
        i.putExtra("plan_id", planId);
        i.putParcelableArrayListExtra("plan_people", planPeople);
        return i;
    }

    private void loadPlanTimes() {
        // Sends the load request with the ids and people held in the fields, so initContent must
        // fill them first.
        apiServiceHelper.loadPlanTimesForPlanPeople(this,
                organizationId,
                serviceTypeId,
                planId,
                planPeople);

    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Missing ids read as -1; a missing people list reads as null and is passed on as it is.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        planPeople = getIntent().getParcelableArrayListExtra("plan_people");

        setContentView(R.layout.main_no_background_no_side_drawer);
        setScreenTitle("");

        // Runs only on first creation: after recreation the fragment manager restores the
        // fragment, so skipping this avoids a second fragment and a repeated load.
        if (savedInstanceState == null) {
            loadPlanTimes();
            ScheduledPlanTimesFragment scheduledPlanTimesFragment = ScheduledPlanTimesFragment.newInstance(planId, planPeople);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    R.id.main_container,
                    scheduledPlanTimesFragment,
                    ScheduledPlanTimesFragment.CLASS_NAME);
            fragmentTransaction.commit();
        }
        // Subscribes whether or not state was restored, so refresh events reach
        // onRefreshScheduledPlanTimes.
        getEventBus().subscribe(this);
    }

    @Subscribe
    public void onRefreshScheduledPlanTimes(RefreshScheduledPlanTimesEvent event) {
        loadPlanTimes();
    }
}
