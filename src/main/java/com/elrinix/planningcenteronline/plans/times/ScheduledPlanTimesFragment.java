/*
 * Shows the plan times scheduled for a given set of people in a plan, as a grid list grouped under
 * headers by time type. onCreate reads the plan id and people from the arguments, and
 * onViewCreated builds the layout manager, the pinned header decoration and the adapter over the
 * shared planTimes list. It then starts two loaders: id 0 with the base class's loaderCallbacks,
 * and the plan times loader. Loaded times are rebuilt with synthetic header rows and copied into
 * planTimes only when the content changed. Pull-to-refresh only posts an event on the scoped bus.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.times.events.RefreshScheduledPlanTimesEvent;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;
import com.elrinix.planningcenteronline.views.PinnedHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

/**
 * Displays all plan times for people in plan
 *
 */
public class ScheduledPlanTimesFragment extends PlanningCenterOnlineBaseFragment {

    public static final String CLASS_NAME = ScheduledPlanTimesFragment.class.getName();
    /**
     * Holds header rows and real rows together. It is given to the adapter at creation, so it is
     * only cleared and refilled in place, never replaced.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();

    @BindView(android.R.id.list) protected AutoFitGridLayoutRecyclerView planTimesRecyclerView;
    @BindView(R.id.plan_times_empty_view) protected View planTimesEmptyView;
    /**
     * Hidden in onCreateView; this screen shows only planTimesEmptyView.
     */
    @BindView( R.id.all_times_empty_view) protected View allTimesEmptyView;

    private PlanTimesRecyclerAdapter adapter;
    private PinnedHeaderItemDecoration headerDecoration;

    protected PlansDataHelper plansHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanTimesDataHelper planTimesHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    protected OrganizationDataHelper organizationHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PlanPeopleDataHelper planPeopleHelper = PlanDataHelperFactory.getInstance().getPlanPeople();

    /**
     * planId and planPeople come from the arguments in onCreate and must be set before any loader
     * is created.
     */
    private int planId;
    private ArrayList<PlanPerson> planPeople;
    private final ResourcesDataHelper resourcesHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

    /**
     * Kept distinct from loader id 0, which onViewCreated uses for the base cursor loader. Also
     * passed to setEmptyStateLoading.
     */
    private static final int PLAN_TIMES_LOADER_ID = 1;
    private final LoaderManager.LoaderCallbacks<List<PlanTime>> planTimesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanTime>>() {

        @Override
        public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> data) {

            // Ends the loading state for this loader id before deciding between the list and the
            // empty view.
            setEmptyStateLoading(loader.getId(), false);

            if (data != null && data.size() > 0) {

                // Only consecutive items of the same type share a header. For types service,
                // service, rehearsal the result is header(-1, service), s1, s2, header(-2,
                // rehearsal), r1. Unsorted input such as service, rehearsal, service gets three
                // headers.
                List<PlanTime> newPlanData = new ArrayList<>();
                String currentPlanTimeType = null;
                int currentPlanTimeIndex = 0; // headers need different ids, start at 0 and decrement
                for (PlanTime planTime : data) {
                    // TextUtils.equals treats two nulls as equal, so a first item whose time type
                    // is null gets no header above it.
                    if (!TextUtils.equals(currentPlanTimeType, planTime.getTimeType())) {
                        currentPlanTimeIndex = currentPlanTimeIndex - 1;
                        currentPlanTimeType = planTime.getTimeType();
                        PlanTime planTimeHeader = new PlanTime();
                        planTimeHeader.setId(currentPlanTimeIndex);
                        planTimeHeader.setTimeType(currentPlanTimeType);
                        newPlanData.add(planTimeHeader);
                    }
                    newPlanData.add(planTime);
                }

                // Replaces the rows and redraws only when isSameContent reports a difference. The
                // decoration is invalidated before notifying so that pinned headers are recomputed
                // for the new rows.
                if (!adapter.isSameContent(planTimes, newPlanData)) {
                    planTimes.clear();
                    planTimes.addAll(newPlanData);
                    headerDecoration.invalidate();
                    adapter.notifyDataSetChanged();
                }

            } else {
                // A null or empty result always clears the list.
                planTimes.clear();
                headerDecoration.invalidate();
                adapter.notifyDataSetChanged();
            }

            if (planTimes.size() > 0) {
                // INVISIBLE keeps the empty view's layout space rather than removing it as GONE
                // would.
                planTimesEmptyView.setVisibility(View.INVISIBLE);
            } else {
                planTimesEmptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<PlanTime>> loader) {

        }

        @Override
        public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
            // Marks this loader id as loading before the fetch begins; onLoadFinished clears it.
            setEmptyStateLoading(id, true);

            // All three time types are always requested.
            List<String> timeTypes = new ArrayList<>();
            timeTypes.add("service");
            timeTypes.add("rehearsal");
            timeTypes.add("other");

            // planPeople must not be null here. Each person id is added once, so a person listed
            // twice is fetched once; for example, ids 7, 7, 9 become 7, 9.
            List<Integer> peopleIds = new ArrayList<>();
            for (PlanPerson person: planPeople) {
                if (!peopleIds.contains(person.getPersonId())) {
                    peopleIds.add(person.getPersonId());
                }
            }

            return planTimesHelper.fetchPlanTimesForPeople(
                    planId,
                    timeTypes,
                    peopleIds,
                    true,
                    planPeopleHelper,
                    null,
                    getActivity());
        }
    };

    @Override
    protected void onInitialize() {
        // Records a "My Times" item event with the analytics manager.
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), ScheduledPlanTimesFragment.class, "My Times", null);
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Loads a cursor for the "plan" resource with this plan id; onCursorLoaded reads only its
        // row count.
        return resourcesHelper.createCursorLoader("plan", planId, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Swipe-to-refresh is enabled only when the cursor has at least one row; a null cursor
        // disables it.
        if (cursor != null) {
            setSwipeEnabled(cursor.getCount() > 0);
        } else {
            setSwipeEnabled(false);
        }
    }

    /**
     * Passes the plan id and people through the arguments bundle under the keys that onCreate
     * reads back.
     */
    public static ScheduledPlanTimesFragment newInstance(int planId, ArrayList<PlanPerson> planPeople) {
        ScheduledPlanTimesFragment fragment = new ScheduledPlanTimesFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putParcelableArrayList("plan_people", planPeople);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built with newInstance.
        planId = getArguments().getInt("plan_id");
        planPeople = getArguments().getParcelableArrayList("plan_people");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.plan_times, container, false);
        // Binding must happen before allTimesEmptyView is used below.
        ButterKnife.bind(this, view);

        view.setBackground(ContextCompat.getDrawable(getActivity(), R.color.plan_sub_container_background_color));
        allTimesEmptyView.setVisibility(View.GONE);

        // The view passed back is whatever initSwipeRefresh returns for the inflated layout, given
        // the list and empty view ids.
        return initSwipeRefresh(view, false, android.R.id.list, android.R.id.empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // actionBarController can be null, so the title is set only when it exists.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.plan_scheduled_times_title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setOnRefreshListener(this::refreshPlanTimes);

        // Organization formats are read once per view creation and handed to the adapter.
        boolean is24HourTimeFormat = organizationHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateFormatIndex = organizationHelper.getOrganizationDateFormat(getActivity());
        String timeZone = organizationHelper.getOrganizationTimeZone(getActivity());

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        // Rows that adapter.isFixedRow reports span every column; other rows take one span. The
        // lookup reads adapter, which is assigned before setAdapter, and layout only runs after
        // that.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFixedRow(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        planTimesRecyclerView.setLayoutManager(layoutManager);

        // Must exist before the loaders start, because onLoadFinished calls invalidate on it.
        headerDecoration = new PinnedHeaderItemDecoration();
        planTimesRecyclerView.addItemDecoration(headerDecoration);

        adapter = new PlanTimesRecyclerAdapter(getActivity(), planTimes, is24HourTimeFormat,
                dateFormatIndex, timeZone, null,
                null, null, null);
        planTimesRecyclerView.setAdapter(adapter);

        // Loaders start last, after the adapter and decoration are ready, because their callbacks
        // use both.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
        LoaderManager.getInstance(this).initLoader(PLAN_TIMES_LOADER_ID, null, planTimesLoaderCallbacks);
    }


    private void refreshPlanTimes() {
        // Does not reload here; handling is left to whatever receives the event on the scoped bus.
        getScopedBus().post(new RefreshScheduledPlanTimesEvent());
    }
}
