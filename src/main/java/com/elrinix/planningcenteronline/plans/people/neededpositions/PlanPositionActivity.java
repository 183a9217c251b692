/*
 * Hosts PlanPositionFragment for one needed position and schedules people when a
 * SchedulePlanPositionEvent arrives on the event bus. The event's people go into a Bundle for a
 * loader with id 0. A null String result reloads plan data and finishes, and any other result is
 * shown as a message in a non-cancelable dialog. Two flags, loadingInProgress and
 * unableToScheduleDialogShowing, are saved in onSaveInstanceState so the indicator and the dialog
 * come back after recreation.
 */
package com.elrinix.planningcenteronline.plans.people.neededpositions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.loaders.SchedulePlanPeopleLoader;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.plans.PlanDataEditingActivityBase;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePlanPositionEvent;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

public class PlanPositionActivity extends PlanDataEditingActivityBase {

    public static final String TAG = PlanPositionActivity.class.getSimpleName();

    /**
     * Copied from the intent in initializeActivity and later read by the loader and the reload
     * calls.
     */
    private int serviceTypeId;
    private int planId;

    /**
     * Built in each initializeActivity call; onPause hides it, and onResume shows it again while
     * unableToScheduleDialogShowing is true.
     */
    private AlertDialog dialog;
    /**
     * Set when a load returns a message and cleared only by the positive button, so the dialog
     * survives both pause and recreation.
     */
    private boolean unableToScheduleDialogShowing = false;


    View loadingIndicator;

    /**
     * Mirrors the indicator's visibility and is saved as saved_loading_in_progress.
     */
    private boolean loadingInProgress;

    protected ApiServiceHelper apiServiceHelper;
    protected PlansApi plansApi;
    protected OrganizationApi organizationApi;
    protected PlanPeopleDataHelper planPeopleDataHelper;

    /**
     * Services come from singleton factories at construction, before any lifecycle method runs, so
     * they are ready for initializeActivity and the loader callbacks.
     */
    public PlanPositionActivity() {
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        plansApi = ApiFactory.getInstance().getPlansApi();
        organizationApi = ApiFactory.getInstance().getOrganizationApi();
        planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    }

    @Override
    protected void initializeActivity(Bundle savedInstanceState) {
        // Missing int extras read as -1, or 0 for the needed count, which the check below treats
        // as absent; the position name and time_id are passed on unchecked, so timeId may stay -1.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        int categoryId = getIntent().getIntExtra("category_id", -1);
        int categoryPositionId = getIntent().getIntExtra("category_position_id", -1);
        String categoryPositionName = getIntent().getStringExtra("plan_position_name");
        int positionsNeeded = getIntent().getIntExtra("needed_positions_count", 0);
        int timeId = getIntent().getIntExtra("time_id", -1);

        if (organizationId == -1 || serviceTypeId == -1 || planId == -1
                || categoryId == -1 || categoryPositionId == -1
                || positionsNeeded == 0) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            // Returning here skips the layout, dialog and event bus subscription for an activity
            // that is already finishing.
            return;
        }

        setContentView(R.layout.plan_position_main);
        setActivityTitle("");
        loadingIndicator = findViewById(R.id.loading_indicator);
        // Only a fresh start adds the fragment; after recreation the FragmentManager restores it,
        // and replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            PlanPositionFragment fragment = PlanPositionFragment
                    .newInstance(organizationId, serviceTypeId, planId, categoryId, categoryPositionId, categoryPositionName, positionsNeeded, timeId, true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, fragment, PlanPositionFragment.TAG);
            ft.commit();
        } else {
            unableToScheduleDialogShowing = savedInstanceState.getBoolean("unable_to_schedule_people_dialog_showing", false);
            // Restores the indicator when the saved state says scheduling was still running and its
            // loader still exists.
            if (savedInstanceState.getBoolean("saved_loading_in_progress")
                    && LoaderManager.getInstance(this).getLoader(0) != null) {
                showLoadingIndicator();
                // Reattaches to the existing loader 0 with null args; onCreateLoader runs only
                // when no loader exists, so it never sees those null args.
                LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Not cancelable, so the back key and outside taps leave it open; only the positive button
        // clears the showing flag.
        builder.setTitle(R.string.unable_to_schedule_people_title)
                .setMessage(getString(R.string.unable_to_schedule_people_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_schedule_people_positive_label),
                        (dialog, which) -> dismissUnableToScheduleDialog(dialog, which));
        dialog = builder.create();
        // Subscribing last means no event is handled before the ids, layout and dialog are ready.
        getEventBus().subscribe(PlanPositionActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed to avoid leaking the window while paused; the flag stays set so onResume shows
        // it again.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableToScheduleDialogShowing) {
            dialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("unable_to_schedule_people_dialog_showing", unableToScheduleDialogShowing);
        // Lets initializeActivity decide whether to show the indicator again and reattach to
        // loader 0.
        outState.putBoolean("saved_loading_in_progress", loadingInProgress);
    }

    private void dismissUnableToScheduleDialog(DialogInterface dialog, int which) {
        // Clearing the flag stops onResume and recreation from bringing the dialog back.
        dialog.cancel();
        unableToScheduleDialogShowing = false;
    }

    @Subscribe
    public void onSchedulePlanPositionEvent(final SchedulePlanPositionEvent event) {
        // Only planPeople is taken from the event; service type and plan ids come from this
        // activity's own intent.
        Bundle args = new Bundle();
        args.putParcelableArrayList("plan_people", event.planPeople);
        // initLoader reuses an existing loader 0 and ignores the new args, so a second event while
        // scheduling is running does not start another load.
        LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
    }

    // Schedules the selected people; on failure the returned message is shown in the dialog
    private final LoaderManager.LoaderCallbacks<String> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<String>() {

                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    // Shown here because this runs only when a new loader is created.
                    showLoadingIndicator();
                    ArrayList<PlanPerson> planPeopleToSchedule = args.getParcelableArrayList("plan_people");
                    return new SchedulePlanPeopleLoader(PlanPositionActivity.this, serviceTypeId, planId, planPeopleToSchedule,
                            plansApi, organizationApi, planPeopleDataHelper);
                }

                @Override
                public void onLoadFinished(Loader<String> loader, String data) {
                    hideLoadingIndicator();
                    // A null result is treated as success; any other string becomes the dialog
                    // message.
                    if (data == null) {
                        // The plan, its times and its team info are refreshed before
                        // finishing, so other screens pick up the change.
                        apiServiceHelper.loadPlan(PlanPositionActivity.this, planId, serviceTypeId, organizationId, true);
                        apiServiceHelper.loadPlanTimes(PlanPositionActivity.this, planId, serviceTypeId, organizationId, true);
                        apiServiceHelper.loadPlanTeamInfo(PlanPositionActivity.this, planId, serviceTypeId, organizationId, true);
                        finish();
                    } else {
                        dialog.setMessage(data);
                        dialog.show();
                        unableToScheduleDialogShowing = true;
                    }
                    // Destroying loader 0 after each result lets the next event create a fresh
                    // loader with its own args instead of receiving this result again.
                    LoaderManager.getInstance(PlanPositionActivity.this).destroyLoader(0);
                }

                @Override
                public void onLoaderReset(Loader<String> loader) {

                }
            };

    @Override
    public String getFragmentTag() {
        return PlanPositionFragment.TAG;
    }


    /**
     * Both indicator methods set loadingInProgress, so the saved state matches what is on screen.
     */
    void hideLoadingIndicator() {
        loadingInProgress = false;
        PCOAnimationUtils.animateOut(this.loadingIndicator);
    }

    void showLoadingIndicator() {
        loadingInProgress = true;
        PCOAnimationUtils.animateIn(this.loadingIndicator);
    }

}
