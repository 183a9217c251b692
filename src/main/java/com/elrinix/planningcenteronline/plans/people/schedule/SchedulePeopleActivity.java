/*
 * Walks a user through adding one person to a plan: pick a person, then a category, optionally a
 * service time, then a position. Each step replaces the fragment in main_container and is pushed
 * on the back stack, driven by bus events that the fragments post. Picking a position starts
 * loader 0, which builds a PlanPerson with its conflicts; if any conflict is present the conflicts
 * screen is launched for approval, and otherwise, or after approval, loader 1 submits the person.
 * A null result from loader 1 means success, so the plan is reloaded and the activity finishes;
 * any returned string is shown in the shared error dialog. Two busy flags drive one loading
 * indicator and are saved across configuration changes, together with the dialog flag, person,
 * time and multi-time mode, so running loaders can be reattached.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.loaders.NewPlanPersonWithConflictsLoader;
import com.elrinix.pco.content.plans.loaders.SchedulePlanPeopleLoader;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.PeopleFragment;
import com.elrinix.planningcenteronline.people.events.PersonSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.CategoryPositionSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.CategorySelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.ServiceTimeSelectedEvent;

import java.util.Collections;

import com.squareup.otto.Subscribe;

public class SchedulePeopleActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String LOG_TAG = SchedulePeopleActivity.class.getSimpleName();

    /**
     * Set from each PersonSelectedEvent and restored from saved state; loader 0 schedules this
     * person.
     */
    private int personId;

    private int serviceTypeId;
    private int planId;
    private int categoryId;
    private String categoryName;
    private int initiatedFromCode;
    /**
     * Only forwarded to ServiceTimeSelectionFragment and to the time formatting for the position
     * title; it does not change the flow here.
     */
    private boolean isMultiDay;
    /**
     * True when the flow went through service time selection; set on category or person selection
     * and put into loader 1's bundle, though loader 1's creation reads only plan_person.
     */
    private boolean isMultiTime;
    /**
     * The selected service time, -1 when none came with the intent; overwritten by
     * ServiceTimeSelectedEvent and copied into both loader bundles.
     */
    private int timeId;
    /**
     * Organization display settings read once in initializeScreen and used only to format the time
     * in the position screen title.
     */
    boolean is24HourTime;
    int dateFormatId;
    String timeZoneId;
    /**
     * Kept apart from the dialog's own state because onPause dismisses the dialog; onResume shows
     * it again while this is still true, and it is saved across configuration changes.
     */
    private boolean isUnableToSchedulePersonDialogShowing = false;
    /**
     * One dialog shared by both loaders' failures; its message is replaced before each show.
     */
    private AlertDialog unableToSchedulePersonDialog;

    View loadingIndicator;
    /**
     * Two flags rather than one so that either stage running keeps the indicator visible.
     */
    private boolean isProcessingNewPlanPerson;
    private boolean isProcessingSchedulePlanPeople;

    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    protected OrganizationApi organizationApi = ApiFactory.getInstance().getOrganizationApi();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    protected PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();

    /**
     * Callbacks for loader 0, which builds a PlanPerson for the chosen position together with its
     * conflicts.
     */
    private final LoaderManager.LoaderCallbacks<PlanPerson> newPlanPersonLoaderCallbacks = new LoaderManager.LoaderCallbacks<PlanPerson>() {

        @Override
        public Loader<PlanPerson> onCreateLoader(int id, Bundle bundle) {
            // Marks stage one busy as soon as the loader is created; onLoadFinished clears it.
            setNewPlanPersonProcessing(true);
            int categoryId = bundle.getInt("category_id");
            int categoryPositionId = bundle.getInt("category_position_id");
            String categoryPosition = bundle.getString("position");
            int timeId = bundle.getInt("time_id");
            // serviceTypeId, planId and personId come from fields, while category, position and
            // time come from the bundle built in onCategoryPositionSelectedEvent.
            return new NewPlanPersonWithConflictsLoader(SchedulePeopleActivity.this, serviceTypeId, planId, personId, categoryId, categoryPositionId, categoryPosition, timeId, null, plansApi, planTimesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<PlanPerson> loader, PlanPerson data) {
            setNewPlanPersonProcessing(false);
            if (data != null) {
                // Any single source is enough: empty availability and plan conflict lists with a
                // non-empty schedulingConflicts string still go to the conflicts screen, while a
                // null or empty string counts as no conflict.
                if (data.getAvailabilityConflicts().size() > 0 || data.getPlanConflicts().size() > 0 || (data.getSchedulingConflicts() != null && !data.getSchedulingConflicts().equals(""))) {
                    // Display conflicts to user and get their approval to continue
                    Intent intent = new Intent(SchedulePeopleActivity.this, SchedulePeopleConflictsActivity.class);
                    intent.putExtra("plan_id", planId);
                    intent.putExtra("plan_person_with_conflicts", data);
                    // The result comes back through onConflictsResult, which starts loader 1 only
                    // when the user approved.
                    conflictsResultLauncher.launch(intent);
                } else {
                    // Skip straight to scheduling this person
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("plan_person", data);
                    bundle.putBoolean("is_multi_time", isMultiTime);
                    bundle.putInt("time_id", timeId);
                    // Loader 1 reads only plan_person when it is created; the other two extras
                    // ride along in the bundle.
                    LoaderManager.getInstance(SchedulePeopleActivity.this).initLoader(1, bundle, schedulePlanPeopleLoaderCallbacks);
                }
            } else { // null return value
                // A null PlanPerson is treated as failure, and the fixed error text replaces the
                // note the dialog was built with.
                unableToSchedulePersonDialog.setMessage(getResources().getString(R.string.unable_to_schedule_person_error_message));
                unableToSchedulePersonDialog.show();
                isUnableToSchedulePersonDialogShowing = true;
            }
            // Destroyed so the next position pick creates a fresh loader; initLoader with an
            // existing id would reuse the old loader and ignore the new bundle.
            LoaderManager.getInstance(SchedulePeopleActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<PlanPerson> loader) {}
    };

    /**
     * Callbacks for loader 1, which submits the single PlanPerson; its String result is null on
     * success or an error message to show.
     */
    private final LoaderManager.LoaderCallbacks<String> schedulePlanPeopleLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle bundle) {
            setSchedulePlanPeopleProcessing(true);
            PlanPerson person = (PlanPerson) bundle.getParcelable("plan_person");
            // Wrapped as a one-element list because the loader takes a list of people.
            return new SchedulePlanPeopleLoader(SchedulePeopleActivity.this, serviceTypeId, planId, Collections.singletonList(person), plansApi, organizationApi, planPeopleDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            setSchedulePlanPeopleProcessing(false);
            if (data == null) {
                // Success
                apiServiceHelper.loadPlan(SchedulePeopleActivity.this, planId, serviceTypeId, organizationId, true);
                finish();
            } else {
                // API error, show the message
                unableToSchedulePersonDialog.setMessage(data);
                unableToSchedulePersonDialog.show();
                isUnableToSchedulePersonDialogShowing = true;
            }
            // Destroyed for the same reason as loader 0, so a later attempt creates a new loader
            // with its new bundle.
            LoaderManager.getInstance(SchedulePeopleActivity.this).destroyLoader(1);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {}
    };

    private final ActivityResultLauncher<Intent> conflictsResultLauncher;

    public SchedulePeopleActivity() {
        // Registered in the constructor because activity result launchers must be registered
        // before the activity is started.
        conflictsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onConflictsResult(result));
    }

    private void onConflictsResult(ActivityResult result) {
        // Any other result code leaves the user on the position screen without scheduling anyone.
        if (result.getResultCode() == RESULT_OK) {
            Bundle bundle = new Bundle();
            // The conflicts activity returns the same PlanPerson under the key it was sent with.
            bundle.putParcelable("plan_person", result.getData().getParcelableExtra("plan_person_with_conflicts"));
            bundle.putBoolean("is_multi_time", isMultiTime);
            bundle.putInt("time_id", timeId);
            LoaderManager.getInstance(SchedulePeopleActivity.this).initLoader(1, bundle, schedulePlanPeopleLoaderCallbacks);
        }
    }

    private void onUnableToScheduleCancelled(DialogInterface dialog, int which) {
        // Clearing the flag here is what stops onResume from showing the dialog again.
        dialog.cancel();
        isUnableToSchedulePersonDialogShowing = false;
    }

    private void setNewPlanPersonProcessing(boolean processing) {
        isProcessingNewPlanPerson = processing;
        updateLoadingIndicator();
    }

    private void setSchedulePlanPeopleProcessing(boolean processing) {
        isProcessingSchedulePlanPeople = processing;
        updateLoadingIndicator();
    }

    /**
     * Called after every flag change and once at the end of initializeScreen, so a restored busy
     * state shows the indicator right away.
     */
    void updateLoadingIndicator() {
        if (isProcessingSchedulePlanPeople || isProcessingNewPlanPerson) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initializeScreen(Bundle savedInstanceState) {

        // organizationId is inherited rather than declared here. Missing ids read as -1 and end
        // the activity below, while time_id may stay -1 when no service time is picked.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        planId = getIntent().getIntExtra("plan_id", -1);
        categoryId = getIntent().getIntExtra("category_id", -1);
        categoryName = getIntent().getStringExtra("category_name");
        // Chooses the screen shown after a person is picked: 0 goes to categories, 1 to service
        // times for the intent's category, and 2 to positions for that category.
        initiatedFromCode = getIntent().getIntExtra("initiated_from_code", 0);
        isMultiDay = getIntent().getBooleanExtra("is_multi_day", false);
        isMultiTime = getIntent().getBooleanExtra("is_multi_time", false);
        timeId = getIntent().getIntExtra("time_id", -1);

        // Checked before setContentView, so a rejected launch never builds the UI or the dialog.
        if (organizationId == -1 || serviceTypeId == -1 || planId == -1 || categoryId == -1) {
            Log.w(LOG_TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);

        setupToolbar("");

        loadingIndicator = findViewById(R.id.main_content_loading_indicator);

        is24HourTime = organizationDataHelper.isOrganizationTwentyFourHourTime(this);
        dateFormatId = organizationDataHelper.getOrganizationDateFormat(this);
        timeZoneId = organizationDataHelper.getOrganizationTimeZone(this);

        // The fragment manager restores its own back stack on recreation, so the people fragment
        // is only added on a fresh start.
        if (savedInstanceState == null) {
            // No config change, create the fragment
            PeopleFragment peopleFragment = PeopleFragment.newInstance(organizationId, false, false, null, true);
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.replace(R.id.main_container, peopleFragment);
            fragmentManager.commit();
        } else {
            // Restore current person_id selection
            personId = savedInstanceState.getInt("person_id");

            // Restore current state of unable to schedule person dialog
            isUnableToSchedulePersonDialogShowing = savedInstanceState.getBoolean("unable_to_schedule_person_dialog_showing", false);

            // Restore loaders after config change if necessary
            // Restore whether single or multi-time
            isMultiTime = savedInstanceState.getBoolean("is_multi_time");
            // Restore time_id context
            timeId = savedInstanceState.getInt("time_id");
            // The loaders themselves live in the LoaderManager; only the busy flags are saved, to
            // know which one to reconnect.
            isProcessingSchedulePlanPeople = savedInstanceState.getBoolean("saved_processing_schedule_for_plan_people");
            isProcessingNewPlanPerson = savedInstanceState.getBoolean("saved_processing_new_plan_person_with_conflicts");
            if (isProcessingSchedulePlanPeople || isProcessingNewPlanPerson) {
                // Loader 1 is preferred when both flags are set, since it is the later stage.
                int loaderId = isProcessingSchedulePlanPeople ? 1 : 0;
                // The null bundles below only work because initLoader reuses an existing loader
                // without calling onCreateLoader, which reads the bundle; when no loader survived,
                // the flags are cleared instead so the indicator is hidden.
                if (LoaderManager.getInstance(this).getLoader(loaderId) == null) {
                    // The loader did not survive, so there is nothing to reconnect to.
                    isProcessingSchedulePlanPeople = false;
                    isProcessingNewPlanPerson = false;
                } else if (isProcessingSchedulePlanPeople) {
                    // Reattaches these callbacks to the surviving loader so its result still
                    // reaches onLoadFinished.
                    LoaderManager.getInstance(this).initLoader(1, null, schedulePlanPeopleLoaderCallbacks);
                } else {
                    LoaderManager.getInstance(this).initLoader(0, null, newPlanPersonLoaderCallbacks);
                }
            }
        }

        updateLoadingIndicator();

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
        // Not cancelable, so the positive button is the only way to close it and clear the showing
        // flag.
        builder.setTitle(R.string.unable_to_schedule_person_title).setMessage(getString(R.string.unable_to_schedule_person_note)).setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_schedule_person_positive_label), (dialog, which) -> onUnableToScheduleCancelled(dialog, which));
        unableToSchedulePersonDialog = builder.create();

        // Registers this activity so its @Subscribe handlers receive the selection events posted
        // by the fragments.
        getBus().subscribe(this);
    }

    /**
     * Final selection step, which packs the position and the current timeId into loader 0's
     * bundle. Loader 0 was destroyed after its last result, so initLoader creates a new one here.
     */
    @Subscribe
    public void onCategoryPositionSelectedEvent(CategoryPositionSelectedEvent event) {
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", event.categoryPosition.getCategoryId());
        bundle.putInt("category_position_id", event.categoryPosition.getId());
        bundle.putString("position", event.categoryPosition.getPosition());
        bundle.putInt("time_id", timeId);
        LoaderManager.getInstance(this).initLoader(0, bundle, newPlanPersonLoaderCallbacks);
    }

    /**
     * Used when the flow starts at the categories screen: multi-time categories go to service time
     * selection and others go straight to positions, with isMultiTime recording which path was
     * taken.
     */
    @Subscribe
    public void onCategorySelectedEvent(CategorySelectedEvent event) {
        FragmentTransaction fragmentTransaction;
        if (event.planPersonCategory.isMultiTime()) {
            // go to service time screen
            isMultiTime = true;
            ServiceTimeSelectionFragment timeSelectionFragment = ServiceTimeSelectionFragment.newInstance(
                    serviceTypeId,
                    planId,
                    event.planPersonCategory.getId(),
                    event.planPersonCategory.getName(),
                    isMultiDay);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.default_enter_animation,
                    R.anim.default_exit_animation,
                    R.anim.default_pop_enter_animation,
                    R.anim.default_pop_exit_animation);
            fragmentTransaction.replace(R.id.main_container, timeSelectionFragment, ServiceTimeSelectionFragment.FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            // go to position selection screen
            isMultiTime = false;
            CategoryPositionsFragment fragment = CategoryPositionsFragment.newInstance(
                    serviceTypeId,
                    event.planPersonCategory.getId(),
                    event.planPersonCategory.getName());
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.default_enter_animation,
                    R.anim.default_exit_animation,
                    R.anim.default_pop_enter_animation,
                    R.anim.default_pop_exit_animation);
            fragmentTransaction.replace(R.id.main_container, fragment, CategoryPositionsFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * The showing flag is left set, so onResume or the saved state brings the dialog back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (unableToSchedulePersonDialog.isShowing()) {
            unableToSchedulePersonDialog.dismiss();
        }
    }

    /**
     * Records the person and then moves to the screen chosen by initiatedFromCode; the step is
     * pushed on the back stack so Back returns to the people list.
     */
    @Subscribe
    public void onPersonSelected(PersonSelectedEvent event) {

        personId = event.personId;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (initiatedFromCode) {
            case 0:
                CategoriesFragment categoriesFragment = CategoriesFragment.newInstance(serviceTypeId, planId);
                fragmentTransaction.setCustomAnimations(
                        R.anim.default_enter_animation,
                        R.anim.default_exit_animation,
                        R.anim.default_pop_enter_animation,
                        R.anim.default_pop_exit_animation);
                fragmentTransaction.replace(R.id.main_container, categoriesFragment);
                break;
            case 1:
                // go to service time selection
                isMultiTime = true;
                ServiceTimeSelectionFragment timeSelectionFragment = ServiceTimeSelectionFragment.newInstance(serviceTypeId, planId, categoryId, categoryName, isMultiDay);
                fragmentTransaction.setCustomAnimations(
                        R.anim.default_enter_animation,
                        R.anim.default_exit_animation,
                        R.anim.default_pop_enter_animation,
                        R.anim.default_pop_exit_animation);
                fragmentTransaction.replace(R.id.main_container, timeSelectionFragment, ServiceTimeSelectionFragment.FRAGMENT_TAG);
                break;
            case 2:
                // go to position selection
                CategoryPositionsFragment fragment = CategoryPositionsFragment.newInstance(serviceTypeId, categoryId, categoryName);
                fragmentTransaction.setCustomAnimations(
                        R.anim.default_enter_animation,
                        R.anim.default_exit_animation,
                        R.anim.default_pop_enter_animation,
                        R.anim.default_pop_exit_animation);
                fragmentTransaction.replace(R.id.main_container, fragment, CategoryPositionsFragment.TAG);
                break;
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUnableToSchedulePersonDialogShowing) {
            unableToSchedulePersonDialog.show();
        }
    }

    /**
     * Saves the selection and busy state that initializeScreen reads back in its restore branch,
     * so the key names must match there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("person_id", personId);
        outState.putBoolean("unable_to_schedule_person_dialog_showing", isUnableToSchedulePersonDialogShowing);
        outState.putBoolean("is_multi_time", isMultiTime);
        outState.putInt("time_id", timeId);
        outState.putBoolean("saved_processing_schedule_for_plan_people", isProcessingSchedulePlanPeople);
        outState.putBoolean("saved_processing_new_plan_person_with_conflicts", isProcessingNewPlanPerson);
    }

    /**
     * Stores the chosen time's id for the loader bundles, then shows positions for the event's
     * category with that time added to the title.
     */
    @Subscribe
    public void onServiceTimeSelectedEvent(ServiceTimeSelectedEvent event) {
        timeId = event.planTime.getId();
        // Uses the activity's categoryName from the intent, not the event's. For example, "Band"
        // with a time string "Sun 9:00 AM" gives the title "Band Sun 9:00 AM", and a null or empty
        // time string leaves just "Band".
        StringBuilder titleBuilder = new StringBuilder(categoryName);
        String timeString = event.planTime.multiTimeDatStringWithDay(is24HourTime, dateFormatId, timeZoneId, isMultiDay);
        if (timeString != null && !timeString.equals("")) {
            titleBuilder.append(" ");
            titleBuilder.append(timeString);
        }
        CategoryPositionsFragment fragment = CategoryPositionsFragment.newInstance(
                serviceTypeId,
                event.categoryId,
                titleBuilder.toString());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.default_enter_animation,
                R.anim.default_exit_animation,
                R.anim.default_pop_enter_animation,
                R.anim.default_pop_exit_animation);
        fragmentTransaction.replace(R.id.main_container, fragment, CategoryPositionsFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
