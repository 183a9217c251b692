/*
 * Lets the user set where a plan item sits relative to the service (before, during or after) and
 * which of the plan's service times it applies to. The starting position index and PlanItemTime
 * records come from the arguments Bundle built by newInstance and read in onCreate, and saved
 * state overrides them in onViewCreated when the fragment is recreated. A loader fills planTimes
 * with the plan's service times and marks each included from its matching record; checking or
 * unchecking a row then adds, edits or removes records in planItemTimes. Choosing the done menu
 * item posts both values on the scoped bus as a DoneEditingPlanItemPositionAndTimesEvent.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.PlanDataSelectableTimesRecyclerAdapter;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.DoneEditingPlanItemPositionAndTimesEvent;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class PlanItemPositionAndTimesFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.plan_item_service_position_radio_group)
    protected RadioGroup planItemPositionRadioGroup;

    @BindView(R.id.plan_item_times_recycler_view)
    protected RecyclerView planItemTimesRecyclerView;

    private int planId;
    private int planItemId;

    /**
     * Holds 0 for pre-service, 1 for during service and 2 for post-service, the same mapping used
     * by restorePositionRadio and positionChangeListener.
     */
    private int servicePositionIndex;

    /**
     * The same list object is passed to timesAdapter and is only refilled in place, never
     * reassigned, before the adapter is notified.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();
    /**
     * The item's per-time records; the toggle listener mutates them and the done event posts this
     * same list object.
     */
    private ArrayList<PlanItemTime> planItemTimes;

    protected OrganizationDataHelper organizationDataHelper;
    protected PlanTimesDataHelper planTimesDataHelper;

    private PlanDataSelectableTimesRecyclerAdapter timesAdapter;

    public static final  String FRAGMENT_TAG = PlanItemPositionAndTimesFragment.class.getSimpleName();

    /**
     * Both helpers come from factory singletons at construction, so they are ready before any
     * lifecycle callback runs.
     */
    public PlanItemPositionAndTimesFragment() {
        this.organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        this.planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
    }

    private void postDoneEditingEvent() {
        getScopedBus().post(new DoneEditingPlanItemPositionAndTimesEvent(servicePositionIndex, planItemTimes));
    }

    /**
     * Linear search by time id that returns the first matching record, or null when the time has
     * no record yet.
     */
    private PlanItemTime findPlanItemTime(int planTimeId) {
        PlanItemTime planItemTime = null;
        for (PlanItemTime time : planItemTimes) {
            if (time.getTimeId() == planTimeId) {
                planItemTime = time;
                break;
            }
        }
        return planItemTime;
    }

    /**
     * The Bundle keys here must match the ones read back in onCreate.
     */
    public static PlanItemPositionAndTimesFragment newInstance(int planId, int planItemId, int positionServiceIndex,
                                        ArrayList<PlanItemTime> originalPlanItemTimes) {
        PlanItemPositionAndTimesFragment fragment = new PlanItemPositionAndTimesFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putInt("plan_item_service_position_index", positionServiceIndex);
        args.putParcelableArrayList("plan_item_times", originalPlanItemTimes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any index other than 0, 1 or 2 leaves the group's checked state unchanged.
     */
    private void restorePositionRadio() {
        if (servicePositionIndex == 0) {
            planItemPositionRadioGroup.check(R.id.pre_service_radio_button);
        } else if (1 == servicePositionIndex) {
            planItemPositionRadioGroup.check(R.id.during_service_radio_button);
        } else if (2 == servicePositionIndex) {
            planItemPositionRadioGroup.check(R.id.post_service_radio_button);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the fragment has to be created through
        // newInstance.
        planId = getArguments().getInt("plan_id");
        planItemId = getArguments().getInt("plan_item_id");
        servicePositionIndex = getArguments().getInt("plan_item_service_position_index");
        planItemTimes = getArguments().getParcelableArrayList("plan_item_times");
        // Without this call onCreateOptionsMenu is not invoked and the done item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.plan_item_position_and_times, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.plan_item_position_and_times,
                container, false);
        // Fills the two @BindView fields through the generated binding class, which onViewCreated
        // needs before it touches them.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item posts the edits and consumes the click; any other item falls through to
        // the superclass.
        if (item.getItemId() == R.id.done) {
            postDoneEditingEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // actionBarController is inherited and may be null, in which case the title is left as it
        // is.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.plan_item_position_and_times_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the edited state so that recreation restores the user's changes rather than the
        // original arguments.
        outState.putParcelableArrayList("saved_plan_item_times", planItemTimes);
        outState.putInt("saved_plan_item_service_position_index", servicePositionIndex);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation these saved values replace the argument values that onCreate has just
        // read.
        if (savedInstanceState != null) {
            servicePositionIndex = savedInstanceState.getInt("saved_plan_item_service_position_index");
            planItemTimes = savedInstanceState.getParcelableArrayList("saved_plan_item_times");
        }

        boolean isTwentyFourHour = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateOrderPreference = organizationDataHelper.getOrganizationDateFormat(getActivity());
        String organizationTimeZoneId = organizationDataHelper.getOrganizationTimeZone(getActivity());

        // The radio is checked before the listener is attached, so the restore does not go through
        // positionChangeListener.
        restorePositionRadio();
        planItemPositionRadioGroup.setOnCheckedChangeListener(positionChangeListener);

        // The adapter receives the organization's 24-hour flag, date order and time zone along
        // with the shared planTimes list.
        timesAdapter = new PlanDataSelectableTimesRecyclerAdapter(
                getActivity(),
                planTimes,
                isTwentyFourHour,
                dateOrderPreference,
                organizationTimeZoneId,
                timeToggleListener);
        planItemTimesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        planItemTimesRecyclerView.setAdapter(timesAdapter);
        planItemTimesRecyclerView.setNestedScrollingEnabled(false);
        // Loader id 1; initLoader reuses an existing loader with this id instead of starting a new
        // one.
        LoaderManager.getInstance(this).initLoader(1, null, timesLoaderCallbacks);
    }

    private final RadioGroup.OnCheckedChangeListener positionChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An unknown button id leaves servicePositionIndex as it was.
            switch (checkedId) {
                case R.id.pre_service_radio_button :
                    servicePositionIndex = 0;
                    break;
                case R.id.during_service_radio_button :
                    servicePositionIndex = 1;
                    break;
                case R.id.post_service_radio_button :
                    servicePositionIndex = 2;
                    break;
                default :
                    break;
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener timeToggleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The row position is read from the button's tag and used to index planTimes.
            final int position = (Integer) buttonView.getTag();
            PlanTime pt = planTimes.get(position);

            PlanItemTime planItemTime = findPlanItemTime(pt.getId());

            // Traced for a time with id 7: unchecking it with no record adds one with timeId 7 and
            // exclude true. Unchecking it when a record exists sets that record's exclude to true.
            // Checking it with no record adds one with exclude false. Checking it when a record
            // exists removes the record if its id is -1, and otherwise sets exclude to false. A
            // time never gets a second record here, because a new record is only added when
            // findPlanItemTime returns null.
            if (isChecked) {
                if (planItemTime != null) {
                    if (planItemTime.getId() == -1) {
                        // unsaved entry created locally; removing it leaves the time as if untouched
                        planItemTimes.remove(planItemTime);
                    } else {
                        // existing entry; include the time again
                        planItemTime.setExclude(false);
                    }
                } else {
                    PlanItemTime newItemTime = PlanItemTime.newPlanItemTime();
                    newItemTime.setPlanId(planId);
                    newItemTime.setPlanItemId(planItemId);
                    newItemTime.setTimeId(pt.getId());
                    newItemTime.setExclude(false);
                    planItemTimes.add(newItemTime);
                }
            } else {
                if (planItemTime != null) {
                    planItemTime.setExclude(true);
                } else {
                    PlanItemTime newItemTime = PlanItemTime.newPlanItemTime();
                    newItemTime.setPlanId(planId);
                    newItemTime.setPlanItemId(planItemId);
                    newItemTime.setTimeId(pt.getId());
                    newItemTime.setExclude(true);
                    planItemTimes.add(newItemTime);
                }
            }

            // Keeps the loaded PlanTime in step with the checkbox, so the row redrawn by
            // notifyItemChanged shows the new state.
            pt.setIncluded(isChecked);
            timesAdapter.notifyItemChanged((Integer) buttonView.getTag());
            AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Plan Item Time Exclusion Changed");
        }
    };

    private final LoaderManager.LoaderCallbacks<List<PlanTime>> timesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PlanTime>>() {

        @Override
        public void onLoadFinished(Loader<List<PlanTime>> loader, List<PlanTime> data) {
            // Clearing first stops a repeated delivery from duplicating rows; null data leaves the
            // list empty.
            planTimes.clear();
            if (data != null) {
                planTimes.addAll(data);
                // mark each plan time as being excluded or not based on state of plan item times
                for (PlanTime pt : planTimes) {
                    for (PlanItemTime it : planItemTimes) {
                        if (it.getTimeId() == pt.getId()) {
                            pt.setIncluded(!it.isExclude());
                            break;
                        }
                    }
                }
            }
            // Runs even when data is null, so the emptied list is shown.
            timesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<PlanTime>> loader) {
            // NO-OP
        }

        @Override
        public Loader<List<PlanTime>> onCreateLoader(int id, Bundle args) {
            // load the plan's service times
            return planTimesDataHelper.fetchPlanTimesInRange(planId, "service",
                    null,
                    getActivity());
        }
    };
}
