/*
 * Dialog that lists plan times and lets the user pick one for attendance. newInstance packs its
 * inputs into the argument bundle, and onCreate reads them back. onCreate then asks one of two
 * view models scoped to the parent fragment to load the times, choosing by
 * takingAttendanceGlobally, and each loaded list is copied into planTimes. onCreateDialog inflates
 * the layout and binds the list view, and onCreateView attaches an adapter over planTimes. A tap
 * hands the chosen PlanTime to the activity view model or to the category positions view model,
 * and then the dialog closes.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AttendancePlanTimeSelectionFragment
        extends PlanningCenterOnlineBaseDialogFragment
        implements AdapterView.OnItemClickListener {

    public static final String TAG = AttendancePlanTimeSelectionFragment.class.getName();
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String PLAN_ID = "plan_id";
    private static final String FILTER_SERVICE_TIMES = "filter_service_times";
    private static final String FILTERED_SERVICE_TIME_ID = "filtered_service_time_id";
    private static final String TAKING_ATTENDANCE_GLOBALLY = "taking_attendance_globally";
    private static final String SELECTED_PLAN_TIME = "selected_plan_time";

    @BindView(android.R.id.list)
    protected ListView planTimesListView;

    /**
     * The adapter keeps this same list object, so updates must change its contents in place rather
     * than assign a new list.
     */
    private ArrayList<PlanTime> planTimes = new ArrayList<>();
    private AttendancePlanTimeSelectionListAdapter listAdapter;

    /**
     * Supplies the organization's clock style, date format and time zone, which onCreateView
     * passes to the adapter.
     */
    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    /**
     * Passed to the chosen view model's loadAttendanceTimes in onCreate as the source of plan
     * times.
     */
    private final PlanTimesDataHelper planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();

    private PlanningCenterOnlineViewModel planningCenterOnlineViewModel;
    /**
     * Only one of these two is set: parentViewModel when takingAttendanceGlobally is true, and
     * categoryPositionsViewModel otherwise, so the other stays null.
     */
    private PlanPeopleParentViewModel parentViewModel;
    private PlanPeopleCategoryPositionsViewModel categoryPositionsViewModel;

    private int planId;
    private boolean filterServiceTimes;
    private int filteredServiceTimeId;
    private boolean takingAttendanceGlobally;
    private PlanTime selectedPlanTime;


    /**
     * Handler for the neutral button; it closes the dialog without making any selection.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * Every input goes into the arguments bundle rather than into fields, so the values are there
     * again when the fragment is recreated and onCreate reads them. selectedPlanTime travels as a
     * Parcelable and may be null, in which case no row shows its check mark.
     */
    static AttendancePlanTimeSelectionFragment newInstance(int planId,
                                                           boolean filterServiceTimes,
                                                           int filteredServiceTimeId,
                                                           boolean takingAttendanceGlobally,
                                                           PlanTime selectedPlanTime) {
        AttendancePlanTimeSelectionFragment fragment = new AttendancePlanTimeSelectionFragment();
        Bundle args = new Bundle();
        args.putInt(PLAN_ID, planId);
        args.putBoolean(FILTER_SERVICE_TIMES, filterServiceTimes);
        args.putInt(FILTERED_SERVICE_TIME_ID, filteredServiceTimeId);
        args.putBoolean(TAKING_ATTENDANCE_GLOBALLY, takingAttendanceGlobally);
        args.putParcelable(SELECTED_PLAN_TIME, selectedPlanTime);

        fragment.setArguments(args);
        return fragment;
    }

    private void updatePlanTimes(List<PlanTime> times) {
        // Clearing and then refilling keeps the adapter's backing list object, and a null result
        // leaves the list empty. This relies on listAdapter, which is created in onCreateView.
        planTimes.clear();
        if (times != null) {
            planTimes.addAll(times);
        }
        // Without this call the ListView would keep drawing the old rows.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because the view is handed to the dialog builder rather than added to
        // a container.
        View root = getActivity().getLayoutInflater().inflate(R.layout.attendance_plan_time_selection, null);
        // Binding here sets planTimesListView, which onCreateView needs when it attaches the
        // adapter.
        ButterKnife.bind(this, root);
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_people_time_selection_dialog_title)
                .setView(root)
                .setNeutralButton(R.string.plan_people_time_selection_cancel_label, (dialogInterface, i) -> onCancelClicked(dialogInterface, i))
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to hold the bundle from newInstance; a fragment created without
        // arguments would fail here with a null pointer.
        planId = getArguments().getInt(PLAN_ID);
        filterServiceTimes = getArguments().getBoolean(FILTER_SERVICE_TIMES);
        filteredServiceTimeId = getArguments().getInt(FILTERED_SERVICE_TIME_ID);
        takingAttendanceGlobally = getArguments().getBoolean(TAKING_ATTENDANCE_GLOBALLY);
        selectedPlanTime = getArguments().getParcelable(SELECTED_PLAN_TIME);

        // In the global case the chosen time goes to this activity-scoped view model, so the
        // choice outlives the dialog.
        planningCenterOnlineViewModel = new ViewModelProvider(getActivity()).get(PlanningCenterOnlineViewModel.class);
        // Both branches pass the same arguments and header strings and differ only in which
        // parent-fragment view model loads the times and later receives the selection.
        // getParentFragment means this dialog must be shown as a child of another fragment.
        if (takingAttendanceGlobally) {
            parentViewModel = new ViewModelProvider(getParentFragment()).get(PlanPeopleParentViewModel.class);
            parentViewModel.loadAttendanceTimes(
                    planId,
                    filterServiceTimes,
                    filteredServiceTimeId,
                    getString(R.string.plan_person_service_times_header_text),
                    getString(R.string.plan_person_rehearsal_times_header_text),
                    getString(R.string.plan_person_other_times_header_text),
                    planTimesDataHelper
            ).observe(this, times -> updatePlanTimes(times));
        } else {
            // This branch sets categoryPositionsViewModel, which onItemClick relies on when
            // takingAttendanceGlobally is false.
            categoryPositionsViewModel = new ViewModelProvider(getParentFragment()).get(PlanPeopleCategoryPositionsViewModel.class);
            categoryPositionsViewModel.loadAttendanceTimes(
                    planId,
                    filterServiceTimes,
                    filteredServiceTimeId,
                    getString(R.string.plan_person_service_times_header_text),
                    getString(R.string.plan_person_rehearsal_times_header_text),
                    getString(R.string.plan_person_other_times_header_text),
                    planTimesDataHelper
            ).observe(this, times -> updatePlanTimes(times));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These organization settings control how the adapter formats times that have no name.
        boolean is24HourTime = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateFormat = organizationDataHelper.getOrganizationDateFormat(getActivity());
        String timeZoneName = organizationDataHelper.getOrganizationTimeZone(getActivity());
        listAdapter = new AttendancePlanTimeSelectionListAdapter(
                requireActivity(),
                R.layout.attendance_dialog_plan_time_selection_list_row,
                0,
                planTimes,
                is24HourTime,
                dateFormat,
                timeZoneName,
                selectedPlanTime);
        planTimesListView.setAdapter(listAdapter);
        planTimesListView.setOnItemClickListener(this);

        // Returns the base class's view; the visible content comes from the dialog built in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes planTimes because the adapter shows that list in order; the adapter disables
        // rows with id -1, so they do not reach this method.
        if (takingAttendanceGlobally) {
            planningCenterOnlineViewModel.setPlanTime(planTimes.get(i));
        } else {
            categoryPositionsViewModel.setSelectedTime(planTimes.get(i));
        }
        // Dismissing right after storing the choice means each dialog records at most one choice.
        dismiss();
    }
}
