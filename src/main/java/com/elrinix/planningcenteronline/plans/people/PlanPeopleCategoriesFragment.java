/*
 * Shows the people categories of one plan as a list and switches between a normal mode and an
 * editing mode. Two loaders drive it: loader 0 reads the plan, records whether it spans several
 * days, and uses its permissions to decide whether the footer and row counts show. It then
 * installs the adapter and restarts loader 1, which fetches the category summaries into the list
 * the adapter reads from. The editing flag is kept in the default shared preferences and restored
 * when the view is created, and each change restarts loader 1 because the fetch depends on it.
 * Button presses and row clicks become events posted on the scoped bus.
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

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeopleCategorySummary;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.animation.AnimationFactory;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.people.events.PlanPeopleCategorySelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePeopleEvent;

import java.util.ArrayList;
import java.util.List;

public class PlanPeopleCategoriesFragment extends PlanningCenterOnlineBaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * Read from the fragment arguments in onCreate; Bundle.getInt gives 0 when a key is absent.
     */
    private int organizationId;
    private int serviceTypeId;
    private int planId;
    /**
     * Stays false until the plan loader delivers a row, so schedule or category events posted
     * before that carry false.
     */
    private boolean planMultiDay;

    @BindView(R.id.plan_people_editing_layout)
    protected View planPeopleEditingLayout;

    @BindView(R.id.plan_people_editing_finish_button)
    protected View planPeopleEditingFinishButton;

    @BindView(R.id.plan_people_not_editing_layout)
    protected View planPeopleNotEditingLayout;

    @BindView(R.id.schedule_button)
    protected View scheduleButton;

    @BindView(R.id.needed_button)
    protected View neededButton;

    @BindView(R.id.plan_people_footer)
    protected View planPeopleCategoriesFooter;

    /**
     * Also stored under the editing preference key; onViewCreated replaces this default with the
     * stored value, and categoriesLoaderCallbacks passes it to the fetch.
     */
    private boolean editing = false;

    /**
     * The adapter is built over this same list, so loader results are cleared and copied into it
     * in place rather than assigned; a new list would leave the adapter showing the old entries.
     */
    private final List<PlanPeopleCategorySummary> categorySummaries = new ArrayList<>();

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Posts a request to schedule people for this plan; only the three ids and the multi-day flag
     * vary, and every other argument is a fixed value.
     */
    private void scheduleButtonClicked(View view) {
        SchedulePeopleEvent event = new SchedulePeopleEvent(
                organizationId,
                serviceTypeId,
                planId,
                0,
                "",
                0,
                planMultiDay,
                false,
                -1
        );
        getScopedBus().post(event);
    }

    private void neededButtonClicked(View view) {
        startEditing();
    }

    private void editingFinishButtonClicked(View view) {
        stopEditing();
    }

    /**
     * Saves the flag on every call, including the call from onViewCreated that writes back the
     * value it just read, then cross-fades the two button layouts over 100 ms with no delay.
     */
    private void updateEditingLayout() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean(PlanPeopleConstants.editingPreferenceKey, editing).apply();
        if (editing) {
            AnimationFactory.fadeOut(planPeopleNotEditingLayout, 100L, 0L);
            AnimationFactory.fadeIn(planPeopleEditingLayout, 100L, 0L);
        } else {
            AnimationFactory.fadeOut(planPeopleEditingLayout, 100L, 0L);
            AnimationFactory.fadeIn(planPeopleNotEditingLayout, 100L, 0L);
        }
    }

    /**
     * Restarting loader 1 throws away the old loader, so onCreateLoader runs again and the fetch
     * sees the new flag; initLoader would keep the loader built with the old value.
     */
    public void stopEditing() {
        editing = false;
        updateEditingLayout();
        LoaderManager.getInstance(this).restartLoader(1, null, categoriesLoaderCallbacks);
    }

    /**
     * The flag must be set before the restart so that the new fetch is created with editing true.
     */
    public void startEditing() {
        editing = true;
        updateEditingLayout();
        LoaderManager.getInstance(this).restartLoader(1, null, categoriesLoaderCallbacks);
    }

    /**
     * Loader 0 reads the plan row so the fragment learns the multi-day flag and the permission
     * level it needs before the categories are shown.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> planLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return plansDataHelper.getPlanCursorLiveData(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor changes nothing, which leaves the adapter unset and the
            // footer hidden.
            if (data != null && data.moveToFirst()) {
                Plan plan = plansDataHelper.cursorToPlan(data);
                planMultiDay = plan.isMultiDay();
                // A permission level of 5 or higher shows the footer and turns counts on in the
                // adapter; a level of 4, for example, hides the footer and builds the adapter with
                // counts off.
                if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5)) {
                    planPeopleCategoriesFooter.setVisibility(View.VISIBLE);
                    // A new adapter is made on each plan load, always over the shared
                    // categorySummaries list.
                    setListAdapter(new PlanPeopleCategoriesListAdapter(getActivity(), 0, 0,
                            categorySummaries, true));
                } else {
                    planPeopleCategoriesFooter.setVisibility(View.GONE);
                    setListAdapter(new PlanPeopleCategoriesListAdapter(getActivity(), 0, 0,
                            categorySummaries, false));
                }
                // Restarted only once the adapter exists, so these summaries are displayed; a load
                // started earlier from startEditing or stopEditing finds no adapter and only fills
                // the list.
                LoaderManager.getInstance(PlanPeopleCategoriesFragment.this).restartLoader(1, null, categoriesLoaderCallbacks);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Loader 1 fetches the summaries for this plan and service type, passing the editing flag as
     * it stands when the loader is created.
     */
    private final LoaderManager.LoaderCallbacks<List<PlanPeopleCategorySummary>> categoriesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanPeopleCategorySummary>>() {

        @Override
        public Loader<List<PlanPeopleCategorySummary>> onCreateLoader(int id, Bundle args) {
            return planPeopleDataHelper.fetchPlanPeopleCategorySummaries(planId, serviceTypeId, editing, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanPeopleCategorySummary>> loader, List<PlanPeopleCategorySummary> categorySummaries) {
            // A null result empties the list instead of keeping stale rows.
            if (categorySummaries != null) {
                PlanPeopleCategoriesFragment.this.categorySummaries.clear();
                PlanPeopleCategoriesFragment.this.categorySummaries.addAll(categorySummaries);
            } else {
                PlanPeopleCategoriesFragment.this.categorySummaries.clear();
            }
            // The adapter is null until the plan loader has run; the list is still filled, so an
            // adapter created later shows it.
            PlanPeopleCategoriesListAdapter adapter = (PlanPeopleCategoriesListAdapter)getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlanPeopleCategorySummary>> loader) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; a fragment created without arguments fails on this
        // line.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.plan_people_categories, container, false);
        ButterKnife.bind(this, rootView);

        scheduleButton.setOnClickListener( v -> {
            scheduleButtonClicked(v);
        });
        neededButton.setOnClickListener( v-> {
            neededButtonClicked(v);
        });
        planPeopleEditingFinishButton.setOnClickListener( v-> {
            editingFinishButtonClicked(v);
        });

        // Kept hidden until the plan loader confirms a high enough permission level.
        planPeopleCategoriesFooter.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter directly; the row's category supplies the id, name and
        // multi-time flag, and planMultiDay comes from the plan loader.
        PlanPeopleCategorySummary summary = ((PlanPeopleCategoriesListAdapter)getListAdapter()).getItem(position);
        PlanPeopleCategorySelectedEvent event = new PlanPeopleCategorySelectedEvent(
                serviceTypeId,
                planId,
                summary.getPlanPersonCategory().getId(),
                summary.getPlanPersonCategory().getName(),
                summary.getPlanPersonCategory().isMultiTime(),
                planMultiDay
        );
        getScopedBus().post(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when an action bar controller is present.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.plan_people_title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value comes from the app-wide default preferences, so the mode last saved by
        // any instance of this screen is restored.
        editing = pref.getBoolean(PlanPeopleConstants.editingPreferenceKey, false);
        updateEditingLayout();
        //Get plan data, so we know if the plan is multi-day or not
        LoaderManager.getInstance(this).initLoader(0, null, planLoaderCallbacks);

        if (savedInstanceState == null) {
            // First time through, seed data from the API
            apiServiceHelper.loadPlanPersonCategories(getActivity(), serviceTypeId, true);
        }
    }
}
