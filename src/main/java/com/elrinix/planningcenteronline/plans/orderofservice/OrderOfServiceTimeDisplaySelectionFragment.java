/*
 * Dialog for choosing what the order of service displays: a fixed "Length in Mins" row or one of
 * the plan's service times. newInstance packs the plan id, the current selection and the date and
 * time formatting options into arguments. onCreate unpacks them and starts a cursor loader, and
 * onCreateDialog builds the list whose adapter then receives the loader's cursor. A tap posts a
 * TimeDisplaySelectedEvent with the chosen time id, -1 for the header row, logs an analytics event
 * and dismisses.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.analytics.EventLogCustomAttribute;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.events.TimeDisplaySelectedEvent;

public class OrderOfServiceTimeDisplaySelectionFragment extends PlanningCenterOnlineBaseDialogFragment
        implements AdapterView.OnItemClickListener {

    @BindView(android.R.id.list)
    protected ListView timesListView;
    /**
     * Used both to build the loader and to read a PlanTime from a cursor row, here and in the
     * adapter.
     */
    protected PlanTimesDataHelper dataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();

    private int planId;
    /**
     * -1 stands for the "Length in Mins" header row; any other value is a plan time id, which
     * decides where the check mark shows.
     */
    private int selectedTimeId;
    private boolean is24HourFormat;
    private int dateFormat;
    private String timeZone;
    private View headerView;

    private OrderOfServiceTimeDisplaySelectionListAdapter listAdapter;

    public static final String TAG = OrderOfServiceTimeDisplaySelectionFragment.class.getName();

    /**
     * planId is read when onCreateLoader runs, which is after onCreate has set it from the
     * arguments.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The query is made for planId with the literal "service".
                    return dataHelper.fetchPlanTimesCursorAsync(planId,
                            "service",
                            getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor values) {
                    // swapCursor does not close the previous cursor; the loader that produced it
                    // remains in charge of it.
                    listAdapter.swapCursor(values);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // Dropping the cursor here stops the adapter from reading one the loader is
                    // about to release.
                    listAdapter.swapCursor(null);
                }
            };

    /**
     * Values travel in the arguments Bundle so they outlive recreation of the fragment; onCreate
     * reads them back under the same keys.
     */
    static OrderOfServiceTimeDisplaySelectionFragment newInstance(int planId,
                                                                  int selectedTimeId,
                                                                  boolean is24HourFormat, int dateFormat,
                                                                  String timeZone) {
        OrderOfServiceTimeDisplaySelectionFragment frag = new OrderOfServiceTimeDisplaySelectionFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("selected_service_time_id", selectedTimeId);
        args.putBoolean("is_24_hour_format", is24HourFormat);
        args.putInt("date_format", dateFormat);
        args.putString("time_zone", timeZone);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.order_of_service_time_display_selection, null);
        // Fills timesListView from this inflated view, so it must run before the list is used
        // below.
        ButterKnife.bind(this, view);

        // The header reuses the row layout so it lines up with the time rows; it is inflated
        // without a parent, so list layout params are set by hand.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.order_of_service_time_display_selection_list_row, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        TextView headerText = (TextView) headerView.findViewById(R.id.time);
        headerText.setText("Length in Mins");
        // selectedTimeId is already set because onCreate runs before the dialog is built; for
        // example -1 shows the header's check mark and any other id hides it.
        if (selectedTimeId == -1) {
            headerView.findViewById(R.id.selected_check_box).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.selected_check_box).setVisibility(View.GONE);
        }
        // Starts with no cursor and flags 0, so no content observer is registered; rows appear
        // once onLoadFinished swaps a cursor in.
        listAdapter = new OrderOfServiceTimeDisplaySelectionListAdapter(getActivity(), null, 0, selectedTimeId, is24HourFormat, dateFormat, timeZone, dataHelper);

        // Passing true makes the header selectable, so taps on it reach onItemClick as position 0.
        timesListView.addHeaderView(headerView, null, true);
        timesListView.setAdapter(listAdapter);
        timesListView.setOnItemClickListener(this);
        // Only a cancel button is offered; a choice is made by tapping a row.
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Display")
                .setView(view)
                .setNegativeButton(R.string.plan_order_of_service_time_display_selection_cancel_label,
                        (dialog, which) -> {
                            onCancelClicked(dialog, which);
                        })
                .create();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        planId = getArguments().getInt("plan_id");
        selectedTimeId = getArguments().getInt("selected_service_time_id");
        is24HourFormat = getArguments().getBoolean("is_24_hour_format");
        dateFormat = getArguments().getInt("date_format");
        timeZone = getArguments().getString("time_zone");
        // initLoader with id 0 reuses an existing loader of that id rather than starting a second
        // query.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    private void onCancelClicked(DialogInterface dialog,
                                 int whichButton) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int timeId;
        // Position 0 is the header added in onCreateDialog.
        if (position == 0) {
            timeId = -1;
        } else {
            // List positions count the header, so subtracting the header count gives the cursor
            // row: tapping position 3 reads row 2. getItem leaves the cursor on that row for
            // readPlanTime.
            Cursor cursor = (Cursor) listAdapter.getItem((position - timesListView.getHeaderViewsCount()));
            PlanTime time = dataHelper.readPlanTime(cursor);
            timeId = time.getId();
        }
        // The same id goes to bus listeners and to the analytics attribute before the dialog
        // closes.
        getScopedBus().post(new TimeDisplaySelectedEvent(timeId));
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
                "Order of Service Length",
                new EventLogCustomAttribute("Selected Length", timeId));
        dismiss();
    }
}
