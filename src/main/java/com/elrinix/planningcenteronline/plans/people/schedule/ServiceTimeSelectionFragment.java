/*
 * Lists the plan's service times from a cursor loader and posts a ServiceTimeSelectedEvent on the
 * scoped bus when one is tapped. The event carries the values given to newInstance plus the chosen
 * PlanTime. Arguments are read in onCreate, and the adapter is built with no cursor in
 * onViewCreated, then filled by the loader using the organization's time, date format and time
 * zone settings. Only loader id 0 is used, and it is restarted if it delivers a cursor that is
 * already closed.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.database.Cursor;
import android.os.Bundle;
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
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.people.events.ServiceTimeSelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class ServiceTimeSelectionFragment extends PlanningCenterOnlineBaseListFragment implements AdapterView.OnItemClickListener {

    public static final String FRAGMENT_TAG = ServiceTimeSelectionFragment.class.getName();

    @BindView(android.R.id.list)
    protected ListView timeListView;

    private ServiceTimesListAdapter timesAdapter;

    private int serviceTypeId;
    private int planId;
    private int categoryId;
    private String categoryName;
    private boolean isMultiDay;

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();

    /**
     * All values go through the arguments bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static ServiceTimeSelectionFragment newInstance(
            int serviceTypeId,
            int planId,
            int categoryId,
            String categoryName,
            boolean isMultiDay) {
        ServiceTimeSelectionFragment serviceTimeFragment = new ServiceTimeSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("category_id", categoryId);
        args.putString("category_name", categoryName);
        args.putBoolean("is_multi_day", isMultiDay);
        serviceTimeFragment.setArguments(args);
        return serviceTimeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        categoryId = getArguments().getInt("category_id");
        categoryName = getArguments().getString("category_name");
        isMultiDay = getArguments().getBoolean("is_multi_day");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.service_time_selection, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The cast relies on the cursor-based adapter returning the cursor moved to the tapped
        // row, which readPlanTime turns into a PlanTime.
        Cursor cursor = (Cursor) timesAdapter.getItem(position);
        PlanTime time = planTimesDataHelper.readPlanTime(cursor);

        // The fragment does not navigate by itself; SchedulePeopleActivity receives this event and
        // shows the position screen.
        getScopedBus().post(new ServiceTimeSelectedEvent(
                serviceTypeId,
                planId,
                categoryId,
                categoryName,
                time,
                isMultiDay
        ));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so that coming back from the position screen restores this screen's
        // title.
        ActionBarController controller = actionBarController;
        if (controller != null) {
            controller.setTitleResource(R.string.plan_people_select_service_time_title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        boolean is24HourTime = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateFormatId = organizationDataHelper.getOrganizationDateFormat(getActivity());
        String timeZoneId = organizationDataHelper.getOrganizationTimeZone(getActivity());

        // Created before initLoader so onLoadFinished finds a non-null adapter; starting with no
        // cursor shows an empty list until data arrives.
        timesAdapter =
                new ServiceTimesListAdapter(
                        getActivity(),
                        null,
                        0,
                        planTimesDataHelper,
                        is24HourTime,
                        dateFormatId,
                        timeZoneId,
                        isMultiDay);
        timeListView.setAdapter(timesAdapter);
        timeListView.setOnItemClickListener(this);
        LoaderManager.getInstance(this).initLoader(0, null, timesLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> timesLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            List<String> includes = new ArrayList<>();
            // Asks for each time's related service along with it.
            includes.add("service");
            return planTimesDataHelper.fetchPlanTimesCursor(planId, includes, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (timesAdapter != null && data != null) {
                // A closed cursor cannot be shown, so the load is restarted instead of swapping it
                // in.
                if (data.isClosed()) {
                    LoaderManager.getInstance(ServiceTimeSelectionFragment.this).restartLoader(0, null, timesLoaderCallbacks);
                } else {
                    // An empty result swaps in null, so the adapter holds no zero-row cursor.
                    if (data.getCount() > 0) {
                        timesAdapter.swapCursor(data);
                    } else {
                        timesAdapter.swapCursor(null);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Releases the adapter's cursor when the loader's data is no longer valid.
            timesAdapter.swapCursor(null);
        }
    };
}
