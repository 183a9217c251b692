/*
 * Lists the plan person categories for one plan and posts the tapped category on the fragment's
 * scoped bus. Arguments from newInstance supply the service type and plan ids. A loader fetches
 * the categories through the organization data helper, passing it the plan, person-category and
 * people helpers, and fills a list that CategoriesListAdapter shares. Each row's click listener
 * reads the row position from the view tag and looks it up in that same list. On first creation
 * the fragment also calls the API service helper to refresh the plan teams for the service type.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.people.events.CategorySelectedEvent;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class CategoriesFragment extends PlanningCenterOnlineBaseListFragment {

    private int serviceTypeId;
    private int planId;

    private final List<PlanPersonCategory> categories = new ArrayList<>();

    protected PlanPersonCategoriesDataHelper categoriesDataHelper =
            OrganizationDataHelperFactory.getInstance().getPlanPersonCategoriesDataHelper();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    private final PersonPlanPersonCategoriesDataHelper personCategoriesDataHelper =
            PeopleDataHelperFactory.getInstance().getPersonPlanPersonCategoriesDataHelper();

    private final PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private final View.OnClickListener categoryClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCategoryClicked(view);
                }
            };

    /**
     * The ids travel in the argument bundle so they survive the fragment being recreated; onCreate
     * reads them back with the same keys.
     */
    public static CategoriesFragment newInstance(int serviceTypeId, int planId) {
        CategoriesFragment fragment = new CategoriesFragment();

        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the bundle from newInstance; getArguments returns null for a fragment built
        // with the plain constructor.
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(
                R.layout.categories, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.categories_title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loader starts before the adapter is set, so results may arrive while getListAdapter
        // is still null; onLoadFinished handles that case.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);

        // The adapter wraps the categories field itself, so anything the loader already put there
        // shows once the adapter is attached. The zero resource ids are unused because the adapter
        // builds its own rows.
        setListAdapter(new CategoriesListAdapter(getActivity(),
                0,
                0,
                categories,
                categoryClickListener));

        // Runs only on a fresh start; when the view is rebuilt from saved state, the refresh is
        // not requested again.
        if (savedInstanceState == null) {
            apiServiceHelper.refreshPlanTeams(getActivity(), serviceTypeId, true);
        }
    }

    private final LoaderManager.LoaderCallbacks<List<PlanPersonCategory>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanPersonCategory>>() {
                @Override
                public void onLoadFinished(Loader<List<PlanPersonCategory>> loader,
                              List<PlanPersonCategory> data) {
                    // Replaces the whole list on each delivery; a null result leaves it empty
                    // rather than keeping stale rows.
                    categories.clear();
                    if (data != null) {
                        categories.addAll(data);
                    }
                    // Skipped when no adapter is attached yet; the shared list already holds the
                    // data for when it is.
                    if (getListAdapter() != null) ((CategoriesListAdapter) getListAdapter()).notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<PlanPersonCategory>> loader) {
                }

                @Override
                public Loader<List<PlanPersonCategory>> onCreateLoader(int id, Bundle args) {
                    // The false flag and the three helpers are passed straight through; the loader
                    // is keyed by the ids read in onCreate.
                    return categoriesDataHelper
                            .fetchPlanPersonCategoriesAsync(serviceTypeId,
                                    planId,
                                    false,
                                    plansDataHelper,
                                    personCategoriesDataHelper,
                                    peopleDataHelper,
                                    getActivity());
                }
            };

    private void onCategoryClicked(View view) {
        // The tag is the row position set by CategoriesListAdapter.getView, and it indexes the
        // same categories list the adapter shows.
        int position = (Integer) view.getTag();
        PlanPersonCategory category = categories.get(position);
        getScopedBus().post(new CategorySelectedEvent(category));
    }
}
