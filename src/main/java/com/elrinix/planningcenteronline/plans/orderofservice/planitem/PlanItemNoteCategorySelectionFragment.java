/*
 * Shows a dialog listing the plan item note categories of one service type; tapping a category
 * posts PlanItemNoteCategorySelectedEvent with its id and name on the scoped bus and closes the
 * dialog. onCreate reads the service type id from the arguments, asks the API helper for fresh
 * categories on first creation only and starts loader 0 from the data helper. Loader results
 * replace the contents of one list that the adapter holds by reference, so notifyDataSetChanged is
 * enough to show them. onCreateDialog inflates the list, binds it with ButterKnife and attaches
 * the adapter.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanItemNoteCategoriesDataHelper;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.PlanItemNoteCategorySelectedEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.loader.content.Loader;

public class PlanItemNoteCategorySelectionFragment extends PlanningCenterOnlineBaseDialogFragment {


    /**
     * Created in onCreateDialog and refreshed by onLoadFinished, so it must exist before the
     * loader delivers results.
     */
    private PlanItemNoteCategorySelectionRecyclerAdapter adapter;

    /**
     * One list instance shared with the adapter: it is cleared and refilled, never replaced, so
     * the adapter's reference stays current.
     */
    private final ArrayList<PlanItemNoteCategory> categories = new ArrayList<>();

    private int serviceTypeId;

    protected PlanItemNoteCategoriesDataHelper dataHelper = OrganizationDataHelperFactory.getInstance().getPlanItemNoteCategoriesDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();


    @BindView(android.R.id.list)
    protected RecyclerView planItemNoteCategoriesRecyclerView;

    /**
     * Shared by all rows; the row's tag tells which category was tapped.
     */
    private final View.OnClickListener itemClickListener = view -> onCategoryClicked(view);

    private final LoaderManager.LoaderCallbacks<List<PlanItemNoteCategory>> categoryLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanItemNoteCategory>>() {
                @Override
                public void onLoadFinished(Loader<List<PlanItemNoteCategory>> loader, List<PlanItemNoteCategory> result) {
                    // A null result leaves the dialog with an empty list.
                    categories.clear();
                    if (result != null) {
                        categories.addAll(result);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<PlanItemNoteCategory>> loader) {
                }

                @Override
                public Loader<List<PlanItemNoteCategory>> onCreateLoader(int id, Bundle args) {
                    return dataHelper.createPlanItemNoteCategoriesLoader(serviceTypeId, getActivity());
                }
            };

    private void onCategoryClicked(View view) {
        // The adapter writes the row's position into this tag in onBindViewHolder.
        int position = (int) view.getTag();
        PlanItemNoteCategory category = categories.get(position);
        getScopedBus().post(new PlanItemNoteCategorySelectedEvent(category.getId(), category.getName()));
        dismiss();
    }

    /**
     * The only way the service type reaches the fragment; onCreate reads it from the arguments
     * with no fallback.
     */
    static PlanItemNoteCategorySelectionFragment newInstance(int serviceTypeId) {
        Bundle args = new Bundle();
        PlanItemNoteCategorySelectionFragment fragment = new PlanItemNoteCategorySelectionFragment();
        args.putInt("service_type_id", serviceTypeId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container.
        View contentView = inflater.inflate(R.layout.plan_item_note_category_selection, null);
        ButterKnife.bind(this, contentView);

        adapter = new PlanItemNoteCategorySelectionRecyclerAdapter(categories, itemClickListener);
        planItemNoteCategoriesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        planItemNoteCategoriesRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity()));
        planItemNoteCategoriesRecyclerView.setAdapter(adapter);

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Choose Category")
                .setView(contentView);

        return dialogBuilder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceTypeId = getArguments().getInt("service_type_id");

        // The API refresh is requested only on first creation, so it is not repeated after
        // recreation, while the loader is still initialized every time to reconnect.
        if (savedInstanceState == null) {
            apiServiceHelper.loadPlanItemNoteCategories(getActivity(), serviceTypeId, true);
        }

        // Id 0; after recreation initLoader reattaches to the existing loader instead of creating
        // another.
        LoaderManager.getInstance(this).initLoader(0, null, categoryLoaderCallbacks);

    }

}
