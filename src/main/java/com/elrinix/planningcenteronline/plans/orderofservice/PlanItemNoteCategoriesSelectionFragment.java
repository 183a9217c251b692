/*
 * Dialog for choosing which plan item note categories are shown, up to a given limit. newInstance
 * packs the service type id, the categories shown now and the limit. On first creation onCreate
 * requests the categories from the API and starts a loader; after recreation it restores the list
 * saved in onSaveInstanceState. One list holds every category with an excluded flag: loaded
 * categories start excluded unless their id matches a currently shown one, and taps flip the flag
 * within the limit. Each accepted tap posts a PlanItemNoteCategoriesSelectionDoneEvent with the
 * included categories at once, so the positive button only dismisses.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanItemNoteCategoriesDataHelper;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.analytics.EventLogCustomAttribute;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.events.PlanItemNoteCategoriesSelectionDoneEvent;

import java.util.ArrayList;
import java.util.List;

public class PlanItemNoteCategoriesSelectionFragment extends PlanningCenterOnlineBaseDialogFragment
        implements AdapterView.OnItemClickListener {

    @BindView(android.R.id.list)
    protected ListView planItemNoteCategoriesListView;
    private PlanItemNoteCategoriesSelectionListAdapter adapter;
    /**
     * Holds every loaded category, not only chosen ones; isExcluded marks the unchecked ones. The
     * adapter is built over this same list, so it is changed in place with clear and addAll and
     * never replaced.
     */
    private final ArrayList<PlanItemNoteCategory> selectedCategories = new ArrayList<>();
    private int serviceTypeId;

    /**
     * The categories shown before the dialog opened; onLoadFinished matches against them by id.
     */
    private List<PlanItemNoteCategory> currentCategories;

    public static final String TAG = PlanItemNoteCategoriesSelectionFragment.class.getSimpleName();

    protected PlanItemNoteCategoriesDataHelper dataHelper = OrganizationDataHelperFactory.getInstance().getPlanItemNoteCategoriesDataHelper();
    protected ApiServiceHelper apiHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Maximum number of non-excluded categories; a limit of 0 rejects every attempt to check one.
     */
    private int selectionLimit;

    /**
     * Filled with the limit in onCreate, e.g. 3 gives "Choose up to 3 categories".
     */
    private static String titleFormat = "Choose up to %d categories";

    private String title;

    private final LoaderManager.LoaderCallbacks<List<PlanItemNoteCategory>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanItemNoteCategory>>() {
                @Override
                public Loader<List<PlanItemNoteCategory>> onCreateLoader(int id, Bundle args) {
                    return dataHelper.createPlanItemNoteCategoriesLoader(serviceTypeId,
                            getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<PlanItemNoteCategory>> loader, List<PlanItemNoteCategory> values) {
                    // Clearing first keeps a repeated load from adding duplicate rows.
                    selectedCategories.clear();
                    if (values != null) {
                        selectedCategories.addAll(values);
                    }
                    // Each category is marked excluded, then included again on the first id match:
                    // loaded ids 1, 2, 3 with current categories [2] leave 1 and 3 excluded and 2
                    // included.
                    for (PlanItemNoteCategory category : selectedCategories) {
                        category.setExcluded(true);
                        for (PlanItemNoteCategory currentCategory : currentCategories) {
                            if (currentCategory.getId() == category.getId()) {
                                category.setExcluded(false);
                                break;
                            }
                        }
                    }
                    // Needed because the list was changed directly under the adapter.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<PlanItemNoteCategory>> loader) {
                    //no-op
                }
            };

    static PlanItemNoteCategoriesSelectionFragment newInstance(int serviceTypeId,
                                                               ArrayList<PlanItemNoteCategory> currentCategoriesToDisplay,
                                                               int selectionLimit) {
        PlanItemNoteCategoriesSelectionFragment frag = new PlanItemNoteCategoriesSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        // putParcelableArrayList takes an ArrayList, which is why the parameter is an ArrayList.
        args.putParcelableArrayList("current_plan_item_note_categories_to_display",
                currentCategoriesToDisplay);
        args.putInt("selection_limit", selectionLimit);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.plan_item_note_categories_selection, null);
        ButterKnife.bind(this, view);
        // resource and textViewResourceId are 0 because getView inflates its own layout.
        adapter = new PlanItemNoteCategoriesSelectionListAdapter(getActivity(),
                0, 0, selectedCategories);
        planItemNoteCategoriesListView.setAdapter(adapter);
        planItemNoteCategoriesListView.setOnItemClickListener(this);
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.plan_item_note_categories_selection_positive_label,
                        (dialog, which) -> {
                            onPositiveClicked(dialog, which);
                        })
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceTypeId = getArguments().getInt("service_type_id");
        currentCategories = getArguments().getParcelableArrayList("current_plan_item_note_categories_to_display");
        selectionLimit = getArguments().getInt("selection_limit");
        // Built here because onCreate runs before onCreateDialog, which uses the title.
        title = String.format(titleFormat, selectionLimit);

        // The API request is made only when the fragment is first created.
        if (savedInstanceState == null) {
            apiHelper.loadPlanItemNoteCategories(getActivity(), serviceTypeId, true);
        }
        // On first creation the loader fills the list; after recreation initLoader is not called,
        // and the saved list, with the user's changes, is used instead.
        if (savedInstanceState == null) {
            LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
        } else {
            ArrayList<PlanItemNoteCategory> cachedCategories = savedInstanceState.getParcelableArrayList("saved_plan_item_note_categories");
            selectedCategories.addAll(cachedCategories);
        }
    }

    /**
     * Selections were already posted on each tap, so confirming only closes the dialog.
     */
    private void onPositiveClicked(DialogInterface dialog,
                                   int whichButton) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlanItemNoteCategory category = adapter.getItem(position);
        // Only checking a category is limited; unchecking is always allowed.
        if (category.isExcluded()) {
            // Counts the included categories: with a limit of 3 and 3 already checked, tapping a
            // fourth shows the toast and changes nothing.
            int selectedCount = 0;
            for (PlanItemNoteCategory currentCategory : selectedCategories) {
                if (!currentCategory.isExcluded()) {
                    selectedCount++;
                }
            }
            if (selectedCount >= selectionLimit) {
                Toast toast = Toast.makeText(getActivity(),
                        R.string.order_of_service_max_plan_item_categories_selected_text,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The flag is set, the rows redrawn, and the new selection posted, in that order.
                category.setExcluded(false);
                adapter.notifyDataSetChanged();
                postSelectionDone();
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
                        "Order of Service Column Categories",
                        new EventLogCustomAttribute("Selected Categories", category.getName()));
            }
        } else {
            category.setExcluded(true);
            adapter.notifyDataSetChanged();
            postSelectionDone();
            AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
                    "Order of Service Column Categories",
                    new EventLogCustomAttribute("Selected Categories", category.getName()));
        }
    }

    /**
     * Posts a fresh list of only the included categories, in loaded order, so receivers never get
     * the list the adapter still uses.
     */
    private void postSelectionDone() {
        List<PlanItemNoteCategory> selectedCategoriesCopy = new ArrayList<>();
        for (PlanItemNoteCategory category : selectedCategories) {
            if (!category.isExcluded()) {
                selectedCategoriesCopy.add(category);
            }
        }
        getScopedBus().post(new PlanItemNoteCategoriesSelectionDoneEvent(selectedCategoriesCopy));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves every category, checked or not, so onCreate can rebuild the whole list after
        // recreation.
        outState.putParcelableArrayList("saved_plan_item_note_categories", selectedCategories);
    }
}
