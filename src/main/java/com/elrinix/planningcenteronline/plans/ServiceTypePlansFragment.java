/*
 * Lists one service type's plans for the current person and lets the user open a plan, add one
 * when permissions allow, or handle back presses when parentId is positive. onCreate reads the
 * arguments from newInstance, registers on the scoped bus and starts a server refresh.
 * onViewCreated builds the adapter over the shared plans list and starts three loaders. Loader 0
 * fills the plans and switches the empty view, loader 1 uses the inherited callbacks for the
 * cursor hooks, and loader 2 supplies permissions and frequency for the add-plan controls. User
 * actions leave as events on the scoped bus.
 */
package com.elrinix.planningcenteronline.plans;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.AddPlanSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.PlanSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypePlansHeaderBackButtonClickedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypesRefreshEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class ServiceTypePlansFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = ServiceTypePlansFragment.class.getSimpleName();

    @BindView(R.id.service_type_plans_section)
    protected View serviceTypePlansSection;

    @BindView(R.id.service_type_plans_recycler_view)
    protected RecyclerView serviceTypePlansRecyclerView;

    @BindView(android.R.id.empty)
    protected View emptyView;

    @BindView(R.id.empty_state_add_one_section)
    protected View emptyStateAddOneSection;

    @BindView(R.id.add_plan_section)
    protected View addPlanSection;


    /**
     * The plans loader refills this list in place. The recycler adapter holds this same instance,
     * so the list must never be reassigned.
     */
    private final List<Plan> plans = new ArrayList<>();

    protected ResourcesDataHelper resourcesDataHelper;
    protected PlansDataHelper plansDataHelper;
    protected ServiceTypesDataHelper serviceTypesDataHelper;
    protected ApiServiceHelper apiServiceHelper;
    protected PeopleDataHelper peopleDataHelper;

    private ServiceTypePlansRecyclerAdapter adapter;

    private int organizationId;
    private int serviceTypeId;
    private String serviceTypeName;
    /**
     * A positive value makes back presses post the header back event instead of leaving them to
     * the caller.
     */
    private int parentId;
    private boolean useCurrentFolder;

    /**
     * Permission string of the service type. It is null until loaded, or when the service type
     * loader returns null, and it gates the add-plan controls.
     */
    private String permissions;
    /**
     * Sent with add-plan events. It keeps its last value when the service type loader returns
     * null.
     */
    private String frequency;

    private PlanningCenterOnlineViewModel viewModel;

    /**
     * Helpers come from factory singletons rather than arguments, so the no-argument constructor
     * the framework uses to recreate fragments still gets them.
     */
    public ServiceTypePlansFragment() {
        this.resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        this.plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        this.serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
        this.apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        this.peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    }


    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static ServiceTypePlansFragment newInstance(int organizationId, int serviceTypeId, String serviceTypeName, int parentId, boolean useCurrentFolder) {
        ServiceTypePlansFragment fragment = new ServiceTypePlansFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("organization_id", organizationId);
        bundle.putInt("service_type_id", serviceTypeId);
        bundle.putString("service_type_name", serviceTypeName);
        bundle.putInt("parent_id", parentId);
        bundle.putBoolean("use_current_folder", useCurrentFolder);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Returns true only for a positive parentId, after running the header back logic. Zero or a
     * negative value returns false, so the caller handles the press itself.
     */
    public boolean handleBackPressed() {
        if (this.parentId > 0) {
            onHeaderBackButtonClicked();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Depends on viewModel being set in onCreate. With useCurrentFolder, the activity-scoped view
     * model gets the current person id and parentId before the back event is posted.
     */
    private void onHeaderBackButtonClicked() {
        if (useCurrentFolder) {
            viewModel.updateCurrentFolder(peopleDataHelper.getCurrentPersonId(getActivity()), parentId);
        }
        getScopedBus().post(new ServiceTypePlansHeaderBackButtonClickedEvent());
    }

    private void sendAddPlanEvent() {
        getScopedBus().post(new AddPlanSelectedEvent(serviceTypeId, frequency));
    }



    /**
     * Runs on first creation, on swipe refresh and on every ServiceTypesRefreshEvent. It asks the
     * API helper to both load and fetch this service type.
     */
    public void refreshData() {
        apiServiceHelper.loadServiceType(getActivity(), serviceTypeId, organizationId, false, false, false, true);
        apiServiceHelper.fetchServiceType(getActivity(), serviceTypeId, true);
    }

     /**
      * Loader 0 fills the shared plans list and switches between the empty view and the plans
      * section.
      */
     private final LoaderManager.LoaderCallbacks<List<Plan>> plansLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Plan>>() {
        @Override
        public Loader<List<Plan>> onCreateLoader(int id, Bundle args) {
            // Marks this loader id as loading until onLoadFinished clears the flag for the same
            // id.
            setEmptyStateLoading(id, true);
            return plansDataHelper.getPersonPlansLiveData(serviceTypeId, true, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Plan>> loader, List<Plan> data) {
            setEmptyStateLoading(loader.getId(), false);
            // Cleared and refilled rather than replaced, because the adapter reads this same list.
            // Null data counts as an empty result.
            plans.clear();
            if (data != null) {
                plans.addAll(data);
            }
            adapter.notifyDataSetChanged();
            // Example: zero plans shows emptyView and hides the section; three plans hide
            // emptyView and show the section.
            if (plans.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                serviceTypePlansSection.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                serviceTypePlansSection.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Plan>> loader) {

        }
    };



    /**
     * Loader 2 takes permissions and frequency from the stored service type, then recomputes the
     * add-plan controls.
     */
    private final LoaderManager.LoaderCallbacks<ServiceType> serviceTypeLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ServiceType>() {
        @Override
        public Loader<ServiceType> onCreateLoader(int id, Bundle args) {
            return serviceTypesDataHelper.getServiceTypeAsync(serviceTypeId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ServiceType> loader, ServiceType serviceType) {
            if (serviceType != null) {
                permissions = serviceType.getPermissions();
                frequency = serviceType.getFrequency();
            } else {
                permissions = null;
            }
            updateAddPlanVisibility();
        }

        @Override
        public void onLoaderReset(Loader<ServiceType> loader) {

        }
    };


    /**
     * Shows both add-plan controls when PermissionHelper finds the permissions at level 6 or
     * above, and hides them otherwise. The main section goes GONE, while the empty-state control
     * goes INVISIBLE and keeps its space in the layout. It runs from the service type loader,
     * which starts only after the views are bound.
     */
    private void updateAddPlanVisibility() {
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            addPlanSection.setVisibility(View.VISIBLE);
            if (emptyStateAddOneSection != null) {
                emptyStateAddOneSection.setVisibility(View.VISIBLE);
            }
        } else {
            addPlanSection.setVisibility(View.GONE);
            if (emptyStateAddOneSection != null) {
                emptyStateAddOneSection.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Expects the row position in the item view's tag, which the adapter sets on every bind. It
     * indexes the same plans list the adapter shows, and the event carries the plan's own service
     * type id.
     */
    private final View.OnClickListener planClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Plan whose listing row was clicked
            int planIndex = (Integer) view.getTag();
            Plan selectedPlan = plans.get(planIndex);
            getScopedBus().post(new PlanSelectedEvent(organizationId, selectedPlan.getServiceTypeId(), selectedPlan.getId()));
        }
    };


    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Supplies the cursor loader for the base fragment's hooks, over the plans resource.
        return resourcesDataHelper.createCursorLoader("plans", 0, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Swipe refresh is enabled only when the cursor has at least one row; a null cursor
        // disables it.
        if (cursor != null) {
            setSwipeEnabled((cursor.getCount() > 0));
        } else {
            setSwipeEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        serviceTypeName = getArguments().getString("service_type_name");
        parentId = getArguments().getInt("parent_id");
        useCurrentFolder = getArguments().getBoolean("use_current_folder");
        // Registration lets onServiceTypesRefresh receive refresh events from the scoped bus.
        getScopedBus().register(this);
        setHasOptionsMenu(true);

        // Skipped when restoring from saved state, so only first creation calls the API.
        if (savedInstanceState == null) {
            refreshData();
        }

        // Scoped to the activity, so the same view model instance is shared with the activity's
        // other fragments.
        viewModel = new ViewModelProvider(getActivity()).get(PlanningCenterOnlineViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.service_type_plans, container, false);
        // ButterKnife fills the @BindView fields here. They stay null until this call.
        ButterKnife.bind(this, fragmentView);
        serviceTypePlansRecyclerView.setFocusable(false);
        serviceTypePlansRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        serviceTypePlansRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity(), R.drawable.default_detail_list_divider));
        ViewUtils.findView(fragmentView, R.id.add_plan_button).setOnClickListener(this::onAddPlanClicked);
        return initSwipeRefresh(fragmentView, false, R.id.service_type_plans_content, android.R.id.empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a parent that implements ServiceTypesParent gets its title updated; any other
        // parent, or none, is left alone.
        if (getParentFragment() instanceof ServiceTypesParent) {
            ((ServiceTypesParent)getParentFragment()).updateTitle(this.serviceTypeName, this.serviceTypeId);
        }
    }

    private void onAddPlanClicked(View view) {
        sendAddPlanEvent();
    }


    @Subscribe
    public void onServiceTypesRefresh(ServiceTypesRefreshEvent event) {
        refreshData();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this::refreshData);
        // The adapter wraps the plans field itself, so loader results only need
        // notifyDataSetChanged. It must exist before the loaders start, because the plans loader's
        // onLoadFinished calls it.
        this.adapter = new ServiceTypePlansRecyclerAdapter(plans, planClickListener);
        serviceTypePlansRecyclerView.setAdapter(adapter);
        serviceTypePlansRecyclerView.setNestedScrollingEnabled(false);


        // Ids 0, 1 and 2 must stay distinct within this LoaderManager, and the plans loader passes
        // its id to setEmptyStateLoading.
        LoaderManager.getInstance(this).initLoader(0, null, plansLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
        LoaderManager.getInstance(this).initLoader(2, null, serviceTypeLoaderCallbacks);
    }
}
