/*
 * Shows one organization's media in a paged recycler with pull-to-refresh, a results count,
 * sorting and a bottom-sheet filter panel, and lets the user switch between a padded, decorated
 * one-span grid layout and a plain linear layout. In onCreate the fragment reads its arguments and
 * the stored layout flag, then observes three LiveData streams from MediaIndexViewModel: metadata
 * drives the count text and load-more, resource statuses drive the refresh indicator, and the
 * paged list goes to the adapter. Otto events from the filter, sort and navigation pieces reset
 * paging and ask the view model to filter or reload. Item taps and one-shot navigation arguments
 * become MediaSelectedEvent posts on the scoped bus.
 */
package com.elrinix.planningcenteronline.media;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaMetadata;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.media.events.MediaSelectedEvent;
import com.elrinix.planningcenteronline.media.filtering.MediaFilterParentFragment;
import com.elrinix.planningcenteronline.media.filtering.MediaFilterRepresentationFragment;
import com.elrinix.planningcenteronline.media.filtering.events.ClearMediaFilterEvent;
import com.elrinix.planningcenteronline.media.filtering.events.DoneFilteringMediaEvent;
import com.elrinix.planningcenteronline.media.filtering.events.MediaFilterModifiedEvent;
import com.elrinix.planningcenteronline.media.filtering.events.ShowMediaFilterEvent;
import com.elrinix.planningcenteronline.media.sorting.MediaSortEvent;
import com.elrinix.planningcenteronline.media.sorting.MediaSortHelper;
import com.elrinix.planningcenteronline.sidemenu.events.TopLevelNavigationEvent;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;
import com.elrinix.planningcenteronline.views.RecyclerPagedDataOnScrollListener;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.List;

import androidx.paging.PagedList;

import com.squareup.otto.Subscribe;

/**
 * Depends on the base fragment for the scoped bus, actionBarController, the ready and needsRefresh
 * flags, setRefreshing and setEmptyStateLoading.
 */
public class MediaIndexFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = MediaIndexFragment.class.getName();


    /**
     * Helpers come from singleton factories when the fragment is constructed and are passed into
     * the view model calls, the sort helper and the custom-field load.
     */
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance()
            .getResourcesDataHelper();
    protected MediasDataHelper mediasDataHelper = MediasDataHelperFactory.getInstance()
            .getMediasDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    @BindView(R.id.media_empty_view)
    protected View emptyView;
    @BindView(R.id.media_swipe_refresh)
    protected SwipeRefreshLayout mediaSwipeRefresh;
    @BindView(R.id.media_recycler_view)
    protected AutoFitGridLayoutRecyclerView mediaRecyclerView;
    private MediaIndexRecyclerAdapter recyclerAdapter;
    @BindView(R.id.media_index_view_toggle_button)
    protected View mediaIndexViewToggleButton;
    @BindView(R.id.media_index_grid_view)
    protected View mediaIndexGridView;
    @BindView(R.id.media_index_list_view)
    protected View mediaIndexListView;
    @BindView(R.id.sort_action_section)
    protected View sortActionSection;
    @BindView(R.id.header_section_filter_results_count_info)
    protected TextView filterResultsCountInfo;
    @BindView(R.id.filter_settings_bottom_sheet)
    LinearLayout filterSettingsBottomSheet;
    private MediaSortHelper sortHelper;
    @BindView(R.id.media_header_section_app_bar)
    protected AppBarLayout headerSectionAppBar;
    private MediaIndexAppBarBehavior appBarBehavior;
    private BottomSheetBehavior<LinearLayout> filterSettingsBehavior;
    /**
     * Kept in instance state so a configuration change reopens the sheet via
     * restoreFilterSheetState.
     */
    private boolean filterSettingsShowing;
    /**
     * Null until the first metadata arrives; while null, load-more is never requested and the
     * count text falls back to the adapter's item count.
     */
    private MediaMetadata mediaMetadata;
    /**
     * When true, the recycler uses a one-span GridLayoutManager plus the spacing decorator and
     * padding; when false, a LinearLayoutManager with no padding. The value is persisted under the
     * show_grid_view preference key.
     */
    private boolean listViewShown;
    /**
     * Holds 4dp converted to whole pixels; for example, a density of 2.625 gives 10.5, which
     * Math.round turns into 11.
     */
    private int gridItemSpacing;
    private MediaTypeGridRecyclerViewItemDecorator itemDecorator;
    private MediaIndexViewModel viewModel;

    private boolean forceSmallLayout;

    private int organizationId;


    /**
     * One shared listener for every item view; it relies on the adapter storing each row's Media
     * under MEDIA_TAG_KEY.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Media media = (Media) view.getTag(R.id.MEDIA_TAG_KEY);
            getScopedBus().post(new MediaSelectedEvent(media, organizationId));
        }
    };

    /**
     * Passed with every submitList so the empty state and count refresh after each list commit.
     */
    private final Runnable dataChangedCallback = new Runnable() {
        @Override
        public void run() {
            // The commit callback can arrive after the fragment is detached or while it is being
            // removed, so view work is skipped then.
            if (isAdded() && !isRemoving()) {
                // With zero items the recycler is hidden and the empty view shown, and the reverse
                // otherwise.
                mediaRecyclerView.setVisibility(recyclerAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(recyclerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                updateResultsCountText();
            }
        }
    };

    private final RecyclerPagedDataOnScrollListener pagingScrollListener = new RecyclerPagedDataOnScrollListener() {
        @Override
        public boolean onLoadMore(int page) {
            boolean moreRequested = false;
            // Asks the view model for more only when the last metadata has a next link; the
            // returned flag tells the listener whether a load actually started.
            if (mediaMetadata != null && mediaMetadata.getNextLink() != null) {
                viewModel.loadMedia(organizationId);
                moreRequested = true;
            }
            return moreRequested;
        }
    };

    /**
     * The two keys written here are the ones onCreate reads back.
     */
    public static MediaIndexFragment newInstance(int organizationId, boolean forceSmallLayout) {
        MediaIndexFragment fragment = new MediaIndexFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("organization_id", organizationId);
        arguments.putBoolean("force_small_layout", forceSmallLayout);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The bundle must be non-null because onCreate calls requireArguments. It may also carry
     * navigation_media_id and navigation_media_name, which onResume consumes.
     */
    public static MediaIndexFragment newInstanceFromArguments(Bundle args) {
        MediaIndexFragment fragment = new MediaIndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInitialize() {

        AnalyticsManager.getInstance().trackItemEvent(getActivity(), MediaIndexFragment.class, "Media List", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        organizationId = requireArguments().getInt("organization_id");
        forceSmallLayout = requireArguments().getBoolean("force_small_layout", false);

        // The default comes from a boolean resource when nothing has been stored yet.
        listViewShown = loadGridViewPreference();

        gridItemSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));

        setHasOptionsMenu(true);

        // The lambdas below call private handlers through this captured reference.
        MediaIndexFragment fragment = this;
        // Scoped to this fragment, so the view model and its LiveData outlive view recreation.
        viewModel = new ViewModelProvider(this).get(MediaIndexViewModel.class);
        // Observers use the fragment as lifecycle owner, so values are delivered only once it is
        // started, which is after onViewCreated has created recyclerAdapter.
        viewModel.getMetadata(organizationId, mediasDataHelper)
                .observe(this, metadata -> fragment.onMetadataChanged(metadata));

        // Watches the resource statuses stored under the "filtered_media" key with id 0.
        viewModel.getResourceStatuses("filtered_media", 0, resourcesDataHelper)
                .observe(this, resourceStatuses
                        -> fragment.onResourceStatusesChanged(resourceStatuses));

        viewModel.getMediaPagedList(organizationId, mediasDataHelper)
                .observe(this, pagedList
                        -> fragment.onMediaPagedListChanged(pagedList));

        // Registered here so the @Subscribe handlers below start receiving bus events.
        getScopedBus().register(this);

        if (savedInstanceState != null) {
            filterSettingsShowing = savedInstanceState.getBoolean("SAVED_FILTER_SETTINGS_SHOWING", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the layout flag on every save, in addition to the write in toggleViewMode.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putBoolean("com.elrinix.planningcenteronline.media.show_grid_view", listViewShown);
        prefsEditor.apply();

        outState.putBoolean("SAVED_FILTER_SETTINGS_SHOWING", filterSettingsShowing);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.media_index, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ready = true;
        // The small layout is chosen when the caller forces it through the arguments.
        View root = inflater.inflate(forceSmallLayout ? R.layout.media_index_small_layout : R.layout.media_index, container, false);
        ButterKnife.bind(this, root);

        // Installs the custom app bar behavior through the CoordinatorLayout params; scrolling
        // starts enabled and is turned off while the filter sheet is open.
        appBarBehavior = new MediaIndexAppBarBehavior(getActivity(), null);
        appBarBehavior.setScrollingEnabled(true);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) headerSectionAppBar.getLayoutParams();
        layoutParams.setBehavior(appBarBehavior);

        ViewUtils.styleSwipeRefresh(mediaSwipeRefresh, getActivity());

        MediaIndexFragment fragment = this;
        mediaSwipeRefresh.setOnRefreshListener(() -> {
            fragment.reloadMedia();
        });

        mediaIndexViewToggleButton.setOnClickListener(view
                -> fragment.onViewToggleClicked(view));

        updateViewToggleState();

        // Setup must run before the restore, because expandFilterSheet uses filterSettingsBehavior
        // without a null check. The restore runs under the same non-null sheet condition under
        // which setup creates the behavior.
        setupFilterSheet();
        restoreFilterSheetState();
        return root;
    }

    private void onViewToggleClicked(View view) {
        toggleViewMode();
    }

    private void setupFilterSheet() {

        if (filterSettingsBottomSheet != null) {
            filterSettingsBehavior = BottomSheetBehavior.from(filterSettingsBottomSheet);
            filterSettingsBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                //This callback is for what action to take upon some particular state changes.
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Collapsed or hidden marks the sheet closed, turns refreshing on, re-enables
                    // app bar scrolling and blocks dragging. A moving or open state does the
                    // reverse. Any other state leaves everything unchanged.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_COLLAPSED:
                        case BottomSheetBehavior.STATE_HIDDEN:
                            filterSettingsShowing = false;
                            setRefreshing(true);
                            appBarBehavior.setScrollingEnabled(true);
                            // With dragging disabled while collapsed, the sheet opens only through
                            // showFilterSheet.
                            filterSettingsBehavior.setDraggable(false);
                            break;
                        case BottomSheetBehavior.STATE_DRAGGING:
                        case BottomSheetBehavior.STATE_SETTLING:
                        case BottomSheetBehavior.STATE_EXPANDED:
                        case BottomSheetBehavior.STATE_HALF_EXPANDED:
                            filterSettingsShowing = true;
                            setRefreshing(false);
                            appBarBehavior.setScrollingEnabled(false);
                            filterSettingsBehavior.setDraggable(true);
                            break;
                    }
                }

                //This callback is for tracking the changes in sliding offset of the bottom sheet.
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        }

    }

    private void restoreFilterSheetState() {
        if (filterSettingsShowing && filterSettingsBottomSheet != null) {
            // Posted so the expand happens after the sheet has been laid out.
            filterSettingsBottomSheet.post(() -> {
                expandFilterSheet();
            });
            // Disables app bar scrolling right away instead of waiting for the sheet callback to
            // report the expanded state.
            appBarBehavior.setScrollingEnabled(false);
        }
    }

    private void updateViewToggleState() {
        // Sets the tooltip and shows exactly one of the two toggle icons from the current flag;
        // the other is kept INVISIBLE so it still takes up its space.
        TooltipCompat.setTooltipText(mediaIndexViewToggleButton, listViewShown
                ? getString(R.string.media_index_show_list_view)
                : getString(R.string.media_index_show_grid_view));
        mediaIndexGridView.setVisibility(listViewShown ? View.INVISIBLE : View.VISIBLE);
        mediaIndexListView.setVisibility(listViewShown ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only on first creation; a recreated fragment keeps its view model data and restored
        // child fragments.
        if (savedInstanceState == null) {
            // A pending refresh flag is consumed, and in that case the initial load is skipped.
            if (needsRefresh) {
                needsRefresh = false;
            } else if (!isReady()) {
                // Loads the custom fields and the first page, then adds the filter summary and
                // filter settings child fragments into their containers.
                apiServiceHelper.loadMediaCustomFields(getActivity(), organizationId);
                viewModel.reloadMedia(organizationId);

                MediaFilterRepresentationFragment representationFragment
                        = MediaFilterRepresentationFragment.newInstance(organizationId, forceSmallLayout);
                FragmentTransaction filterRepresentationTransaction = getChildFragmentManager()
                        .beginTransaction();
                filterRepresentationTransaction.replace(R.id.media_filter_representation_container, representationFragment);
                filterRepresentationTransaction.commit();

                MediaFilterParentFragment filterSettingsFragment
                        = MediaFilterParentFragment.create(organizationId, forceSmallLayout);
                FragmentTransaction filterSettingsTransaction = getChildFragmentManager()
                        .beginTransaction();
                filterSettingsTransaction.replace(R.id.filter_settings_container, filterSettingsFragment);
                filterSettingsTransaction.commit();
            }
        }

        // Chooses the layout manager from the stored flag; toggleViewMode later swaps it in the
        // same way.
        if (listViewShown) {
            mediaRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        } else {
            mediaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerAdapter = new MediaIndexRecyclerAdapter(itemClickListener, getActivity());
        // Submits whatever list the view model holds now, which may be null before loading
        // finishes; the observer from onCreate submits later lists.
        recyclerAdapter.submitList((PagedList) viewModel.getMediaPagedList(organizationId, mediasDataHelper).getValue(), dataChangedCallback);
        recyclerAdapter.setGridLayout(listViewShown);
        mediaRecyclerView.setAdapter(recyclerAdapter);
        mediaRecyclerView.addOnScrollListener(pagingScrollListener);

        // Created in both modes so that toggleViewMode can add or remove the same instance.
        itemDecorator = new MediaTypeGridRecyclerViewItemDecorator();
        itemDecorator.setSpacing(gridItemSpacing);

        if (listViewShown) {
            mediaRecyclerView.addItemDecoration(itemDecorator);
            mediaRecyclerView.setPadding(gridItemSpacing, gridItemSpacing, gridItemSpacing, gridItemSpacing);
        } else {
            mediaRecyclerView.setPadding(0, 0, 0, 0);
        }

        sortHelper = new MediaSortHelper(getActivity(), sortActionSection, mediasDataHelper);

        MediaIndexFragment fragment = this;
        // Tied to the view lifecycle, so it stops when the view is destroyed while the fragment
        // itself survives.
        viewModel.getRefreshing().observe(getViewLifecycleOwner(), loading -> fragment.onLoadingChanged(loading));
    }

    private void onLoadingChanged(Boolean loading) {
        // A null loading value counts as not loading.
        setEmptyStateLoading(0, loading != null ? loading : false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sortHelper != null) {
            // Closes any open sort popup so it does not stay on screen while the fragment is
            // paused.
            sortHelper.dismissPopup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarController controller = actionBarController;
        if (controller != null) {
            controller.setTitleResource(R.string.media_index_title);
        }

        // The navigation extras are one-shot: they are removed after being read, so a later resume
        // does not post again. For example, id 42 posts a Media with id 42 and the passed title,
        // while the default of -1 posts nothing.
        if (getArguments() != null) {
            int incomingMediaId = getArguments().getInt("navigation_media_id", -1);
            getArguments().remove("navigation_media_id");
            String incomingMediaName = getArguments().getString("navigation_media_name");
            getArguments().remove("navigation_media_name");
            if (incomingMediaId != -1) {
                Media media = new Media();
                media.setId(incomingMediaId);
                media.setTitle(incomingMediaName);
                getScopedBus().post(new MediaSelectedEvent(media, organizationId));
            }
        }
    }

    private void onMetadataChanged(MediaMetadata metadata) {
        this.mediaMetadata = metadata;

        updateResultsCountText();
    }

    private void onResourceStatusesChanged(List<ResourceStatus> resourceStatuses) {
        if (resourceStatuses != null) {
            // A non-empty status list turns the indicator on, and an empty or null list turns it
            // off.
            setSwipeEnabled(resourceStatuses.size() > 0);
        } else {
            setSwipeEnabled(false);
        }
    }

    private void onMediaPagedListChanged(PagedList<Media> pagedList) {
        recyclerAdapter.submitList(pagedList, dataChangedCallback);
    }

    private void updateResultsCountText() {
        // The total comes from the server metadata when present. A total of 1 uses the singular
        // string, and any other total, including 0, uses the plural format.
        int totalCount = mediaMetadata != null ? mediaMetadata.getTotalCount() : recyclerAdapter.getItemCount();
        filterResultsCountInfo.setText(String.format(getString(
                (totalCount == 1 ? R.string.filter_results_count_info_singular_text : R.string.filter_results_count_info_text)
                ), totalCount));
    }

    /**
     * Always false.
     */
    public boolean isSearchActive() {
        return false;
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Drives the swipe layout's refreshing indicator rather than its enabled state.
        mediaSwipeRefresh.setRefreshing(enabled);
    }

    /**
     * Branches on the old flag: false switches to the one-span grid, adds the decorator and
     * padding, then flips the flag to true. All items are reported removed before the layout
     * manager swap and re-inserted after it.
     */
    public void toggleViewMode() {
        recyclerAdapter.notifyAllItemsRemoved();
        if (!listViewShown) {
            mediaRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
            mediaRecyclerView.addItemDecoration(itemDecorator);
            mediaRecyclerView.setPadding(gridItemSpacing, gridItemSpacing, gridItemSpacing, gridItemSpacing);
        } else {
            mediaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mediaRecyclerView.removeItemDecoration(itemDecorator);
            mediaRecyclerView.setPadding(0, 0, 0, 0);
        }
        recyclerAdapter.notifyAllItemsInserted();
        // The flag flips only after the layout work, so the toolbar icons, adapter mode and
        // preference all get the new value.
        listViewShown = !listViewShown;
        updateViewToggleState();
        recyclerAdapter.setGridLayout(listViewShown);
        saveGridViewPreference(listViewShown);
    }

    private void reloadMedia() {
        // Resetting the scroll listener first lets page counting start again from the first page
        // of the reloaded data.
        pagingScrollListener.reset();
        viewModel.reloadMedia(organizationId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private boolean loadGridViewPreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean("com.elrinix.planningcenteronline.media.show_grid_view",
                getResources().getBoolean(R.bool.default_show_media_index_grid_view));
    }

    private void saveGridViewPreference(boolean gridViewOn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("com.elrinix.planningcenteronline.media.show_grid_view",
                gridViewOn);
        editor.apply();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void showFilterSheet() {
        // Null when the layout has no bottom sheet, so the call is skipped.
        BottomSheetBehavior behavior = filterSettingsBehavior;
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void expandFilterSheet() {
        // No null check; it is only reached from restoreFilterSheetState after setup has created
        // the behavior.
        filterSettingsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void collapseFilterSheet() {
        BottomSheetBehavior behavior = filterSettingsBehavior;
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Subscribed, but the handler does nothing.
     */
    @Subscribe
    public void onTopLevelNavigation(TopLevelNavigationEvent event) {
    }

    @Subscribe
    public void onShowMediaFilter(ShowMediaFilterEvent event) {
        showFilterSheet();
    }

    @Subscribe
    public void onClearMediaFilter(ClearMediaFilterEvent event) {
        // Only resets paging; no reload is requested here.
        pagingScrollListener.reset();
    }

    @Subscribe
    public void onFilterModified(MediaFilterModifiedEvent event) {
        // Resets paging before filtering, so load-more counts from the new first page.
        pagingScrollListener.reset();
        viewModel.filterMedia(organizationId, event.getMediaFilter());
    }

    @Subscribe
    public void onDoneFilteringMedia(DoneFilteringMediaEvent event) {
        collapseFilterSheet();
    }

    @Subscribe
    public void onMediaSort(MediaSortEvent event) {
        // Clears the adapter, invalidates the data source and then reloads, so rows in the old
        // order are not shown while the re-sorted list loads.
        recyclerAdapter.submitList(null);
        viewModel.invalidateDataSource();
        reloadMedia();
    }
}
