/*
 * Hosts the plan live screen for one organization, service type and plan. The ids come from the
 * launching intent. If any is missing, the last ids saved in default shared preferences are used,
 * and back navigation later reopens the main activity on that plan. With valid ids, the activity
 * saves them, adds PlanLiveFragment and registers for plan live on first creation, then subscribes
 * to the event bus; otherwise it finishes. Back unregisters from plan live. A no-plan-items event
 * shows an alert, and dismissing it closes the activity.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveNoPlanItemsAlertDialogDismissedEvent;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveNoPlanItemsEvent;

import com.squareup.otto.Subscribe;

public class PlanLiveActivity extends PlanningCenterOnlineBaseNonMenuActivity
{
    /**
     * Set to true only when the intent lacked an id and the saved ids were loaded; it makes back
     * launch the main activity.
     */
    private boolean openHomeOnBack = false;
    private int serviceTypeId;
    private int planId;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Overwrites all three ids, including any the intent did supply; a key that was never saved
     * yields -1.
     */
    private void loadSavedState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // organizationId is an inherited field; this class does not declare it.
        organizationId = prefs.getInt("com.elrinix.planningcenteronline.plans.live.current_organization_id.21060019", -1);
        serviceTypeId = prefs.getInt("com.elrinix.planningcenteronline.plans.live.current_service_type_id.21060019", -1);
        planId = prefs.getInt("com.elrinix.planningcenteronline.plans.live.current_plan_id.21060019", -1);
    }

    private void saveState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes asynchronously. These values are what loadSavedState reads on a later
        // launch that lacks intent extras.
        prefs.edit()
                .putInt("com.elrinix.planningcenteronline.plans.live.current_organization_id.21060019", organizationId)
                .putInt("com.elrinix.planningcenteronline.plans.live.current_service_type_id.21060019", serviceTypeId)
                .putInt("com.elrinix.planningcenteronline.plans.live.current_plan_id.21060019", planId)
                .apply();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.main_light_background);
        setupToolbar();

        Intent intent = getIntent();
        organizationId = intent.getIntExtra("organization_id", -1);
        serviceTypeId = intent.getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        if (organizationId == -1 || serviceTypeId == -1 || planId == -1)
        {
            openHomeOnBack = true;
            loadSavedState();
        }
        // Checked again after loading, since the saved values can also be -1, for example when
        // nothing was ever saved.
        if (organizationId == -1 || serviceTypeId == -1 || planId == -1)
        {
            finish();
        }
        else
        {
            // Saving on every valid start keeps the fallback pointing at the plan opened most
            // recently.
            saveState();
            // Only on first creation; after recreation the existing fragment is restored and the
            // live registration is not repeated.
            if (savedInstanceState == null)
            {
                PlanLiveFragment liveFragment = PlanLiveFragment.newInstance(organizationId, serviceTypeId, planId);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, liveFragment, PlanLiveFragment.TAG);
                fragmentTransaction.commit();
                apiServiceHelper.registerForPlanLive(this, serviceTypeId, planId);
            }
            // Runs on every creation, recreated or not, so the activity's subscriptions are in
            // place after recreation; it is skipped when the activity finishes for missing ids.
            getEventBus().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Runs before any navigation, so plan live is left whichever way back proceeds.
        apiServiceHelper.unregisterFromPlanLive(this, serviceTypeId, planId);
        if (openHomeOnBack) {
            Intent intent = new Intent(this, PlanningCenterOnlineActivity.class);
            // CLEAR_TOP reuses an existing main activity and removes the activities above it. The
            // extras pass navigation index 1 and a bundle with the service type and plan ids.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("navigation_index_to_show", 1);
            Bundle args = new Bundle();
            args.putInt("service_type_id", serviceTypeId);
            args.putInt("plan_id", planId);
            intent.putExtra("navigation_args_to_show", args);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onPlanLiveNoPlanItems(PlanLiveNoPlanItemsEvent event)
    {
        // The event's nativeError is handed to the dialog, which is shown under its own tag.
        PlanLiveNoPlanItemsAlertDialog noPlanItemsDialog = PlanLiveNoPlanItemsAlertDialog.newInstance(event.nativeError);
        noPlanItemsDialog.show(getSupportFragmentManager(), PlanLiveNoPlanItemsAlertDialog.TAG);
    }

    @Subscribe
    public void onPlanLiveNoPlanItemsAlertDialogDismissed(PlanLiveNoPlanItemsAlertDialogDismissedEvent event)
    {
        // Dismissing the no-items alert ends the live screen.
        finish();
    }
}
