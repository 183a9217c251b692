/*
 * Shows one plan's times in a grid list. It can show only the times that include the current
 * person, or all of them, and a flag in a shared view model picks the mode. Loading runs in two
 * steps: loader 0 reads the plan row to get its permissions string, and only when that row exists
 * does it start loader 1, which fetches the service, rehearsal and other times for the current
 * person. Each fetched list is copied into planTimes, and refreshList then filters it, groups it
 * and adds marker rows into displayedTimes, the list given to the adapter. Clicks and add requests
 * are not handled here; they are posted as events on the scoped bus.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.times.events.AddPlanTimeActionEvent;
import com.elrinix.planningcenteronline.plans.times.events.AddPlanTimeSelectedEvent;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeSelectedEvent;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;
import com.elrinix.planningcenteronline.views.PinnedHeaderItemDecoration;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.squareup.otto.Subscribe;

public class PlanTimesFragment extends PlanningCenterOnlineBaseFragment {

    public static final String FRAGMENT_TAG = "com.elrinix.planningcenteronline.plans.times.PlanTimesFragment";

    @BindView(android.R.id.list)
    protected AutoFitGridLayoutRecyclerView planTimesRecyclerView;

    @BindView(R.id.plan_times_empty_view)
    protected View planTimesEmptyView;

    @BindView(R.id.my_times_empty_view)
    protected View myTimesEmptyView;

    @BindView(R.id.my_times_empty_state_add_one_section)
    protected View myTimesEmptyStateAddOneSection;

    @BindView(R.id.all_times_empty_view)
    protected View allTimesEmptyView;

    @BindView(R.id.all_times_empty_state_add_one_section)
    protected View allTimesEmptyStatAddOneSection;

    private int serviceTypeId;
    private int planId;

    /**
     * Stays as it was until loader 0 delivers a plan row. Checks at level 5 gate opening times and
     * the add sections, and level 6 also gates service times.
     */
    private String permissions;
    /**
     * Mirrors the view model's times-enabled value. When true, only times included for the current
     * person are listed.
     */
    private boolean myTimesOnly;

    private PinnedHeaderItemDecoration headerDecoration;
    private PlanTimesRecyclerAdapter adapter;

    /**
     * Holds the fetched times unchanged. displayedTimes holds the grouped rows plus the difference
     * and add marker rows, and click positions index into it.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();
    private final List<PlanTime> displayedTimes = new ArrayList<>();

    private PlanTimesViewModel viewModel;

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
    private final PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper = PeopleDataHelperFactory.getInstance()
            .getPersonPlanPersonCategoriesDataHelper();

    /**
     * Callbacks for loader 0, which reads the plan itself. Its result is what starts the times
     * loader.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> planLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return plansDataHelper.getPlanCursorLiveData(planId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // moveToFirst is false on an empty cursor, so with no plan row the permissions stay
            // unchanged and loader 1 is never started. The options menu is still invalidated
            // either way.
            if (data != null && data.moveToFirst()) {
                Plan plan = plansDataHelper.cursorToPlan(data);
                permissions = plan.getPermissions();
                updateAddButtons();
                // initLoader reuses loader 1 if it already exists, so later plan updates redeliver
                // the current times instead of starting a new fetch.
                LoaderManager.getInstance(PlanTimesFragment.this).initLoader(1, null, planTimesLoaderCallbacks);
            }
            requireActivity().invalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<PlanTime>> planTimesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanTime>>() {

        @Override
        public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
            // Marks this loader id as loading until onLoadFinished clears it for the same id.
            setEmptyStateLoading(id, true);
            List<String> timeTypes = new ArrayList<>();
            timeTypes.add("service");
            timeTypes.add("rehearsal");
            timeTypes.add("other");
            // Fetches the plan's times of the three listed types for a one-element person list,
            // the current person only.
            return planTimesDataHelper.fetchPlanTimesForPeople(
                    planId,
                    timeTypes,
                    Collections.singletonList(peopleDataHelper.getCurrentPersonId(getContext())),
                    false,
                    planPeopleDataHelper,
                    personPlanPersonCategoriesDataHelper,
                    getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> data) {
            // Loading is cleared before the list is replaced. A null result reaches setPlanTimes,
            // which treats it as an empty list.
            setEmptyStateLoading(loader.getId(), false);
            setPlanTimes(data);
        }

        @Override
        public void onLoaderReset(Loader<List<PlanTime>> loader) {

        }
    };

    private final View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Below level 5 a tap does nothing. Service times also need level 6, while other types
            // open at level 5. For example, at level 5 tapping a rehearsal posts the event, but
            // tapping a service time posts nothing.
            if (PermissionHelper.hasLevelAtLeast(permissions, 5)) {
                // The tapped view's tag is read as the row's position in displayedTimes.
                Integer position = (Integer) v.getTag();
                PlanTime planTime = displayedTimes.get(position);
                if (planTime.getTimeType().equals("service")) {
                    if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
                        getScopedBus().post(new PlanTimeSelectedEvent(serviceTypeId, planId, planTime, permissions));
                    }
                } else {
                    getScopedBus().post(new PlanTimeSelectedEvent(serviceTypeId, planId, planTime, permissions));
                }
            }
        }
    };

    private final View.OnClickListener showAllTimesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShowAllTimesClicked(v);
        }
    };

    /**
     * Only tells the shared view model. The list changes later, when the observed times-enabled
     * value changes and reaches onMyTimesChanged.
     */
    private void onShowAllTimesClicked(View v) {
        viewModel.disableTimes();
    }

    private final View.OnClickListener hideOtherTimesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHideOtherTimesClicked(v);
        }
    };

    private void onHideOtherTimesClicked(View v) {
        viewModel.enableTimes();
    }

    /**
     * This fragment subscribes to the scoped bus, so it receives its own AddPlanTimeActionEvent in
     * addPlanTimeAction. That handler picks a service time to pass along.
     */
    private final View.OnClickListener addTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getScopedBus().post(new AddPlanTimeActionEvent());
        }
    };

    /**
     * Packs the three ids into the arguments bundle. onCreate reads the service type and plan ids
     * back from it.
     */
    public static PlanTimesFragment newInstance(int organizationId, int serviceTypeId, int planId) {
        PlanTimesFragment fragment = new PlanTimesFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");

        // The view model is scoped to the activity, so every fragment of the same activity gets
        // the same instance and the same my/all times value.
        viewModel = new ViewModelProvider(requireActivity()).get(PlanTimesViewModel.class);
        // The observer is tied to this fragment's lifecycle, so it only receives values while the
        // fragment is active.
        viewModel.getTimesEnabled().observe(this, timesEnabled -> onMyTimesChanged(timesEnabled));
        // Seeding from the current value means the observer's first delivery of that same value is
        // ignored by onMyTimesChanged.
        myTimesOnly = viewModel.isTimesEnabled();
        getScopedBus().subscribe(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.plan_times, container, false);
        // The views must be bound before the empty views below are searched for their buttons.
        ButterKnife.bind(this, fragmentView);
        // Each empty view has its own toggle and add buttons. They share the same handlers as the
        // matching adapter rows.
        myTimesEmptyView.findViewById(R.id.show_all_times_button).setOnClickListener(this::onShowAllTimesClicked);
        myTimesEmptyView.findViewById(R.id.plan_section_add_button).setOnClickListener(addTimeListener);
        allTimesEmptyView.findViewById(R.id.hide_other_times_button).setOnClickListener(this::onHideOtherTimesClicked);
        allTimesEmptyView.findViewById(R.id.plan_section_add_button).setOnClickListener(addTimeListener);
        // On the first creation the adapter does not exist yet, so updateAddButtons only sets the
        // empty-state add sections here.
        updateEmptyViews();
        updateAddButtons();
        return fragmentView;
    }

    @Override
    protected void onInitialize() {
        // The analytics label records the mode that was active when the fragment initialized.
        if (myTimesOnly) {
            AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanTimesFragment.class,  "My Times", null);
        } else {
            AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanTimesFragment.class,  "All Times", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The organization's time format, date format and time zone are read once per view
        // creation and passed to the adapter.
        boolean is24HourTimeFormat = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateFormatIndex = organizationDataHelper.getOrganizationDateFormat(getActivity());
        String timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A fixed row spans the whole current span count, so it always fills a full line;
                // any other row takes one span.
                return adapter.isFixedRow(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        planTimesRecyclerView.setLayoutManager(layoutManager);
        headerDecoration = new PinnedHeaderItemDecoration();
        planTimesRecyclerView.addItemDecoration(headerDecoration);
        // The adapter gets displayedTimes itself, and refreshList notifies it after changing that
        // list.
        adapter = new PlanTimesRecyclerAdapter(getActivity(), displayedTimes, is24HourTimeFormat, dateFormatIndex,
                timeZone, timeClickListener, showAllTimesListener, hideOtherTimesListener, addTimeListener);
        planTimesRecyclerView.setAdapter(adapter);
        // Loader 0 starts only after the adapter and header decoration exist. Its chain ends in
        // refreshList, which uses both without null checks.
        LoaderManager.getInstance(this).initLoader(0, null, planLoaderCallbacks);
    }

    private void onMyTimesChanged(Boolean myTimesChanged) {
        // A null value or one equal to the current mode is ignored, which avoids an extra refresh.
        if (myTimesChanged != null && myTimesChanged != myTimesOnly) {
            myTimesOnly = myTimesChanged;
            updateEmptyViews();
            refreshList();
        }
    }

    /**
     * Replaces the contents of the final list instead of the list object. A null input leaves it
     * empty.
     */
    private void setPlanTimes(List<PlanTime> planTimes) {
        this.planTimes.clear();
        if (planTimes != null) {
            this.planTimes.addAll(planTimes);
        }
        refreshList();
    }

    private void updateEmptyState() {
        // If the only item in the list is the add one section it's empty
        int validTimes = 0;
        // Rows that are PlanTimeAdd markers are not counted. A list holding only the add row
        // therefore shows the empty view.
        for (PlanTime displayedTime: displayedTimes) {
            if (!(displayedTime instanceof PlanTimeAdd)) {
                validTimes += 1;
            }
        }
        if (validTimes > 0) {
            ViewUtils.fadeOut(planTimesEmptyView);
            ViewUtils.fadeIn(planTimesRecyclerView);
        } else {
            ViewUtils.fadeIn(planTimesEmptyView);
            ViewUtils.fadeOut(planTimesRecyclerView);
        }
    }

    /**
     * Exactly one of the two empty views is visible, chosen by the current mode.
     */
    private void updateEmptyViews() {
        if (myTimesOnly) {
            allTimesEmptyView.setVisibility(View.GONE);
            myTimesEmptyView.setVisibility(View.VISIBLE);
        } else {
            allTimesEmptyView.setVisibility(View.VISIBLE);
            myTimesEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Example with 5 fetched times, 2 included for the person and 1 scheduled. My-times mode lists
     * the 2 included times. Show-all stays false because 2 and 1 are both above zero.
     * PlanTimeDifference(3) and then PlanTimeAdd are appended. In all-times mode all 5 are listed,
     * followed by PlanTimeDifference(-3). The sign of the difference row encodes the mode.
     */
    private void refreshList() {
        if (planTimes.size() > 0) {
            // Filter to find times for my plan person only
            List<PlanTime> myTimes = new ArrayList<>();
            int scheduledTimes = 0;
            for (PlanTime time : planTimes) {
                if (time.isIncludedForPlanPerson()) {
                    myTimes.add(time);
                }
                if (time.isScheduledForPlanPerson()) {
                    scheduledTimes += 1;
                }
            }

            List<PlanTime> times = new ArrayList<>();
            if (myTimesOnly) {
                times.addAll(myTimes);
            } else {
                times.addAll(planTimes);
            }
            // Show all times when the person has no included times or is not scheduled for any
            adapter.setShowAllTimes(myTimes.size() == 0 || scheduledTimes == 0);
            // Group the times by type so section headers can be inserted
            List<PlanTime> orderedTimes = adapter.groupByTimeType(times);
            // There is no difference row when the grouped list is empty or when every time is
            // included for the person. For example, in my-times mode with nothing included, only
            // the add row remains.
            if (orderedTimes.size() > 0 && planTimes.size() > myTimes.size()) {
                int hiddenCount = planTimes.size() - myTimes.size();
                if (myTimesOnly) {
                    orderedTimes.add(new PlanTimeDifference(hiddenCount));
                } else {
                    orderedTimes.add(new PlanTimeDifference(-hiddenCount));
                }
            }
            orderedTimes.add(new PlanTimeAdd());
            // The list is rebuilt and the adapter notified only when the content differs, so
            // unchanged data causes no redraw.
            if (!adapter.isSameContent(displayedTimes, orderedTimes)) {
                displayedTimes.clear();
                displayedTimes.addAll(orderedTimes);
                headerDecoration.invalidate();
                adapter.notifyDataSetChanged();
            }
        } else {
            // When nothing was fetched, the list is cleared without adding an add row, and the
            // empty view takes over.
            displayedTimes.clear();
            headerDecoration.invalidate();
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * The null checks are needed because this runs from onCreateView before the adapter exists and
     * from loader 0. INVISIBLE hides the empty-state add sections but keeps their space in the
     * layout.
     */
    private void updateAddButtons() {
        if (PermissionHelper.hasLevelAtLeast(permissions, 5)) {
            if (adapter != null) {
                adapter.setShowAddSection(true);
            }
            if (allTimesEmptyStatAddOneSection != null) {
                allTimesEmptyStatAddOneSection.setVisibility(View.VISIBLE);
            }
            if (myTimesEmptyStateAddOneSection != null) {
                myTimesEmptyStateAddOneSection.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter != null) {
                adapter.setShowAddSection(false);
            }
            if (allTimesEmptyStatAddOneSection != null) {
                allTimesEmptyStatAddOneSection.setVisibility(View.INVISIBLE);
            }
            if (myTimesEmptyStateAddOneSection != null) {
                myTimesEmptyStateAddOneSection.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Searches the rows in display order and takes the first one whose type is service and whose
     * id is not -1. If none is found, null is sent in the event.
     */
    @Subscribe
    public void addPlanTimeAction(AddPlanTimeActionEvent addPlanTimeActionEvent) {
        // Add in first service time section
        PlanTime planTime = null;
        for (PlanTime displayedTime : displayedTimes) {
            if (displayedTime.getTimeType() != null && displayedTime.getId() != -1 &&
                    displayedTime.getTimeType().equals("service")) {
                planTime = displayedTime;
                break;
            }
        }
        getScopedBus().post(new AddPlanTimeSelectedEvent(serviceTypeId, planId, planTime, permissions));
    }
}
