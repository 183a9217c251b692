package com.elrinix.planningcenteronline.plans.times;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.RegularServiceTimesDataHelper;
import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.times.events.CategoryRegularServiceTimeSelectedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.loader.content.Loader;

/**
 * Dialog that lists one category's regular service times and lets the user toggle which ones are
 * selected. onCreate reads the category id, the service type id and the currently included time
 * ids from the arguments, then starts a loader. When the loader finishes, its results fill the
 * shared list that the adapter shows. Tapping a row flips that time's checked flag. Confirming
 * posts a CategoryRegularServiceTimeSelectedEvent with the checked ids and whether they differ
 * from the original set; the neutral button just dismisses.
 */
public class PlanTimeCategoryRegularServiceTimesSelectionFragment extends PlanningCenterOnlineBaseDialogFragment
        implements AdapterView.OnItemClickListener {

    public static final String TAG = PlanTimeCategoryRegularServiceTimesSelectionFragment.class.getName();

    @BindView(android.R.id.list)
    protected ListView categoryRemindersListView;

    private int categoryId;
    private String categoryName;
    private int serviceTypeId;
    private List<Integer> includedServiceTimeIds;

    private PlanTimeCategoryRegularServiceTimesSelectionListAdapter listAdapter;

    /**
     * The adapter is given this same list, so the loader refilling it and toggles changing its
     * items in place both appear after notifyDataSetChanged.
     */
    private final List<RegularServiceTime> regularServiceTimes = new ArrayList<>();

    protected RegularServiceTimesDataHelper dataHelper = OrganizationDataHelperFactory.getInstance().getRegularServiceTimesDataHelper();

    private final LoaderManager.LoaderCallbacks<List<RegularServiceTime>> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<List<RegularServiceTime>>() {
        @Override
        public void onLoadFinished(Loader<List<RegularServiceTime>> loader, List<RegularServiceTime> data) {
            // A null or empty result leaves the current list as it is instead of clearing it.
            if (data != null && data.size() > 0) {
                regularServiceTimes.clear();
                regularServiceTimes.addAll(data);
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<RegularServiceTime>> loader) {
        }

        @Override
        public Loader<List<RegularServiceTime>> onCreateLoader(int id, Bundle args) {
            // The query uses serviceTypeId and includedServiceTimeIds, so both must be read from
            // the arguments before initLoader runs.
            return dataHelper.getRegularServiceTimesByIdsAsync(serviceTypeId, includedServiceTimeIds, getActivity());
        }
    };

    private void submitSelection() {
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (RegularServiceTime time : regularServiceTimes) {
            if (time.isChecked()) {
                selectedIds.add(time.getId());
            }
        }
        // Both lists are sorted so that equals compares membership rather than order. For example,
        // included [7, 4] with checked [4, 7] counts as unchanged, while checked [4] counts as
        // changed. Sorting reorders includedServiceTimeIds itself.
        Collections.sort(includedServiceTimeIds);
        Collections.sort(selectedIds);
        getScopedBus().post(new CategoryRegularServiceTimeSelectedEvent(categoryId, selectedIds, !includedServiceTimeIds.equals(selectedIds)));
    }

    private void toggleRegularServiceTime(int position) {
        if (regularServiceTimes != null) {
            RegularServiceTime regularServiceTime = regularServiceTimes.get(position);
            regularServiceTime.setChecked(!regularServiceTime.isChecked());
            listAdapter.notifyDataSetChanged();
        }
    }

    private void cancelDialog(DialogInterface dialog, int id) {
        dismiss();
    }

    /**
     * Only the positive button submits the selection; the neutral button dismisses without
     * posting.
     */
    private void confirmSelection(DialogInterface dialog, int id) {
        submitSelection();
        dismiss();
    }

    /**
     * The included ids are stored as an Integer ArrayList in the arguments. They seed both the
     * loader query and the changed check in submitSelection.
     */
    static PlanTimeCategoryRegularServiceTimesSelectionFragment newInstance(int categoryId, String categoryName, int serviceTypeId, ArrayList<Integer> includedServiceTimeIds) {
        PlanTimeCategoryRegularServiceTimesSelectionFragment fragment = new PlanTimeCategoryRegularServiceTimesSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        args.putString("category_name", categoryName);
        args.putInt("service_type_id", serviceTypeId);
        args.putIntegerArrayList("included_regular_service_times", includedServiceTimeIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.plan_time_regular_service_time_selection, null);
        ButterKnife.bind(this, dialogView);

        // The adapter wraps regularServiceTimes directly rather than a copy.
        listAdapter = new PlanTimeCategoryRegularServiceTimesSelectionListAdapter(getActivity(), 0, 0, regularServiceTimes);
        categoryRemindersListView.setAdapter(listAdapter);
        categoryRemindersListView.setOnItemClickListener(this);

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(categoryName)
                .setView(dialogView)
                .setNeutralButton(R.string.plan_time_regular_service_time_cancel_label, (dialogInterface, i) -> cancelDialog(dialogInterface, i))
                .setPositiveButton(R.string.plan_time_regular_service_time_positive_label, (dialogInterface, i) -> confirmSelection(dialogInterface, i))
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getInt("category_id");
        categoryName = getArguments().getString("category_name");
        serviceTypeId = getArguments().getInt("service_type_id");
        includedServiceTimeIds = getArguments().getIntegerArrayList("included_regular_service_times");

        // Starts loader id 0 with no arguments; the callbacks rely on the fields set just above.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toggleRegularServiceTime(position);
    }
}
