/*
 * Shows one organization's songs as a paged list, with a results count, an empty view, pull to
 * refresh, a sort section and a filter bottom sheet. onCreate reads the arguments, registers on
 * the scoped event bus and observes view-model LiveData for metadata, resource statuses, the
 * current filter and the paged songs. Because those observers use the fragment as lifecycle owner,
 * they deliver only once it is started, after onCreateView and onViewCreated have built the views
 * and adapter. Bus events from the filter, sort and view pickers drive reloads, filter changes and
 * bottom-sheet state. The scroll listener asks for more pages only while the latest metadata has a
 * next link.
 */
package com.elrinix.planningcenteronline.songs;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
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
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.models.songs.SongsMetadata;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.events.DrawerOpenedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.sidemenu.events.TopLevelNavigationEvent;
import com.elrinix.planningcenteronline.songs.events.AddSongSearchEvent;
import com.elrinix.planningcenteronline.songs.events.SongSelectedEvent;
import com.elrinix.planningcenteronline.songs.filtering.SongsFilterParentFragment;
import com.elrinix.planningcenteronline.songs.filtering.events.ClearSongsFilterEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.DoneFilteringSongsEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.ShowSongsFilterEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterModifiedEvent;
import com.elrinix.planningcenteronline.songs.sorting.SongsSortEvent;
import com.elrinix.planningcenteronline.songs.sorting.SongsSortHelper;
import com.elrinix.planningcenteronline.songs.sorting.SongsViewEvent;
import com.elrinix.planningcenteronline.views.RecyclerPagedDataOnScrollListener;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.List;

import com.squareup.otto.Subscribe;

public class AllSongsFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * The full class path, used as the log tag for the missing-argument warning.
     */
    public static final String TAG = "com.elrinix.planningcenteronline.songs.AllSongsFragment";

    /**
     * Obtained in onCreate through ViewModelProvider(this), so the same instance and its LiveData
     * survive a configuration change while views are rebuilt.
     */
    private AllSongsViewModel viewModel;

    @BindView(R.id.songs_header_section_app_bar)
    AppBarLayout headerSectionAppBar;
    /**
     * Created per view in onCreateView and attached to the app bar; its scrolling is turned off
     * while the filter sheet is open.
     */
    private SongsAppBarBehavior appBarBehavior;
    @BindView(R.id.header_section_filter_results_count_info)
    TextView filterResultsCountInfo;
    @BindView(R.id.sort_action_section)
    View sortActionSection;
    /**
     * Built in onViewCreated, so it is null before the first view exists; onPause checks for that.
     */
    private SongsSortHelper sortHelper;
    @BindView(R.id.songs_swipe_refresh)
    SwipeRefreshLayout songsSwipeRefresh;

    @BindView(android.R.id.list)
    RecyclerView songsRecyclerView;
    @BindView(android.R.id.empty)
    View emptyView;
    /**
     * Bound as optional, so it is null when the inflated layout has no filter sheet;
     * bottomSheetBehavior then stays null too.
     */
    @BindView(R.id.filter_settings_bottom_sheet)
    LinearLayout filterSettingsBottomSheet;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Saved in onSaveInstanceState, read back in onCreate and reapplied by restoreFilterSettings,
     * so an open sheet reopens after rotation.
     */
    private boolean filterSettingsShowing;

    @BindView(R.id.add_song_button)
    View addSongButton;

    /**
     * Holds -1 when the argument is missing; that value is still passed to the view model and
     * helpers.
     */
    private int organizationId;

    /**
     * Latest metadata from the view model, null until the first delivery; its total count feeds
     * the results text and its next link gates paging.
     */
    private SongsMetadata metadata;
    /**
     * Latest filter from the view model; its search text is reused when an add-song search starts.
     */
    private SongsFilter songsFilter;
    /**
     * Filled in onViewCreated and reused by updateFilter, so it is null if a filter arrives before
     * the view is created.
     */
    private String permissions;

    private boolean addSongEnabled;
    private boolean forceSmallLayout;

    private AllSongsRecyclerAdapter adapter;

    /**
     * Data and API helpers come from singleton factories when the field is initialized; they are
     * protected, so a subclass can replace them.
     */
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

    protected SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    public AllSongsFragment() {
    }

    /**
     * The three keys written here must match those read in onCreate.
     */
    public static AllSongsFragment newInstance(int organizationId, boolean addSongEnabled, boolean forceSmallLayout) {
        AllSongsFragment fragment = new AllSongsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("organization_id", organizationId);
        arguments.putBoolean("add_song_enabled", addSongEnabled);
        arguments.putBoolean("force_small_layout", forceSmallLayout);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The bundle must use the same keys as newInstance; without organization_id, onCreate falls
     * back to -1 and skips menu and bus setup.
     */
    public static AllSongsFragment newInstanceFromArgs(Bundle args) {
        AllSongsFragment fragment = new AllSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), AllSongsFragment.class, "Songs List", null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults are -1 for the organization, true for add-song and false for the small layout.
        organizationId = requireArguments().getInt("organization_id", -1);
        addSongEnabled = requireArguments().getBoolean("add_song_enabled", true);
        forceSmallLayout = requireArguments().getBoolean("force_small_layout", false);

        // With no organization the fragment still observes data but skips the options menu and bus
        // registration, so none of the @Subscribe handlers below receive events.
        if (organizationId == -1) {
            Log.w(TAG, "Required argument is not available: organization ID");
        } else {
            setHasOptionsMenu(true);
            getScopedBus().register(this);
        }

        // Each getter below is passed the same organization ID and helper, and each observer
        // forwards to a private update method.
        viewModel = new ViewModelProvider(this).get(AllSongsViewModel.class);
        viewModel.getSongsMetadata(organizationId, songsDataHelper).observe(this, metadata -> {
            AllSongsFragment.this.updateMetadata(metadata);
        });

        // Any non-empty status list makes updateResourceStatus pass true to setSwipeEnabled; a
        // null or empty list passes false.
        viewModel.getResourceStatuses("filtered_songs", 0, resourcesDataHelper).observe(this, resourceStatuses -> {
            AllSongsFragment.this.updateResourceStatus(resourceStatuses);
        });

        viewModel.getSongsFilter(organizationId, songsDataHelper).observe(this, songsFilter -> {
            AllSongsFragment.this.updateFilter(songsFilter);
        });

        viewModel.getSongsPagedList(organizationId, songsDataHelper).observe(this, songs -> {
            AllSongsFragment.this.submitSongs(songs);
        });

        // Retrieve any persisted data (after phone rotation for example)
        if (savedInstanceState != null) {
            // Only the sheet flag is restored here; restoreFilterSettings acts on it once the
            // views exist.
            filterSettingsShowing = savedInstanceState.getBoolean("SAVED_FILTER_SETTINGS_SHOWING", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.songs, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ready = true;

        // forceSmallLayout picks the compact layout, which may lack the filter sheet; that is why
        // the sheet binding is optional.
        View root = inflater.inflate(forceSmallLayout ?
                R.layout.songs_small_layout :
                R.layout.songs, container, false);

        ButterKnife.bind(this, root);

        // The behavior must be set on the app bar's CoordinatorLayout params to take effect; it
        // starts with scrolling enabled.
        appBarBehavior = new SongsAppBarBehavior(getActivity(), null);
        appBarBehavior.setScrollingEnabled(true);

        ((CoordinatorLayout.LayoutParams) headerSectionAppBar.getLayoutParams()).setBehavior(appBarBehavior);

        // Looked up again and hidden until onViewCreated checks permission and addSongEnabled.
        addSongButton = ViewUtils.findView(root, R.id.add_song_button);
        addSongButton.setOnClickListener(AllSongsFragment.this::onAddSongClicked);
        addSongButton.setVisibility(View.GONE); // default to not shown unless we know otherwise

        ViewUtils.styleSwipeRefresh(songsSwipeRefresh, getActivity());

        // A pull gesture runs reloadSongs, which resets paging and then refreshes from the view
        // model.
        songsSwipeRefresh.setOnRefreshListener(AllSongsFragment.this::reloadSongs);

        setupBottomSheet();

        // must be called *after* setupBottomSheet
        restoreFilterSettings();

        return root;
    }

    /**
     * Handles expanding/collapsing the bottom sheet and disabling
     * swipe to refresh while the bottom sheet is shown.
     */
    private void setupBottomSheet() {
        // Without the sheet, no behavior or callback is set up, and the collapse and show helpers
        // do nothing.
        if (filterSettingsBottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(filterSettingsBottomSheet);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // do nothing
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Any moving or open state counts as showing and any closed state counts as
                    // hidden; for example, a drag from collapsed reports STATE_DRAGGING and
                    // disables app-bar scrolling right away, before the sheet settles.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_DRAGGING:
                        case BottomSheetBehavior.STATE_SETTLING: {
                            // fall through, taking same actions as 3/STATE_EXPANDED...
                        }
                        case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        case BottomSheetBehavior.STATE_EXPANDED: {
                            filterSettingsShowing = true;
                            setRefreshing(false);
                            appBarBehavior.setScrollingEnabled(false);
                            // Dragging is allowed only while the sheet is open; once collapsed it
                            // can only be reopened through showFilterSettings, which sets the
                            // state directly.
                            bottomSheetBehavior.setDraggable(true);
                            break;
                        }
                        case BottomSheetBehavior.STATE_COLLAPSED:
                        case BottomSheetBehavior.STATE_HIDDEN: {
                            filterSettingsShowing = false;
                            setRefreshing(true);
                            appBarBehavior.setScrollingEnabled(true);
                            bottomSheetBehavior.setDraggable(false);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Restores state of the bottom sheet after phone rotation or other change
     */
    private void restoreFilterSettings() {
        // filterSettingsShowing is true only when restored from saved state or left set on this
        // instance by an earlier view.
        if (filterSettingsShowing && filterSettingsBottomSheet != null) {
            // Posting delays the expansion to a later main-thread pass, after the view hierarchy
            // built in onCreateView is attached.
            filterSettingsBottomSheet.post(() -> AllSongsFragment.this.expandFilterSettings());
            // Scrolling is disabled at once instead of waiting for the state callback, so the
            // header cannot scroll before the sheet expands.
            appBarBehavior.setScrollingEnabled(false);
        }
    }

    private void expandFilterSettings() {
        // Has no null check; its only caller runs it after checking that the sheet exists, so
        // setupBottomSheet has already set the behavior.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void collapseFilterSettings() {
        // Null when the layout has no sheet, so done and show events then do nothing.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void showFilterSettings() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Child fragments are added only on a fresh start; on restore the child FragmentManager
        // recreates them itself.
        if (savedInstanceState == null) {
            // A pending refresh flag from the base class is cleared, and the initial setup is
            // skipped.
            if (needsRefresh) {
                needsRefresh = false;
            }
            // Initial setup
            else if (!isReady()) {
                // Initial setup loads both sets of custom fields, refreshes songs and installs the
                // filter summary and filter settings children.
                apiServiceHelper.loadSongCustomFields(getActivity(), organizationId);
                apiServiceHelper.loadArrangementCustomFields(getActivity(), organizationId);
                viewModel.refreshSongs(organizationId);
                SongsFilterRepresentationFragment songsFilterRepresentationFragment =
                        SongsFilterRepresentationFragment.newInstance(organizationId, forceSmallLayout);
                FragmentTransaction songsFilterRepresentationFragmentTransaction =
                        getChildFragmentManager().beginTransaction();
                // replace leaves exactly one fragment in each container even if this runs again.
                songsFilterRepresentationFragmentTransaction.
                        replace(R.id.songs_filter_representation_container,
                                songsFilterRepresentationFragment);
                songsFilterRepresentationFragmentTransaction.commit();
                SongsFilterParentFragment songsFilterFragment =
                        SongsFilterParentFragment.newInstance(organizationId, forceSmallLayout);
                FragmentTransaction songsFilterFragmentTransaction =
                        getChildFragmentManager().beginTransaction();
                songsFilterFragmentTransaction.
                        replace(R.id.filter_settings_container,
                                songsFilterFragment);
                songsFilterFragmentTransaction.commit();
            }
        }

        // Assigns permissions as a side effect for later use by updateFilter; the button shows
        // only when the level check against 6 passes and add-song is enabled.
        if (PermissionHelper.hasLevelAtLeast(permissions = peopleDataHelper.getPermissions(getActivity()), 6)
                && addSongEnabled) {
            addSongButton.setVisibility(View.VISIBLE);
        } else {
            addSongButton.setVisibility(View.GONE);
        }

        int dateStyle = organizationDataHelper.getOrganizationDateFormat(getActivity());
        // A new adapter is built for each view, using the organization's date style and the saved
        // choice of whether to show schedule info.
        adapter = new AllSongsRecyclerAdapter(requireActivity(), dateStyle, songsDataHelper.isViewLastScheduled(getActivity()), songClickListener);
        // Submits the paged list already held by the LiveData, which may be null, so a recreated
        // view shows existing songs without waiting for a new emission.
        adapter.submitList(viewModel.getSongsPagedList(organizationId, songsDataHelper).getValue(), updateListRunnable);
        songsRecyclerView.setAdapter(adapter);
        // scrollListener is a single field, so its paging state carries across views until reset.
        songsRecyclerView.addOnScrollListener(scrollListener);

        sortHelper = new SongsSortHelper(getActivity(), sortActionSection, songsDataHelper);

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingState -> {
            AllSongsFragment.this.handleLoadingState(loadingState);
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("SAVED_FILTER_SETTINGS_SHOWING", filterSettingsShowing);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sortHelper != null) {
            // Closes any open sort popup so it does not stay up while the fragment is paused.
            sortHelper.dismissPopup();
        }
    }

    private void handleLoadingState(Boolean loading) {
        // A null loading value is treated as not loading.
        setEmptyStateLoading(0, (loading != null) ? loading : false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base-class controller may be null, so the title is set only when one is present.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.songs_title);
        }
    }

    private void onAddSongClicked(View v) {
        startAddSongSearch();
    }

    private void startAddSongSearch() {
        // When the current filter has search text, a search is started with that filter before the
        // add-song event is posted; otherwise only the event is posted.
        if (songsFilter != null && !TextUtils.isEmpty(songsFilter.getSearchText())) {
            viewModel.searchSongs(null, organizationId, songsFilter);
        }
        getScopedBus().post(new AddSongSearchEvent(organizationId));
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // This shows or hides the refresh spinner through setRefreshing.
        songsSwipeRefresh.setRefreshing(enabled);
    }

    private void reloadSongs() {
        // The scroll listener is reset before refreshing, so its page counting starts again from
        // the first page.
        scrollListener.reset();
        viewModel.refreshSongs(organizationId);
    }


    /**
     * One listener is shared by every row and reads the Song that the adapter stored under
     * SONG_TAG_KEY.
     */
    private final View.OnClickListener songClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Song song = (Song) v.getTag(R.id.SONG_TAG_KEY);
            // A placeholder row has no song until its page loads.
            if (song != null) {
                getScopedBus().post(new SongSelectedEvent(song));
            }
        }
    };

    /**
     * Runs after the adapter has applied a submitted list, swapping the list and empty view by
     * item count and refreshing the results text.
     */
    private final Runnable updateListRunnable = new Runnable() {

        @Override
        public void run() {
            // The list may finish after the fragment is detached or being removed, so views are
            // touched only while it is still added.
            if (isAdded() && !isRemoving()) {
                songsRecyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                updateResultsCount();
            }
        }
    };

    private final RecyclerPagedDataOnScrollListener scrollListener = new RecyclerPagedDataOnScrollListener() {
        @Override
        public boolean onLoadMore(int page) {
            boolean moreLoaded = false;
            // Returns true only when a next link exists; for example, before any metadata arrives
            // this returns false and nothing is loaded.
            if (metadata != null && metadata.getNextLink() != null) {
                viewModel.loadMoreSongs(organizationId);
                moreLoaded = true;
            }
            return moreLoaded;
        }
    };

    @Subscribe
    public void onDrawerOpened(DrawerOpenedEvent event) {
    }

    @Subscribe
    public void onClearSongsFilter(ClearSongsFilterEvent event) {
        // Only resets paging state; no reload or filter change is requested here.
        scrollListener.reset();
    }

    @Subscribe
    public void onFilterModified(SongsFilterModifiedEvent event) {
        // Paging is reset first, so pages of the old results are not counted against the newly
        // filtered list.
        scrollListener.reset();
        viewModel.applyFilter(organizationId, event.songsFilter);
    }

    @Subscribe
    public void onDoneFilteringSongs(DoneFilteringSongsEvent event) {
        collapseFilterSettings();
    }

    @Subscribe
    public void onShowSongsFilterEvent(ShowSongsFilterEvent event) {
        showFilterSettings();
    }

    /**
     * Order matters: clearing the adapter shows the loading state, invalidating drops old pages,
     * and reloadSongs then resets paging and fetches in the new sort.
     */
    @Subscribe
    public void onSongsSortEvent(SongsSortEvent event) {
        // clear out old data, display loading state
        adapter.submitList(null);
        // clear out old paged data
        viewModel.invalidateDataSource();
        // refresh songs
        reloadSongs();
    }

    @Subscribe
    public void onSongsViewEvent(SongsViewEvent event) {
        // Reads the stored view choice again; the adapter redraws only if the value changed.
        adapter.setShowScheduleInfo(songsDataHelper.isViewLastScheduled(getActivity()));
    }

    @Subscribe
    public void onTopLevelNavigation(TopLevelNavigationEvent event) {
    }

    private void updateMetadata(SongsMetadata metadata) {
        this.metadata = metadata;
        updateResultsCount();
    }

    private void updateResourceStatus(List<ResourceStatus> resourceStatuses) {
        // For example, two statuses pass true, while an empty or null list passes false.
        if (resourceStatuses != null) {
            setSwipeEnabled(resourceStatuses.size() > 0);
        } else {
            setSwipeEnabled(false);
        }
    }

    private void updateFilter(SongsFilter songsFilter) {
        this.songsFilter = songsFilter;
        // With no filter the button shows if permission and the flag allow; if they don't, its
        // visibility is left as it was; any active filter hides it.
        if (songsFilter == null || songsFilter.isEmpty()) {
            if (PermissionHelper.hasLevelAtLeast(permissions, 6) && addSongEnabled) {
                addSongButton.setVisibility(View.VISIBLE);
            }
        } else {
            addSongButton.setVisibility(View.GONE);
        }
    }

    private void submitSongs(PagedList<Song> songs) {
        // updateListRunnable runs once this list has been applied, updating the empty view and
        // count.
        adapter.submitList(songs, updateListRunnable);
    }

    private void updateResultsCount() {
        int totalCount;
        // The total count from metadata is preferred because the adapter may hold only the loaded
        // pages; without metadata the adapter's item count is used.
        if (metadata != null) {
            totalCount = metadata.getTotalCount();
        } else {
            totalCount = adapter.getItemCount();
        }

        // A count of exactly 1 uses the singular string; 0 and anything above 1 use the plural
        // one, with the number inserted by String.format.
        filterResultsCountInfo.setText(String.format(getString(totalCount == 1 ?
                        R.string.filter_results_count_info_singular_text :
                        R.string.filter_results_count_info_text),
                totalCount));
    }
}
