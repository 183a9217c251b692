/*
 * Shows an organization's people as a paged, pull-to-refresh list, with a filter bottom sheet, a
 * sort control, a result count, an add-person button and a send-message action. Data arrives
 * through PeopleViewModel LiveData set up in onCreate. View wiring happens in onCreateView and
 * onViewCreated, which also creates the adapter those observers feed. Bus events from the filter,
 * sort and child fragments reset paging, save the filter or move the sheet. The sheet's state
 * callback is the one place that turns swipe refresh and app-bar scrolling on and off.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.events.DrawerOpenedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.events.AddPersonSearchEvent;
import com.elrinix.planningcenteronline.people.events.PersonSelectedEvent;
import com.elrinix.planningcenteronline.people.filtering.PeopleFilterParentFragment;
import com.elrinix.planningcenteronline.people.filtering.PeopleFilterRepresentationFragment;
import com.elrinix.planningcenteronline.people.filtering.events.ClearPeopleFilterEvent;
import com.elrinix.planningcenteronline.people.filtering.events.DoneFilteringPeopleEvent;
import com.elrinix.planningcenteronline.people.filtering.events.PeopleFilterModifiedEvent;
import com.elrinix.planningcenteronline.people.filtering.events.ShowPeopleFilterEvent;
import com.elrinix.planningcenteronline.people.sendmessages.ComposePeopleMessageActivity;
import com.elrinix.planningcenteronline.sidemenu.events.TopLevelNavigationEvent;
import com.elrinix.planningcenteronline.views.RecyclerPagedDataOnScrollListener;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.paging.PagedList;

import com.squareup.otto.Subscribe;

public class PeopleFragment extends PlanningCenterOnlineBaseFragment {

    public static final String LOG_TAG = PeopleFragment.class.getName();

    /**
     * Bundle key for whether the filter sheet was open, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String SAVED_FILTER_SETTINGS_SHOWING = "SAVED_FILTER_SETTINGS_SHOWING";

    @BindView(R.id.people_header_section_app_bar)
    protected AppBarLayout headerSectionAppBar;

    @BindView(R.id.header_section_filter_results_count_info)
    protected TextView filterResultsCountInfo;

    @BindView(R.id.people_index_send_message_section)
    protected View sendMessageSection;

    @BindView(R.id.sort_action_section)
    protected View sortActionSection;

    @BindView(R.id.people_swipe_refresh)
    protected SwipeRefreshLayout peopleSwipeRefresh;

    @BindView(android.R.id.list)
    protected RecyclerView peopleRecyclerView;

    @BindView(android.R.id.empty)
    protected View emptyView;

    @BindView(R.id.add_person_button)
    protected View addPersonButton;

    /**
     * Bound optionally, so it is null when the inflated layout has no bottom sheet; every use of
     * it or of filterSettingsBehavior checks for null first.
     */
    @BindView(R.id.filter_settings_bottom_sheet)
    LinearLayout filterSettingsBottomSheet;

    /**
     * Stays 0 until the organization loads, but the add button is disabled until then, so the
     * limit alert cannot show early.
     */
    private int peopleRemaining;

    private PeopleIndexAppBarBehavior appBarBehavior;
    private PeopleRecyclerAdapter peopleAdapter;
    /**
     * Holds the server total count and the next-page link; null until the first metadata load,
     * which changes how the count and paging behave.
     */
    private PeopleMetadata metadata;
    private PeopleFilter peopleFilter;

    private int organizationId;
    private boolean addPersonEnabled;
    private boolean sendEmailEnabled;
    /**
     * Passed into the paged people query so those IDs are left out of the list.
     */
    private List<Integer> peopleIdsToExclude;
    private boolean forceSmallLayout;

    private PeopleIndexSortHelper sortHelper;

    private String maxPermissions;
    private boolean canEditAllPeople;

    /**
     * Read from the arguments and defaulting to true; only the Bundle overload of newInstance can
     * set it to false.
     */
    private boolean refreshPeopleFromServer;

    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    private PeopleViewModel peopleViewModel;

    private PlanningCenterOnlineViewModel planningCenterOnlineViewModel;

    private boolean filterSettingsShowing; // updated by the bottom sheet state callback
    private BottomSheetBehavior<LinearLayout> filterSettingsBehavior;

    /**
     * Expects each row's tag to hold its Person; it sends the person's ID, name, thumbnail URL and
     * thumbnail view on the fragment's bus.
     */
    private final View.OnClickListener personClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Person person = (Person) v.getTag();
            ImageView thumbnailView = v.findViewById(R.id.person_thumbnail);
            getScopedBus().post(
                    new PersonSelectedEvent(
                            organizationId,
                            person.getId(),
                            person.getName(),
                            person.getPhotoThumbnailUrl(),
                            thumbnailView));
        }
    };

    /**
     * Given to submitList as its commit callback, so it runs after a new list is in place; the
     * guard skips view work once the fragment has detached or is being removed.
     */
    private final Runnable emptyStateUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || isRemoving()) return;
            peopleRecyclerView.setVisibility(peopleAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(peopleAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            updateResultsCountInfo();
        }
    };

    /**
     * When the list scrolls near its end, a next page is requested only if the last metadata
     * carried a next link; returning false tells the listener no more data is coming.
     */
    private final RecyclerPagedDataOnScrollListener pagingScrollListener = new RecyclerPagedDataOnScrollListener() {
        @Override
        public boolean onLoadMore(int totalItemsCount) {
            boolean continueLoading = false;
            if (metadata != null && metadata.getNextLink() != null) {
                continueLoading = true;
                peopleViewModel.loadPeople(organizationId, apiServiceHelper);
            }
            return continueLoading;
        }
    };

    /**
     * The argument keys here must match those read in onCreate; a missing organization ID falls
     * back to -1 there.
     */
    public static PeopleFragment newInstance(int organizationId, boolean addPersonEnabled, boolean sendEmailEnabled,
            ArrayList<Integer> peopleIdsToExclude, boolean forceSmallLayout) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("organization_id", organizationId);
        arguments.putBoolean("add_person_enabled", addPersonEnabled);
        arguments.putBoolean("send_email_enabled", sendEmailEnabled);
        arguments.putIntegerArrayList("people_ids_to_exclude", peopleIdsToExclude);
        arguments.putBoolean("force_small_layout", forceSmallLayout);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Takes a ready Bundle, which is the only way to pass refresh_people_from_server.
     */
    public static PeopleFragment newInstance(Bundle arguments) {
        PeopleFragment fragment = new PeopleFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public boolean isFilterShortcutAllowed() {
        return false;
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PeopleFragment.class, "People List", null);
    }

    /**
     * Despite the name, this sets the swipe refresh spinner, not whether swiping is allowed.
     */
    @Override
    public void setSwipeEnabled(boolean refreshing) {
        peopleSwipeRefresh.setRefreshing(refreshing);
    }

    /**
     * Clearing the filter restarts the list, so the paging listener is reset to count pages from
     * the beginning again.
     */
    @Subscribe
    public void onClearPeopleFilter(ClearPeopleFilterEvent event) {
        pagingScrollListener.reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id", -1);
        addPersonEnabled = requireArguments().getBoolean("add_person_enabled", true);
        sendEmailEnabled = requireArguments().getBoolean("send_email_enabled", true);
        peopleIdsToExclude = requireArguments().getIntegerArrayList("people_ids_to_exclude");
        forceSmallLayout = requireArguments().getBoolean("force_small_layout", false);
        refreshPeopleFromServer = requireArguments().getBoolean("refresh_people_from_server", true);

        // With no organization ID, the options menu is not requested and the fragment is not
        // registered on the bus, so none of its @Subscribe handlers run.
        if (organizationId == -1) {
            Log.w(LOG_TAG, "Required argument is not available: organization ID");
        } else {
            setHasOptionsMenu(true);
            getScopedBus().register(this);
        }
        // Scoped to this fragment, while planningCenterOnlineViewModel is scoped to the activity
        // and shared with it.
        peopleViewModel = new ViewModelProvider(this).get(PeopleViewModel.class);

        // These observers use the fragment as lifecycle owner, and LiveData delivers only once it
        // is started, which is after onViewCreated has built peopleAdapter for submitPeopleList.
        peopleViewModel.getPeopleMetadata(organizationId, peopleDataHelper)
                .observe(this, this::onMetadataLoaded);
        // Resource statuses for the "filtered_people" list drive the refresh spinner through
        // updateRefreshingFromResources.
        peopleViewModel.getResourceStatuses("filtered_people", 0, resourcesDataHelper)
                .observe(this, this::onResourceStatusesChanged);
        peopleViewModel.getPeopleFilter(organizationId, peopleDataHelper)
                .observe(this, this::onFilterChanged);
        peopleViewModel.getOrganization(organizationId, organizationDataHelper)
                .observe(this, this::onOrganizationLoaded);
        peopleViewModel.getPagedPeople(organizationId, peopleDataHelper, peopleIdsToExclude)
                .observe(this, this::submitPeopleList);

        planningCenterOnlineViewModel =
                new ViewModelProvider(requireActivity()).get(PlanningCenterOnlineViewModel.class);

        // Only the open flag is restored here; restoreFilterSettingsState acts on it once the view
        // exists.
        if (savedInstanceState != null) {
            filterSettingsShowing = savedInstanceState.getBoolean(SAVED_FILTER_SETTINGS_SHOWING, false);
        }
    }

    private void onMetadataLoaded(PeopleMetadata peopleMetadata) {
        updateMetadataAndCount(peopleMetadata);
    }

    private void onResourceStatusesChanged(List<ResourceStatus> resourceStatuses) {
        updateRefreshingFromResources(resourceStatuses);
    }

    private void onFilterChanged(PeopleFilter peopleFilter) {
        applyFilter(peopleFilter);
    }

    private void onOrganizationLoaded(Organization organization) {
        updatePeopleRemaining(organization);
    }

    private void onAddPersonClicked(View view) {
        handleAddPersonRequest();
    }

    private void onSendMessageClicked(View view) {
        sendPeopleMessage();
    }

    /**
     * A null loading value counts as not loading.
     */
    private void onLoadingStateChanged(Boolean loading) {
        setEmptyStateLoading(0, loading != null ? loading : false);
    }

    private void expandFilterSettings() {
        filterSettingsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.people, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ready is set before the view is built; onViewCreated later checks isReady() before
        // loading data and adding child fragments.
        super.onCreateView(inflater, container, savedInstanceState);
        ready = true;

        View view = inflater.inflate(
                forceSmallLayout ? R.layout.people_index_small_layout : R.layout.people_index,
                container, false);
        ButterKnife.bind(this, view);

        // The header must sit in a CoordinatorLayout, or the cast of its layout params fails.
        // Scrolling is turned on at once because the behavior starts disabled.
        appBarBehavior = new PeopleIndexAppBarBehavior(getActivity(), null);
        appBarBehavior.setScrollEnabled(true);
        ((CoordinatorLayout.LayoutParams) headerSectionAppBar.getLayoutParams()).setBehavior(appBarBehavior);

        ViewUtils.styleSwipeRefresh(peopleSwipeRefresh, getActivity());
        peopleSwipeRefresh.setOnRefreshListener(this::refreshPeople);

        addPersonButton.setOnClickListener(this::onAddPersonClicked);
        // Hidden and disabled until permissions and the organization load;
        // updateAddPersonButtonVisibility and updatePeopleRemaining undo each part separately.
        addPersonButton.setVisibility(View.GONE);
        addPersonButton.setEnabled(false);

        sendMessageSection.setOnClickListener(this::onSendMessageClicked);

        // Observed with the view lifecycle owner because the handler touches views that are
        // rebuilt with each new view.
        planningCenterOnlineViewModel.getCurrentPerson(peopleDataHelper)
                .observe(getViewLifecycleOwner(), this::onPersonPermissionsLoaded);

        setupFilterSettingsBehavior();
        restoreFilterSettingsState();

        return view;
    }

    /**
     * Resets paging before reloading so scroll-triggered loads count from the first page again.
     */
    private void refreshPeople() {
        pagingScrollListener.reset();
        peopleViewModel.refreshPeople(organizationId, apiServiceHelper);
    }

    /**
     * Does nothing until metadata loads. A total of 301 shows the too-many-recipients alert, while
     * 300 opens the composer.
     */
    private void sendPeopleMessage() {
        if (metadata != null) {
            if (metadata.getTotalCount() > 300) {
                showTooManyRecipientsAlert();
            } else {
                openComposeMessage();
            }
        }
    }

    private void setupFilterSettingsBehavior() {
        if (filterSettingsBottomSheet != null) {

            // This throws if the sheet's layout behavior is not a
            // BottomSheetBehavior.
            filterSettingsBehavior = BottomSheetBehavior
                    .from(filterSettingsBottomSheet);
            filterSettingsBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View view, float v) {
                    // ignore
                }

                @Override
                public void onStateChanged(View view, int i) {
                    // Collapsed or hidden gives gestures back to the list: swipe refresh and
                    // app-bar scrolling come back on, and siblings stay in the accessibility tree.
                    // Any visible or moving state turns both off and has the behavior hide sibling
                    // views from accessibility while the sheet is up.
                    switch (i) {
                        case BottomSheetBehavior.STATE_COLLAPSED:
                        case BottomSheetBehavior.STATE_HIDDEN:
                            filterSettingsShowing = false;
                            peopleSwipeRefresh.setEnabled(true);
                            appBarBehavior.setScrollEnabled(true);
                            filterSettingsBehavior.setUpdateImportantForAccessibilityOnSiblings(false);
                            break;
                        case BottomSheetBehavior.STATE_DRAGGING:
                        case BottomSheetBehavior.STATE_SETTLING:
                        case BottomSheetBehavior.STATE_EXPANDED:
                        case BottomSheetBehavior.STATE_HALF_EXPANDED:
                            filterSettingsShowing = true;
                            peopleSwipeRefresh.setEnabled(false);
                            appBarBehavior.setScrollEnabled(false);
                            filterSettingsBehavior.setUpdateImportantForAccessibilityOnSiblings(true);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The expand is posted so it runs after the sheet has been laid out. App-bar scrolling is
     * turned off at once because the callback fires only when the state actually changes.
     */
    private void restoreFilterSettingsState() {
        if (filterSettingsShowing && filterSettingsBottomSheet != null) {
            filterSettingsBottomSheet.post(this::expandFilterSettings);
            appBarBehavior.setScrollEnabled(false);
        }
    }

    private void collapseFilterSettings() {
        if (filterSettingsBehavior != null) {
            filterSettingsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Callback sets scroll and refresh
        }
    }

    private void showFilterSettings() {
        if (filterSettingsBehavior != null) {
            filterSettingsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Callback sets scroll and refresh
        }
    }

    private void handleAddPersonRequest() {
        // For example, peopleRemaining 0 shows the limit alert instead of starting the add flow.
        if (peopleRemaining > 0) {
            // Any search text in the filter is cleared before the add search is posted.
            if (peopleFilter != null && !TextUtils.isEmpty(peopleFilter.getSearchText())) {
                peopleViewModel.setSearchText(null, organizationId, peopleFilter);
            }
            getScopedBus().post(new AddPersonSearchEvent(organizationId));
        } else {
            showPeopleLimitReachedAlert();
        }
    }

    private void showPeopleLimitReachedAlert() {
        PlanningCenterOnlineAlertDialogFragment alertFragment =
                PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.people_limit_reached_alert_title,
                        R.string.people_limit_reached_alert_message);
        alertFragment.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showTooManyRecipientsAlert() {
        PlanningCenterOnlineAlertDialogFragment alertFragment = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.person_email_too_many_recipients_alert_title,
                R.string.person_email_too_many_recipients_alert_message);
        alertFragment.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void openComposeMessage() {
        Intent composeIntent = new Intent(getActivity(), ComposePeopleMessageActivity.class);
        composeIntent.putExtra("organization_id", organizationId);
        // The whole current filter goes to the composer; the recipient count was already checked
        // in sendPeopleMessage.
        composeIntent.putExtra("people_filter", peopleFilter);
        startActivity(composeIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // sortHelper is created in onViewCreated, so it can still be null here.
        if (sortHelper != null) {
            sortHelper.dismissPopup();
        }
    }

    private void updateAddPersonButtonVisibility() {

        if (canAddPerson()) {
            addPersonButton.setVisibility(View.VISIBLE);
        } else {
            addPersonButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs three things together: the add option enabled by the arguments, either permission
     * level at least 6 or the edit-all-people flag, and no active filter (null or empty). A
     * filtered list therefore always hides the button, even for full editors.
     */
    private boolean canAddPerson() {
        boolean canAddPeople = false;
        if (addPersonEnabled && (PermissionHelper.hasLevelAtLeast(maxPermissions, 6) ||
                canEditAllPeople)) {
            if (peopleFilter == null || peopleFilter.isEmpty()) {
                canAddPeople = true;
            }
        }
        return canAddPeople;
    }

    private void onPersonPermissionsLoaded(Person person) {
        // A null person keeps the earlier permission values, but visibility is still worked out
        // again.
        if (person != null) {
            maxPermissions = person.getMaxPermissions();
            canEditAllPeople = person.isCanEditAllPeople();
        }
        updateAddPersonButtonVisibility();
    }

    private void updatePeopleRemaining(Organization organization) {
        // Only a loaded organization enables the button; a null one leaves both the count and the
        // disabled state as they were.
        if (organization != null) {
            peopleRemaining = organization.getPeopleRemaining();
            addPersonButton.setEnabled(true);
        }
    }

    /**
     * The filter decides whether adding is allowed, so visibility is worked out again on each
     * change.
     */
    private void applyFilter(PeopleFilter peopleFilter) {
        this.peopleFilter = peopleFilter;
        updateAddPersonButtonVisibility();
    }

    private void updateMetadataAndCount(PeopleMetadata metadata) {
        this.metadata = metadata;
        updateResultsCountInfo();
    }

    private void submitPeopleList(PagedList<Person> people) {
        peopleAdapter.submitList(people, emptyStateUpdater);
    }

    /**
     * The spinner shows while at least one resource status exists; an empty or null list hides it.
     */
    private void updateRefreshingFromResources(List<ResourceStatus> resourceStatuses) {
        if (resourceStatuses != null) {
            setSwipeEnabled(resourceStatuses.size() > 0);
        } else {
            setSwipeEnabled(false);
        }
    }

    /**
     * Uses the server total when metadata exists; otherwise it falls back to the adapter's item
     * count, which covers only loaded rows. A count of exactly 1 picks the singular string, for
     * example "1" against "2".
     */
    private void updateResultsCountInfo() {
        int count;
        if (this.metadata != null) {
            count = metadata.getTotalCount();
        } else {
            count = peopleAdapter.getItemCount();
        }
        filterResultsCountInfo.setText(String.format(getString(count == 1 ?
                        R.string.filter_results_count_info_singular_text : R.string.filter_results_count_info_text),
                count));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The message item stays only when sending is enabled and the permission level is at least
        // 5, the same test that shows sendMessageSection.
        if (!sendEmailEnabled || !PermissionHelper.hasLevelAtLeast(maxPermissions, 5)) {
            menu.removeItem(R.id.message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.people_title);
        }
        // Sort preferences are applied again on each resume so that changes made elsewhere take
        // effect.
        if (sortHelper != null) {
            sortHelper.onSortPreferencesChanged(getActivity());
        }
    }

    @Subscribe
    public void onDrawerOpened(DrawerOpenedEvent drawerOpenedEvent) {
    }

    @Subscribe
    public void onTopLevelNavigation(TopLevelNavigationEvent topLevelNavigationEvent) {
    }

    @Subscribe
    public void onDoneFilteringPeople(DoneFilteringPeopleEvent event) {
        collapseFilterSettings();
    }

    @Subscribe
    public void onShowPeopleFilter(ShowPeopleFilterEvent event) {
        showFilterSettings();
    }

    @Subscribe
    public void onPeopleSort(PeopleSortEvent peopleSortEvent) {
        // Emptying the adapter first keeps the old order off screen while the invalidated source
        // reloads in the new order.
        peopleAdapter.submitList(null);
        peopleViewModel.invalidateDataSource();
        refreshPeople();
    }

    @Subscribe
    public void onFilterModified(PeopleFilterModifiedEvent event) {
        // Paging is reset before the new filter is saved, because the saved filter changes which
        // pages exist.
        pagingScrollListener.reset();
        peopleViewModel.savePeopleFilter(organizationId, event.peopleFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_FILTER_SETTINGS_SHOWING, filterSettingsShowing);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this::refreshPeople);

        // Child fragments are added only on a fresh start, since the FragmentManager restores them
        // itself after recreation and adding them again would duplicate them.
        if (null == savedInstanceState) {
            if (needsRefresh) {
                needsRefresh = false;
            } else {
                if (!isReady()) {
                    peopleViewModel.loadOrganization(organizationId, apiServiceHelper);
                    if (refreshPeopleFromServer) {
                        peopleViewModel.refreshPeople(organizationId, apiServiceHelper);
                    }
                    planningCenterOnlineViewModel.loadOrganizationData(organizationDataHelper, peopleDataHelper);
                    PeopleFilterRepresentationFragment peopleFilterRepresentationFragment = PeopleFilterRepresentationFragment
                            .newInstance(organizationId, forceSmallLayout);
                    FragmentTransaction peopleContainerTransaction =
                            getChildFragmentManager().beginTransaction();
                    peopleContainerTransaction.replace(R.id.people_filter_representation_container,
                            peopleFilterRepresentationFragment);
                    peopleContainerTransaction.commit();

                    PeopleFilterParentFragment peopleFilterParentFragment = PeopleFilterParentFragment
                            .newInstance(organizationId, forceSmallLayout);
                    FragmentTransaction filterSettingsTransaction =
                            getChildFragmentManager().beginTransaction();
                    filterSettingsTransaction.replace(R.id.filter_settings_container,
                            peopleFilterParentFragment);
                    filterSettingsTransaction.commit();
                }
            }
        }

        // Runs on every view creation, whatever state was saved.
        peopleViewModel.loadAllPeople(false, apiServiceHelper);

        // Read at once from local data, so the send-message section can be decided before the
        // current person's observer fires.
        maxPermissions = peopleDataHelper.getMaxPermissions(getActivity());

        if (sendEmailEnabled && PermissionHelper.hasLevelAtLeast(maxPermissions, 5)) {
            sendMessageSection.setVisibility(View.VISIBLE);
        } else {
            sendMessageSection.setVisibility(View.GONE);
        }

        // A new adapter is built for each view. It is seeded with the paged list the ViewModel
        // already holds, which may be null, so a rebuilt view shows cached rows before the
        // observer delivers again.
        peopleAdapter = new PeopleRecyclerAdapter(personClickListener, getActivity());
        peopleAdapter.submitList(peopleViewModel
                .getPagedPeople(organizationId, peopleDataHelper, peopleIdsToExclude).getValue(), emptyStateUpdater);
        peopleRecyclerView.setAdapter(peopleAdapter);
        peopleRecyclerView.addOnScrollListener(pagingScrollListener);

        sortHelper = new PeopleIndexSortHelper(getActivity(), sortActionSection, peopleDataHelper);

        peopleViewModel.getLoadingStatus().observe(getViewLifecycleOwner(), this::onLoadingStateChanged);
    }

}
