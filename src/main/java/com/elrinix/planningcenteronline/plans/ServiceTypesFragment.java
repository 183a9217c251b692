/*
 * Shows one folder level of service types as two lists, folders and plain service types, and turns
 * taps on them into bus events for the fragment that hosts it. In onCreate it reads the
 * organization id, parent id and current-folder flag from its arguments and registers on the
 * scoped bus. On first creation it requests an organization refresh. It also observes the folder
 * title from its own view model and, in current-folder mode, the shared current folder from the
 * activity view model. After the view exists, loader 0 fills both lists for the parent id. A
 * second loader is started with the inherited callbacks, and createLoader and onCursorLoaded here
 * use the organization cursor's row count to decide whether pull-to-refresh is allowed.
 */
package com.elrinix.planningcenteronline.plans;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.planningcenteronline.activities.NavigationRootManager;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.CurrentFolderUpdatedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeGroupSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypeSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypesHeaderBackButtonClickedEvent;
import com.elrinix.planningcenteronline.plans.events.ServiceTypesRefreshEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

public class ServiceTypesFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * The host fragment uses this tag both when it puts the fragment in its container and when it
     * finds it again to forward back presses.
     */
    public static final String FRAGMENT_TAG = "ServiceTypesFragment";

    /**
     * Each helper is fetched from its factory's getInstance() as soon as the fragment object is
     * built, before arguments or views exist.
     */
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance()
            .getResourcesDataHelper();
    protected ServiceTypesDataHelper serviceTypesDataHelper =
            OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
    protected ApiServiceHelper apiServiceHelper =
            ApiFactory.getInstance().getServiceHelper();
    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected OrganizationDataHelper organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    /**
     * These bound views are null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.service_type_folders_section)
    protected View serviceTypeFoldersSection;

    @BindView(R.id.service_type_folders_recycler_view)
    protected RecyclerView serviceTypeFoldersRecyclerView;

    @BindView(R.id.service_types_section)
    protected View serviceTypesSection;

    @BindView(R.id.service_types_recycler_view)
    protected RecyclerView serviceTypesRecyclerView;

    @BindView(android.R.id.empty)
    protected View emptyView;

    /**
     * Read from the arguments in onCreate; the loader, the events and the view-model lookups all
     * use this value.
     */
    private int organizationId;

    /**
     * A value of 0 or less means the top level: handleBackPressed only navigates up when this is
     * above 0, and updateNavigationState treats 0 or less with an empty child back stack as the
     * root.
     */
    private int parentId;

    /**
     * When true, folder taps and back navigation also update the activity-wide current folder, and
     * the current-folder LiveData is observed.
     */
    private boolean useCurrentFolder;

    private ServiceTypeFoldersRecyclerAdapter folderAdapter;
    private ServiceTypesRecyclerAdapter serviceTypesAdapter;

    /**
     * The adapters are given these same list instances, so the loader callback clears and refills
     * them in place instead of replacing them.
     */
    private final List<ServiceType> folders = new ArrayList<>();
    private final List<ServiceType> serviceTypes = new ArrayList<>();

    private PlanningCenterOnlineViewModel planningCenterViewModel;
    private ServiceTypesViewModel serviceTypesViewModel;

    /**
     * The swipe flags are combined in updateSwipeEnabled. The first comes from the organization
     * cursor and the second from the activity view model.
     */
    private boolean hasOrganizations;
    private boolean loadingCurrentFolder;

    /**
     * This is the folder whose id is parentId, delivered by the view model. Back navigation
     * targets its parent id, or 0 while it is still null.
     */
    private ServiceType currentServiceType;

    /**
     * Only requests an organization refresh. The lists are filled by the loader callbacks, not here.
     */
    public void loadServiceTypes() {
        apiServiceHelper.loadOrganization(getActivity(), true, true);
    }

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static ServiceTypesFragment newInstance(int organizationId, int parentId, boolean useCurrentFolder) {
        ServiceTypesFragment fragment = new ServiceTypesFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("parent_id", parentId);
        args.putBoolean("use_current_folder", useCurrentFolder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callbacks for loader 0, which loads the children of parentId within organizationId.
     */
    private final LoaderManager.LoaderCallbacks<List<ServiceType>> serviceTypesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<ServiceType>>() {


        @Override
        public void onLoadFinished(Loader<List<ServiceType>> loader,
                                   List<ServiceType> data) {
            // Clears the loading state that onCreateLoader set for the same loader id.
            setEmptyStateLoading(loader.getId(), false);

            // Both lists are emptied first, so each delivery replaces the earlier content rather
            // than appending to it. With null data they stay empty.
            folders.clear();
            serviceTypes.clear();

            if (data != null) {
                for (ServiceType serviceType : data) {
                    // Only a type of exactly "Folder" counts as a folder. Any other value,
                    // including null, goes to the service-type list, and calling equals on the
                    // literal means a null type does not throw.
                    if ("Folder".equals(serviceType.getType())) {
                        folders.add(serviceType);
                    } else {
                        serviceTypes.add(serviceType);
                    }
                }

                folderAdapter.notifyDataSetChanged();
                serviceTypesAdapter.notifyDataSetChanged();
            }

            // Example: 2 folders and 0 service types hide the empty view, show the folder section
            // and hide the service-types section. 0 and 0 show only the empty view.
            if (folders.size() > 0 || serviceTypes.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            if (folders.size() == 0) {
                serviceTypeFoldersSection.setVisibility(View.GONE);
            } else {
                serviceTypeFoldersSection.setVisibility(View.VISIBLE);
            }
            if (serviceTypes.size() == 0) {
                serviceTypesSection.setVisibility(View.GONE);
            } else {
                serviceTypesSection.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ServiceType>> loader) {
        }

        @Override
        public Loader<List<ServiceType>> onCreateLoader(int id, Bundle args) {
            // Marks this loader id as loading until onLoadFinished clears it.
            setEmptyStateLoading(id, true);
            // organizationId and parentId are read when the loader is created, so they are fixed
            // for this fragment instance.
            return serviceTypesDataHelper.getServiceTypesByParentIdAsync(organizationId, parentId, getActivity());
        }
    };

    /**
     * On pull-to-refresh in current-folder mode, plan times for this folder are also reloaded
     * before the organization refresh.
     */
    private void reloadOnRetry() {
        if (useCurrentFolder) {
            planningCenterViewModel.updateCurrentFolder(peopleDataHelper.getCurrentPersonId(getActivity()), parentId);
        }
        loadServiceTypes();
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle optionalArgs) {
        // The id and arguments are ignored, so every loader created through this method queries
        // the organization resource.
        return this.resourcesDataHelper.createCursorLoader("organization", 0, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor counts as having no organizations.
        hasOrganizations = data != null && data.getCount() > 0;
        updateSwipeEnabled();
    }

    @Override
    protected void updateNavigationState() {
        // Only an activity implementing NavigationRootManager is told about this screen. Example:
        // parentId 5 calls openScreen even with an empty child back stack, while parentId 0 with
        // no entries calls replaceScreen.
        if (requireActivity() instanceof NavigationRootManager) {
            if (getChildFragmentManager().getBackStackEntryCount() <= 0 && parentId <= 0) {
                ((NavigationRootManager) requireActivity()).replaceScreen(getTag());
            } else {
                ((NavigationRootManager) requireActivity()).openScreen(getTag());
            }
        }
    }

    /**
     * Returns true only inside a folder, where it moves up one level. At the top level it returns
     * false, and the host then falls back to popping its own back stack.
     */
    public boolean handleBackPressed() {
        boolean wasHandled = false;
        if (parentId > 0) {
            navigateToParentFolder();
            wasHandled = true;
        }

        return wasHandled;
    }

    /**
     * The target is the loaded folder's parent id, or 0 if the folder has not arrived yet. In
     * current-folder mode the shared folder is updated first, then the back event asks the host to
     * show that level.
     */
    private void navigateToParentFolder() {
        if (useCurrentFolder) {
            planningCenterViewModel.updateCurrentFolder(peopleDataHelper.getCurrentPersonId(getActivity()),
                    currentServiceType != null ? currentServiceType.getParentId() : 0);
        }

        getScopedBus().post(
                new ServiceTypesHeaderBackButtonClickedEvent(organizationId,
                        currentServiceType != null ? currentServiceType.getParentId() : 0));
    }

    /**
     * Called for every change of the shared current folder. Null is ignored, and the event is
     * posted only when the folder differs from the one this fragment shows, so a fragment never
     * replaces itself with its own folder. Example: parentId 3 and current folder 7 post an event
     * for 7, while 3 posts nothing.
     */
    private void handleCurrentFolderUpdated(Integer currentFolderId) {
        if (currentFolderId != null && currentFolderId != parentId) {
            getScopedBus().post(new CurrentFolderUpdatedEvent(organizationId, currentFolderId));
        }
    }

    /**
     * A null value is treated as not loading.
     */
    private void handleLoadingCurrentFolderChanged(Boolean loading) {
        loadingCurrentFolder = loading != null && loading;
        updateSwipeEnabled();
    }

    /**
     * Runs when the view model delivers the folder for parentId. The folder is kept for back
     * navigation, and its display name is pushed to the parent fragment only if that fragment
     * implements ServiceTypesParent.
     */
    private void showServiceTypeTitle(ServiceType serviceType) {
        currentServiceType = serviceType;

        String title =  serviceTypesViewModel.getDisplayName(currentServiceType, parentId, organizationDataHelper);
        if (getParentFragment() instanceof ServiceTypesParent) {
            ((ServiceTypesParent) getParentFragment()).updateTitle(title, parentId);
        }
    }

    private void updateSwipeEnabled() {
        // Pull-to-refresh stays enabled while either organizations exist or the current folder
        // is loading.
        setSwipeEnabled(hasOrganizations || loadingCurrentFolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        organizationId = getArguments().getInt("organization_id");
        parentId = getArguments().getInt("parent_id");
        useCurrentFolder = getArguments().getBoolean("use_current_folder");
        // Registration is what lets onServiceTypesRefresh receive ServiceTypesRefreshEvent from
        // the scoped bus.
        getScopedBus().register(this);

        setHasOptionsMenu(true);
        // The refresh is requested only on first creation, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            loadServiceTypes();
        }

        // The view model is scoped to the activity, so the current folder is shared with the host
        // fragment, which calls updateCurrentFolder on its own copy.
        planningCenterViewModel = new ViewModelProvider(getActivity()).get(PlanningCenterOnlineViewModel.class);

        if (useCurrentFolder) {
            // These observers are registered only in current-folder mode and follow this
            // fragment's lifecycle.
            planningCenterViewModel.getCurrentFolderId().observe(this, id -> handleCurrentFolderUpdated(id));
            planningCenterViewModel.getLoadingCurrentFolder().observe(this, loading -> handleLoadingCurrentFolderChanged(loading));
        }

        // This view model is scoped to this fragment, so each folder level keeps its own title
        // source.
        serviceTypesViewModel = new ViewModelProvider(this).get(ServiceTypesViewModel.class);
        serviceTypesViewModel.loadServiceType(parentId, serviceTypesDataHelper)
                .observe(this, type -> showServiceTypeTitle(type));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.service_types, container, false);
        // Binding has to happen before the recycler views below are used, since they are null
        // until then.
        ButterKnife.bind(this, rootView);

        serviceTypeFoldersRecyclerView.setFocusable(false);
        serviceTypeFoldersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        serviceTypeFoldersRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity(), R.drawable.default_detail_list_divider));
        serviceTypesRecyclerView.setFocusable(false);
        serviceTypesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        serviceTypesRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity(), R.drawable.default_detail_list_divider));

        // The returned view comes from initSwipeRefresh rather than rootView directly, so the base
        // class can wrap the content with pull-to-refresh.
        return initSwipeRefresh(rootView, false, R.id.service_types_content, android.R.id.empty);
    }

    @Subscribe
    public void onServiceTypesRefresh(ServiceTypesRefreshEvent event) {
        // Like pull-to-refresh, this only requests the organization refresh. The lists change only
        // when loader 0 delivers again.
        loadServiceTypes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The refresh listener is set after super.onViewCreated, which is where the base class is
        // expected to have its swipe view ready.
        setOnRefreshListener(() -> reloadOnRetry());

        // The adapters share the folders and serviceTypes lists and receive the click listeners
        // defined below.
        folderAdapter = new ServiceTypeFoldersRecyclerAdapter(folders, folderClickListener);
        serviceTypeFoldersRecyclerView.setAdapter(folderAdapter);
        // Nested scrolling is turned off on both recycler views, so both lists scroll together
        // with their enclosing layout rather than separately.
        serviceTypeFoldersRecyclerView.setNestedScrollingEnabled(false);
        serviceTypesAdapter = new ServiceTypesRecyclerAdapter(serviceTypes, serviceTypeClickListener);
        serviceTypesRecyclerView.setAdapter(serviceTypesAdapter);
        serviceTypesRecyclerView.setNestedScrollingEnabled(false);

        // initLoader reuses an existing loader with the same id, so after recreation the last
        // result is delivered again instead of reloading.
        LoaderManager.getInstance(this).initLoader(0, null, serviceTypesLoaderCallbacks);

        // Loader 1 uses the callbacks inherited from the base fragment, which are separate from
        // serviceTypesLoaderCallbacks.
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
    }

    private final View.OnClickListener folderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast unboxes the tag, so each row view must be tagged with its Integer position
            // in the matching list.
            int index = (int) v.getTag();
            ServiceType serviceType = folders.get(index);

            // In current-folder mode the shared folder becomes the tapped folder. The event then
            // asks the host to show that folder's level.
            if (useCurrentFolder) {
                planningCenterViewModel.updateCurrentFolder(peopleDataHelper.getCurrentPersonId(getActivity()), serviceType.getId());
            }

            getScopedBus().post(
                    new ServiceTypeGroupSelectedEvent(organizationId, serviceType.getId()));
        }
    };

    private final View.OnClickListener serviceTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();

            ServiceType serviceType = serviceTypes.get(index);
            // The host answers this event by opening the plans screen for the tapped service type.
            getScopedBus().post(new ServiceTypeSelectedEvent(organizationId,
                    serviceType.getId(), serviceType.getName(), serviceType.getParentId()));
        }
    };


}
