/*
 * Shows the service-time summaries for one plan and people category, using the ids and names
 * passed in the fragment arguments. After the view is created, loader 0 reads the plan. When it
 * finishes, the fragment updates multiDay, builds the list adapter with position counts shown or
 * hidden according to the plan's permissions, and restarts loader 1. Loader 1 fetches the
 * summaries into the summaries list that the adapter wraps. The editing flag is saved in default
 * shared preferences, switches between two layouts and is passed into the summaries query, so
 * toggling it reloads the list. Row taps and the schedule button post events on the scoped bus.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeopleCategoryServiceTimeSummary;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.animation.AnimationFactory;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.people.events.CategoryServiceTimeSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePeopleEvent;

import java.util.ArrayList;
import java.util.List;

public class PlanPeopleCategoryServiceTimesFragment extends PlanningCenterOnlineBaseListFragment implements AdapterView.OnItemClickListener {

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int categoryId;
    private String categoryName;
    private boolean multiDay;
    /**
     * Starts false, but onViewCreated replaces it with the saved preference value; onCreateLoader
     * also reads it when building the summaries query.
     */
    private boolean editing = false;

    /**
     * These organization display settings are filled in onViewCreated before the plan loader
     * starts, and they are copied into every adapter the plan loader builds.
     */
    private int dateFormat;
    private String timeZoneId;
    private boolean is24HourTime;

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();

    /**
     * The adapter uses this same list as its backing store, so it is cleared and refilled in place
     * rather than replaced; notifyDataSetChanged then shows the new rows.
     */
    private final List<PlanPeopleCategoryServiceTimeSummary> summaries = new ArrayList<>();
    /**
     * Assigned only once the plan has loaded, because whether counts are shown depends on that
     * plan's permissions.
     */
    private PlanPeopleCategoryServiceTimesListAdapter adapter;

    @BindView(R.id.plan_people_footer)
    protected View planPeopleCategoriesFooter;

    @BindView(android.R.id.list)
    protected ListView timeListView;

    @BindView(R.id.schedule_button)
    protected View scheduleButton;

    @BindView(R.id.needed_button)
    protected View neededButton;

    @BindView(R.id.plan_people_editing_layout)
    protected View planPeopleEditingLayout;

    @BindView(R.id.plan_people_editing_finish_button)
    protected View planPeopleEditingFinishButton;

    @BindView(R.id.plan_people_not_editing_layout)
    protected View planPeopleNotEditingLayout;

    private void onScheduleButtonClicked(View scheduleButton) {
        // Sends the current organization, plan and category context to bus listeners; the literal
        // 1, false and -1 arguments are passed exactly as written.
        getScopedBus().post(
                new SchedulePeopleEvent(this.organizationId, this.serviceTypeId, this.planId, this.categoryId, this.categoryName,
                        1, this.multiDay, false, -1));
    }

    private void onNeededButtonClicked(View neededButton) {
        startEditing();
    }

    private void onEditingFinishClicked(View finishButton) {
        stopEditing();
    }

    private void updateEditingLayout() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The flag is written on every call, including the first call from onViewCreated, so this
        // screen reopens in the same mode next time.
        prefs.edit().putBoolean(PlanPeopleConstants.editingPreferenceKey, this.editing).apply();
        if (this.editing) {
            // Cross-fades so that only one of the two layouts is visible, using the same fade
            // values in both directions.
            AnimationFactory.fadeOut(planPeopleNotEditingLayout, 100, 0);
            AnimationFactory.fadeIn(planPeopleEditingLayout, 100, 0);
        } else {
            AnimationFactory.fadeOut(planPeopleEditingLayout, 100, 0);
            AnimationFactory.fadeIn(planPeopleNotEditingLayout, 100, 0);
        }
    }

    public void stopEditing() {
        this.editing = false;
        updateEditingLayout();
        // restartLoader, unlike initLoader, throws away the old loader, so onCreateLoader runs
        // again and picks up the new editing value.
        LoaderManager.getInstance(this).restartLoader(1, null, summariesLoaderCallbacks);
    }

    public void startEditing() {
        this.editing = true;
        updateEditingLayout();
        LoaderManager.getInstance(this).restartLoader(1, null, summariesLoaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys give the Bundle defaults of 0, null or false; multiDay set here is only a
        // starting value until the plan loads.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        categoryId = getArguments().getInt("category_id");
        categoryName = getArguments().getString("category_name");
        multiDay = getArguments().getBoolean("is_multi_day");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.plan_people_category_service_times, container, false);
        ButterKnife.bind(this, v);
        scheduleButton.setOnClickListener(this::onScheduleButtonClicked);
        neededButton.setOnClickListener(this::onNeededButtonClicked);
        planPeopleEditingFinishButton.setOnClickListener(this::onEditingFinishClicked);
        // The footer stays hidden until the plan loader confirms the permission level.
        planPeopleCategoriesFooter.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes summaries directly, which matches the adapter rows because both use
        // the same list. A row without a plan time, shown as "None", sends a placeholder time with
        // id -1.
        PlanTime time = summaries.get(position).getPlanTime();
        if (time == null) {
            time = new PlanTime();
            time.setId(-1);
        }
        getScopedBus().post(new CategoryServiceTimeSelectedEvent(serviceTypeId, planId,
                categoryId, categoryName, time, multiDay));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            // Builds the title from the category name, a space and the localized suffix, for
            // example "Band " plus that string.
            actionBarController.setTitle(categoryName + " " + getResources().getString(R.string.plan_people_select_service_time_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The saved mode must be restored before the first layout update, which would otherwise
        // save false over it.
        this.editing = prefs.getBoolean(PlanPeopleConstants.editingPreferenceKey, false);
        updateEditingLayout();
        // These reads must happen before initLoader, because the plan loader's adapter depends on
        // them.
        is24HourTime = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        dateFormat = organizationDataHelper.getOrganizationDateFormat(getActivity());
        timeZoneId = organizationDataHelper.getOrganizationTimeZone(getActivity());
        timeListView.setOnItemClickListener(this);
        // initLoader keeps an existing loader across configuration changes; the summaries loader
        // starts only after the plan arrives.
        LoaderManager.getInstance(this).initLoader(0, null, this.planLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> planLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // The loader id and bundle are ignored; only planId selects the data.
            return plansDataHelper.getPlanCursorLiveData(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor resultHolder) {
            Cursor cursor;
            if (resultHolder != null) {
                cursor = resultHolder;
                // If the cursor is null or empty, no adapter is set and loader 1 is not started,
                // so the list stays blank.
                if (cursor.moveToFirst()) {
                    Plan plan = plansDataHelper.cursorToPlan(cursor);
                    multiDay = plan.isMultiDay();
                    // Position counts and the footer are only shown with permission level 5 or higher
                    if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5)) {
                        planPeopleCategoriesFooter.setVisibility(View.VISIBLE);
                        // The final argument controls whether the counts text is shown; the
                        // resource ids 0, 0 go unused because the adapter inflates its own row
                        // layouts.
                        adapter = new PlanPeopleCategoryServiceTimesListAdapter(getActivity(), 0, 0,
                                summaries, is24HourTime, dateFormat, timeZoneId, multiDay, true);
                        setListAdapter(adapter);
                    } else {
                        planPeopleCategoriesFooter.setVisibility(View.GONE);
                        adapter = new PlanPeopleCategoryServiceTimesListAdapter(getActivity(), 0, 0, summaries,
                                is24HourTime, dateFormat, timeZoneId, multiDay, false);
                        setListAdapter(adapter);
                    }
                    // The summaries are loaded only after an adapter exists to receive them.
                    LoaderManager.getInstance(PlanPeopleCategoryServiceTimesFragment.this).restartLoader(1, null, summariesLoaderCallbacks);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<List<PlanPeopleCategoryServiceTimeSummary>> summariesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanPeopleCategoryServiceTimeSummary>>() {

        @Override
        public Loader<List<PlanPeopleCategoryServiceTimeSummary>> onCreateLoader(int id, Bundle args) {
            // The editing value is read only when the loader is created, which is why the toggles
            // restart it instead of reusing it.
            return planPeopleDataHelper.fetchPlanPeopleServiceTimeSummaries(planId, categoryId, editing, plansDataHelper, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPeopleCategoryServiceTimeSummary>> loader, List<PlanPeopleCategoryServiceTimeSummary> summaryList) {
            if (summaryList != null) {
                // Refilling in place keeps the adapter's list reference; a null result just
                // empties the list.
                summaries.clear();
                summaries.addAll(summaryList);
                adapter.notifyDataSetChanged();
            } else {
                summaries.clear();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPeopleCategoryServiceTimeSummary>> loader) {

        }

    };
}
