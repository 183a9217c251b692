/*
 * Shows the current audio playlist and drives playback controls for a player service bound in
 * onStart and unbound in onStop. Playlist items arrive through an activity-scoped view model; each
 * time they change, the fragment flattens them into a list of section headers and items for the
 * recycler adapter. Once the service connects, the fragment registers itself as the player's
 * callback, and those callbacks update the play/pause button, elapsed time, visualizer and
 * artwork, with a handler refreshing the time every 500 ms. When the fragment was opened from a
 * plan that differs from the saved playlist, it loads that plan and its item count and shows a
 * banner offering to switch. Events on the scoped bus open the download and play confirmation
 * dialogs.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.ContentHelperFactory;
import com.elrinix.pco.content.ContentServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.audioplayer.AlbumArtworkImageLoader;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerCallback;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmDownloadAllAudioFilesEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmDownloadWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmPlayWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ShowConfirmDownloadAllAudioFilesEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.AudioVisualizerView;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.squareup.otto.Subscribe;

/**
 * Receives player callbacks only after onServiceConnected calls addCallback; onStop removes it
 * again, so callbacks reach this fragment only between onStart and onStop.
 */
public class AudioPlayerListFragment extends PlanningCenterOnlineBaseFragment implements AdapterView.OnItemClickListener, AudioPlayerCallback {

    public static final String TAG = AudioPlayerListFragment.class.getSimpleName();

    private MediaRouteSelector mediaRouteSelector;
    private MediaRouter mediaRouter;
    private MediaRouter.Callback mediaRouterCallback;

    private View playlistInfoHeader;
    private TextView playlistTitleView;
    private View downloadAllButton;
    private View rightPadding;
    private View newPlanLoadedSection;
    private TextView newPlanInfoText;
    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView audioFileList;

    private TextView noAudioFilesView;

    private TextView itemTitleView;
    private View startPlayListButton;
    private ImageView playPauseButton;
    private AudioVisualizerView visualizer;
    private View preparingIndicator;

    private TextView currentAudioTimeView;
    private View audioFileDownloadingIndicator;
    private ImageView albumArtView;
    private View youTubeLogo;

    private DisplayImageOptions albumArtTarget;
    private DisplayImageOptions albumArtPlaceholder;

    /**
     * First entry of the latest playlist that is not marked skip; it fills the now-playing area
     * while the player has no current track. It is never a synthetic header, because it is taken
     * from the unflattened list.
     */
    private AudioPlayListItem firstPlayableItem;
    /**
     * Set by onTrackChanged; null until the player reports a track, and it takes priority over
     * firstPlayableItem in updateViews.
     */
    private AudioPlayListItem currentItem;
    /**
     * Plan and item count loaded for the initiating plan; they exist only to build the new-plan
     * banner text.
     */
    private Plan currentPlan;
    private int planItemCount;

    /**
     * Last title written to itemTitleView, so repeated reports of the same track do not reset the
     * scrolling title.
     */
    private String currentFilename;

    protected PlansDataHelper plansDataHelper;
    protected ServiceTypesDataHelper serviceTypesDataHelper;
    protected AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;
    protected ResourcesDataHelper resourcesDataHelper;
    protected ContentServiceHelper contentServiceHelper;

    private static final String SAVED_CHECK_FOR_PLAN_CONSISTENCY = "saved_check_for_plan_consistency";
    private static final String SAVED_INITIATED_FROM_PLAN_ID = "saved_initiated_from_plan_id";

    /**
     * Both values come from the arguments on first creation and from saved state afterwards, so
     * turning the check off in onLoadNewPlanClick survives recreation; an initiating plan id of -1
     * disables the check.
     */
    private boolean checkForPlanConsistency = false;
    private int initiatedFromPlanId;

    /**
     * Assigned on the first successful connection and not cleared on disconnect; serviceBound is
     * the flag most click paths check before using it.
     */
    private AudioPlayerInterface audioPlayer;
    private boolean serviceBound = false;

    private AudioPlayerRecyclerAdapter adapter;
    private AudioPlayerViewModel viewModel;

    private ListPopupWindow selectedMediaPopup;

    /**
     * Flattened list of header entries and real items in display order; positions stored in view
     * tags index into this list, not into the view model's list.
     */
    private final List<AudioPlayListItem> items = new ArrayList<>();

    private final ImageLoader artworkLoader = AlbumArtworkImageLoader.getInstance();

    private final Handler handler = new Handler();

    /**
     * Reposts itself every 500 ms until removed; startProgressUpdates removes any pending run
     * first, so only one chain is ever scheduled.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateCurrentTime();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * The row's tag holds its position in items; clicks before the service binds are ignored.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!serviceBound) {
                return;
            }
            int position = (int) v.getTag();
            AudioPlayListItem item = items.get(position);
            audioPlayer.downloadItemIfNeeded(item);
        }
    };

    private final View.OnClickListener itemMenuClickListener = (View view) -> AudioPlayerListFragment.this.onItemMenuClick(view);

    /**
     * Flips the skip flag of the item at the given position on the player; ignored while unbound.
     */
    private final AudioPlayerRecyclerAdapter.ToggleSkipItemInterface skipToggleListener = new AudioPlayerRecyclerAdapter.ToggleSkipItemInterface() {
            @Override
            public void onSkipToggled(int position) {
                if (!serviceBound) {
                    return;
                }
                AudioPlayListItem item = items.get(position);
                audioPlayer.setSkip(item, !item.isSkip());
            }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {

            // A connection that arrives after the fragment was detached or is being removed is
            // dropped, so no callback is registered and serviceBound stays false.
            if (!isAdded() || isRemoving()) {
                return;
            }

            ILocalBinder binder = (ILocalBinder) iBinder;
            audioPlayer = binder.getService();
            serviceBound = true;

            audioPlayer.addCallback(AudioPlayerListFragment.this);

            updatePlaybackState();
            // Runs only when the check is enabled, a plan id was given, and it differs from the
            // saved playlist value; for example, initiating plan 42 against saved value 17 starts
            // the plan loader for 42, which in turn starts the items loader and finally shows the
            // banner.
            if (checkForPlanConsistency
                    && initiatedFromPlanId != -1
                    && initiatedFromPlanId != AudioPlayerUtils.getSavedPlaylistIndex(getActivity())) {

                Bundle args = new Bundle();
                args.putInt("plan_id", initiatedFromPlanId);

                LoaderManager.getInstance(AudioPlayerListFragment.this).initLoader(PLAN_LOADER_ID, args, planLoaderCallbacks);

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Two-stage load: the plan loader stores its plan id in onCreateLoader so onLoadFinished can
     * pass the same id on to the items loader.
     */
    private final LoaderManager.LoaderCallbacks<Plan> planLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Plan>() {

                private int planId;

                @Override
                public Loader<Plan> onCreateLoader(int id, Bundle args) {
                    planId = args.getInt("plan_id");
                    return plansDataHelper.getPlanLiveData(planId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Plan> loader, Plan plan) {
                    currentPlan = plan;
                    Bundle args = new Bundle();
                    args.putInt("plan_id", planId);
                    // initLoader reuses an existing items loader with this id, so a repeated plan
                    // result does not start a second items load.
                    LoaderManager.getInstance(AudioPlayerListFragment.this).initLoader(ITEMS_LOADER_ID, args, itemsLoaderCallbacks);
                }

                @Override
                public void onLoaderReset(Loader<Plan> loader) {
                }
            };

    /**
     * Loads the initiating plan's playlist items only to count them for the banner; the list
     * itself is not displayed.
     */
    private final LoaderManager.LoaderCallbacks<List<AudioPlayListItem>> itemsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<AudioPlayListItem>>() {

                @Override
                public Loader<List<AudioPlayListItem>> onCreateLoader(int id, Bundle args) {
                    int planId = args.getInt("plan_id");
                    return audioPlayListItemsDataHelper
                            .createItemsLoader(planId, -1, plansDataHelper, serviceTypesDataHelper, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<AudioPlayListItem>> loader, List<AudioPlayListItem> audioPlayListItems) {
                    // A null result counts as zero items.
                    if (audioPlayListItems != null) {
                        planItemCount = audioPlayListItems.size();
                    } else {
                        planItemCount = 0;
                    }
                    updateNewPlanInfo();
                }

                @Override
                public void onLoaderReset(Loader<List<AudioPlayListItem>> loader) {
                }
            };

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            (sharedPreferences, s) -> AudioPlayerListFragment.this.onPreferenceChanged(sharedPreferences, s);

    private static final int PLAN_LOADER_ID = 1;
    private static final int ITEMS_LOADER_ID = 2;

    private final View.OnClickListener playClickListener = (View v) -> AudioPlayerListFragment.this.handlePlayClick(v);

    private final View.OnClickListener sectionMenuClickListener = (View v) -> AudioPlayerListFragment.this.showSectionPopup(v);

    /**
     * Data helpers come from shared factory singletons when the fragment is constructed, before
     * any lifecycle call. The media route selector is built without categories, and the route
     * callback ignores selections; it is only added in onStart and removed in onStop.
     */
    public AudioPlayerListFragment() {
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
        audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper();
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        contentServiceHelper = ContentHelperFactory.getInstance().getContentServiceHelper();

        mediaRouteSelector = new MediaRouteSelector.Builder()
                .build();

        mediaRouterCallback = new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            }
        };

    }

    @Override
    public void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        // Registering on the scoped bus is what lets the @Subscribe methods below receive events.
        getScopedBus().register(this);

        // Scoping the view model to the activity shares its playlist, status and popup state with
        // the activity's other fragments; the observers stop with this fragment's lifecycle.
        viewModel = new ViewModelProvider(requireActivity()).get(AudioPlayerViewModel.class);

        viewModel.getPopupVisible().observe(this, (popupVisible) -> AudioPlayerListFragment.this.updateHeaderElevation(popupVisible));
        viewModel.getPlayListItems().observe(this, (playListItems) -> AudioPlayerListFragment.this.onPlaylistChanged(playListItems));
        viewModel.getStatusMessage().observe(this, (statusMessage) -> AudioPlayerListFragment.this.updatePlaylistTitle(statusMessage));

        mediaRouter = MediaRouter.getInstance(requireActivity());

        Drawable defaultAlbumArt = ContextCompat.getDrawable(requireActivity(), R.drawable.audio_default_album_art);
        // Two option sets built from the same default art: one for the image target and one that
        // also covers the empty or placeholder case; both are reused for every artwork load.
        albumArtTarget = AlbumArtworkHelper.INSTANCE.createPlaceholderOptions(defaultAlbumArt);
        albumArtPlaceholder = AlbumArtworkHelper.INSTANCE.createPlaceholderAndEmptyOptions(defaultAlbumArt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.audio_player_list_fragment, container, false);

        playlistInfoHeader = view.findViewById(R.id.audio_player_playlist_info_header);
        playlistTitleView = (TextView) view.findViewById(R.id.playlist_info);
        downloadAllButton = view.findViewById(R.id.download_all_button);
        downloadAllButton.setOnClickListener((View v) -> AudioPlayerListFragment.this.onDownloadAllClick(v));

        rightPadding = view.findViewById(R.id.right_padding);

        newPlanLoadedSection = view.findViewById(R.id.new_plan_loaded_section);
        newPlanLoadedSection.findViewById(R.id.load_new_playlist_button)
                .setOnClickListener((View v) -> {
                    AudioPlayerListFragment.this.onLoadNewPlanClick(v);
                });

        newPlanInfoText = (TextView) view.findViewById(R.id.new_plan_info_text);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.playlist_swipe_refresh);
        ViewUtils.styleSwipeRefresh(swipeRefresh, getActivity());
        swipeRefresh.setOnRefreshListener(() -> AudioPlayerListFragment.this.onRefresh());

        audioFileList = (RecyclerView) view.findViewById(R.id.audioFileList);
        audioFileList.setNestedScrollingEnabled(false);

        noAudioFilesView = (TextView) view.findViewById(R.id.noAudioFiles);

        itemTitleView = (TextView) view.findViewById(R.id.item_title);
        itemTitleView.setSelected(true); // necessary for scrolling text
        startPlayListButton = view.findViewById(R.id.startPlayList);
        startPlayListButton.setOnClickListener((View v) -> AudioPlayerListFragment.this.onStartPlayListClick(v));
        // The start button stays hidden and play/pause disabled until updateViews and the player
        // state decide which control applies.
        startPlayListButton.setVisibility(View.INVISIBLE);
        playPauseButton = (ImageView) view.findViewById(R.id.playPause);
        playPauseButton.setEnabled(false);
        playPauseButton.setOnClickListener((View v) -> AudioPlayerListFragment.this.onPlayPauseClick(v));
        visualizer = (AudioVisualizerView) view.findViewById(R.id.currently_playing_indicator);
        preparingIndicator = view.findViewById(R.id.preparing_indicator);
        currentAudioTimeView = (TextView) view.findViewById(R.id.currentAudioTime);
        audioFileDownloadingIndicator = view.findViewById(R.id.audio_file_downloading);
        albumArtView = (ImageView) view.findViewById(R.id.album_art);
        youTubeLogo = view.findViewById(R.id.you_tube_logo);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {

        super.onViewCreated(view, savedInstance);

        // A null saved state means first creation, so the values come from newInstance's
        // arguments; otherwise the saved values win, including a check disabled by the user.
        if (savedInstance == null) {
            checkForPlanConsistency = requireArguments().getBoolean("check_for_plan_consistency");
            initiatedFromPlanId = requireArguments().getInt("initiated_from_plan_id");
        } else {
            checkForPlanConsistency = savedInstance.getBoolean(SAVED_CHECK_FOR_PLAN_CONSISTENCY);
            initiatedFromPlanId = savedInstance.getInt(SAVED_INITIATED_FROM_PLAN_ID);
        }
        adapter = new AudioPlayerRecyclerAdapter(
                requireActivity(),
                skipToggleListener,
                audioFileList,
                itemMenuClickListener,
                itemClickListener,
                playClickListener,
                sectionMenuClickListener
        );

        audioFileList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        audioFileList.setAdapter(adapter);
        // With no item animator, rows change in place when the adapter refreshes active state,
        // without change animations.
        audioFileList.setItemAnimator(null);
        audioFileList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The header gains elevation whenever the list can still scroll up, that is,
                // whenever it is not at its top.
                viewModel.setPopupVisible(audioFileList.canScrollVertically(-1));
            }
        });

        // Loader 3 is the resource cursor loader built by createLoader; onPreferenceChanged
        // restarts the same id when the saved playlist changes.
        LoaderManager.getInstance(this).initLoader(3, null, loaderCallbacks);

    }

    /**
     * Teardown mirrors onStart: the callback is removed before unbinding, the time ticker stops so
     * it cannot run while the fragment is stopped, and the route callback is removed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (audioPlayer != null) {
            audioPlayer.removeCallback(this);
        }
        unbindAudioService();
        stopProgressUpdates();
        mediaRouter.removeCallback(mediaRouterCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindAudioService();
        // Paired with the removeCallback in onStop; the flag value is passed as given.
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preference listener is active only while resumed; the section popup is dismissed so
        // it cannot outlive the paused screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (selectedMediaPopup != null
                && selectedMediaPopup.isShowing()) {
            selectedMediaPopup.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(preferenceListener);
        audioFileList.requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        playItemAt(position);
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.trackItemEvent(getActivity(), AudioPlayerListFragment.class, "Media Player", null);
    }

    /**
     * Cursor over resources of type "plan" for the saved playlist value; its result only drives
     * the refresh indicator.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return resourcesDataHelper.createCursorLoader("plan", AudioPlayerUtils.getSavedPlaylistIndex(getActivity()), getActivity());
    }

    /**
     * The refresh indicator follows whether the cursor has rows: 3 rows keeps it spinning, while 0
     * rows or a null cursor stops it.
     */
    @Override
    protected void onCursorLoaded(final Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            swipeRefresh.setRefreshing(data.getCount() > 0);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_CHECK_FOR_PLAN_CONSISTENCY, checkForPlanConsistency);
        outState.putInt(SAVED_INITIATED_FROM_PLAN_ID, initiatedFromPlanId);
    }

    /**
     * The playing flag is not read; any state change resets the controls to the disabled initial
     * state and stops the ticker.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        resetPlaybackUi();
        stopProgressUpdates();
    }

    /**
     * Passing true to updatePlayPauseButton shows the pause drawable and marks rows and visualizer
     * active; the button is then enabled and the ticker restarted.
     */
    @Override
    public void onPlaybackComplete() {
        updatePlayPauseButton(true);
        playPauseButton.setEnabled(true);
        startProgressUpdates();
    }

    /**
     * Disables play/pause until the player reports a prepared or playing state for the new
     * playlist.
     */
    @Override
    public void onPlaylistChanged() {
        playPauseButton.setEnabled(false);
        stopProgressUpdates();
    }

    @Override
    public void onPlaybackPaused() {
        updatePlayPauseButton(true);
        startProgressUpdates();
    }

    /**
     * Shows the play drawable and writes the position once instead of ticking.
     */
    @Override
    public void onPlaybackPrepared() {
        updatePlayPauseButton(false);
        stopProgressUpdates();
        if (serviceBound) {
            currentAudioTimeView.setText(formatTime(audioPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onPlaybackStopped() {
        updatePlayPauseButton(false);
    }

    @Override
    public void onBufferUpdate(int bufferPercentage) { }

    /**
     * Stores the player's current track and refreshes the now-playing area and the control
     * visibility from it.
     */
    @Override
    public void onTrackChanged(AudioPlayListItem item) {
        currentItem = item;
        updateViews();
    }

    @Subscribe
    public void onAudioPlayerUIShowing(AudioPlayerUIShowingEvent event) {
        onUiShowing();
    }

    @Subscribe
    public void onConfirmDownloadWithUser(ConfirmDownloadWithUserEvent event) {
        showDownloadWithUserConfirm(event.audioPlayListItem);
    }

    /**
     * The dialog's confirmation starts the download only if the service is still bound.
     */
    @Subscribe
    public void onConfirmDownloadAllAudioFiles(ConfirmDownloadAllAudioFilesEvent event) {
        if (serviceBound) {
            audioPlayer.downloadAll();
        }
    }


    @Subscribe
    public void onConfirmPlayWithUser(ConfirmPlayWithUserEvent event) {
        showPlayWithUserConfirm(event.audioPlayListItem);
    }

    @Subscribe
    public void onShowConfirmDownloadAllAudioFiles(ShowConfirmDownloadAllAudioFilesEvent event) {
        showDownloadAllConfirm();
    }

    private void bindAudioService() {
        AudioPlayerUtils.bindPlayerService(getActivity(), serviceConnection);
    }

    private void unbindAudioService() {
        AudioPlayerUtils.unbindPlayerService(getActivity(), serviceConnection);
    }

    private void updateCurrentTime() {
        if (serviceBound) {
            currentAudioTimeView.setText(formatTime(audioPlayer.getCurrentPosition()));
        }
    }

    /**
     * Expects audioPlayer to be set; it is reached only from the connection callback and from
     * onUiShowing after its bound check. A YouTube item is handled first: the button is enabled,
     * time reset and the play drawable shown. Otherwise a prepared player enables the button and,
     * if playing, starts the ticker; a preparing player keeps it disabled; any other state resets
     * the controls.
     */
    private void updatePlaybackState() {
        updateCurrentTime();
        if (currentItem != null && currentItem.isYouTubeItem()) {
            playPauseButton.setEnabled(true);
            currentAudioTimeView.setText(R.string.audio_initial_position_time);
            if (adapter != null) {
                adapter.updateActive(audioPlayer.isPlaying(), items);
            }
            playPauseButton.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.play_audio_button_mini_selector)
            );
        } else if (audioPlayer.isPrepared()) {
            playPauseButton.setEnabled(true);
            if (audioPlayer.isPlaying()) {
                updatePlayPauseButton(true);
                startProgressUpdates();
            } else {
                updatePlayPauseButton(false);
            }
        } else if (audioPlayer.isPreparing()) {
            playPauseButton.setEnabled(false);
        } else {
            resetPlaybackUi();
        }

    }

    /**
     * Builds the banner text from the loaded plan: short dates "A" and service type "B" give "A -
     * B", only the type gives "B", and a null plan gives an empty description. An item count of
     * exactly 1 picks the singular format; any other count, including 0, picks the plural one.
     */
    private void updateNewPlanInfo() {

        StringBuilder descBuf = new StringBuilder();

        if (currentPlan != null) {
            if (!TextUtils.isEmpty(currentPlan.getShortDates())) {
                descBuf.append(currentPlan.getShortDates());
            }
            if (!TextUtils.isEmpty(currentPlan.getServiceTypeName())) {
                if (descBuf.length() > 0) {
                    descBuf.append(" - ");
                }
                descBuf.append(currentPlan.getServiceTypeName());
            }
        }

        int formatId = planItemCount == 1 ? R.string.audio_player_new_plan_loaded_text_single :
                R.string.audio_player_new_plan_loaded_text_non_single;

        // The format string receives the item count first and the description second.
        newPlanInfoText.setText(String.format(getString(formatId), planItemCount, descBuf));

        newPlanLoadedSection.setVisibility(View.VISIBLE);
    }

    /**
     * The play button's tag holds the row position in items.
     */
    private void handlePlayClick(View view) {

        int position = (int) view.getTag();

        playItemAt(position);
    }

    /**
     * Used by the section popup, whose checkbox tag holds the item itself; a checked box means the
     * item is played, so skip is set to the inverse.
     */
    private void onSkipToggled(CompoundButton buttonView, boolean isChecked) {
        AudioPlayListItem item = (AudioPlayListItem) buttonView.getTag();
        audioPlayer.setSkip(item, !isChecked);
    }

    /**
     * Collects every entry in items with the tapped entry's section id, which also includes that
     * section's synthetic header because it carries the same id. The popup is kept in a field so
     * onPause can dismiss it.
     */
    private void showSectionPopup(View v) {
        int position = (int) v.getTag();
        AudioPlayListItem item = items.get(position);
        List<AudioPlayListItem> sectionItems = new ArrayList<>();
        for (AudioPlayListItem it : items) {
            if (item.getPlayListSectionId() == it.getPlayListSectionId()) {
                sectionItems.add(it);
            }
        }
        selectedMediaPopup = new ListPopupWindow(requireActivity());
        SelectedMediaPopupListAdapter popupAdapter = new SelectedMediaPopupListAdapter(requireActivity(), sectionItems, (buttonView, isChecked) -> onSkipToggled(buttonView, isChecked));
        selectedMediaPopup.setAdapter(popupAdapter);
        selectedMediaPopup.setAnchorView(v);
        float horizOffset = getResources().getDimension(R.dimen.selected_media_horizontal_offset);
        selectedMediaPopup.setHorizontalOffset(Math.round(horizOffset));
        selectedMediaPopup.setModal(true);
        selectedMediaPopup.setDropDownGravity(Gravity.END);
        float width = getResources().getDimension(R.dimen.selected_media_popup_width);
        selectedMediaPopup.setContentWidth(Math.round(width));
        selectedMediaPopup.show();
    }

    /**
     * This tag holds the row's ViewHolder rather than a plain position, and the menu click plays
     * the item at that holder's position.
     */
    private void onItemMenuClick(View view) {
        AudioPlayerRecyclerAdapter.ViewHolder vh = (AudioPlayerRecyclerAdapter.ViewHolder) view.getTag();
        int position = vh.getPosition();
        playItemAt(position);
    }

    /**
     * Only a change to the playlist info key restarts the cursor loader, so it re-queries with the
     * newly saved playlist value.
     */
    private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("com.elrinix.musicstand.audioplayer.AUDIO_PLAYLIST_INFO".equals(key)) {
            LoaderManager.getInstance(this).restartLoader(3, null, loaderCallbacks);
        }
    }

    private void onPlayPauseClick(View view) {
        togglePlayPause();
    }

    private void onStartPlayListClick(View view) {
        startPlayback();
    }

    /**
     * Switches the player to the initiating plan, then destroys both plan loaders so a late result
     * cannot reopen the banner, and clears the flag so saved state keeps the check off after
     * recreation.
     */
    private void onLoadNewPlanClick(View view) {
        if (audioPlayer != null) {
            audioPlayer.setPlaylistInfo(initiatedFromPlanId, -1, false);
        }
        LoaderManager.getInstance(AudioPlayerListFragment.this).destroyLoader(PLAN_LOADER_ID);
        LoaderManager.getInstance(AudioPlayerListFragment.this).destroyLoader(ITEMS_LOADER_ID);
        checkForPlanConsistency = false;
        newPlanLoadedSection.setVisibility(View.GONE);
    }

    /**
     * Goes through the bus rather than opening the dialog directly;
     * onShowConfirmDownloadAllAudioFiles then counts downloadable items.
     */
    private void onDownloadAllClick(View view) {
        getScopedBus().post(new ShowConfirmDownloadAllAudioFilesEvent());
    }

    /**
     * When the saved playlist value is -2, no refresh is requested and the indicator is cleared at
     * once; otherwise the onCursorLoaded path controls the indicator.
     */
    private void onRefresh() {
        if (-2 != AudioPlayerUtils.getSavedPlaylistIndex(getActivity())) {
            contentServiceHelper.refreshPlayList(getActivity(), AudioPlayerUtils.getSavedPlaylistIndex(getActivity()));
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Called when the player UI becomes visible, to resync the controls with the service; it does
     * nothing until bound.
     */
    private void onUiShowing() {

        if (!serviceBound) {
            return;
        }

        updatePlaybackState();

    }

    /**
     * A null or empty status falls back to the default playlist title.
     */
    private void updatePlaylistTitle(String statusMessage) {
        playlistTitleView.setText((statusMessage == null || statusMessage.equals("")) ?
                getString(R.string.default_audio_playlist_title) : statusMessage);
    }

    /**
     * The PlayAudioEvent is posted before the player is told to play; a null player does nothing,
     * including no event.
     */
    private void playItem(AudioPlayerInterface player, AudioPlayListItem item) {

        if (player != null) {

            getScopedBus().post(new PlayAudioEvent());

            player.playItem(item);

        }

    }

    /**
     * Out-of-range positions are ignored: with 4 entries, position 4 fails the check because 3 <
     * 4. Items marked skip are not played.
     */
    private void playItemAt(int position) {
        if (serviceBound) {
            if (items.size() - 1 < position) {
                return;
            }
            AudioPlayListItem item = items.get(position);
            if (!item.isSkip()) {
                playItem(audioPlayer, item);
            }
        }
    }

    private void startPlayback() {
        if (serviceBound) {

            getScopedBus().post(new PlayAudioEvent());

            audioPlayer.startPlaylist();

        }
    }

    /**
     * A YouTube item is restarted through playItem rather than paused or resumed; otherwise the
     * player toggles and the ticker follows. This path uses audioPlayer without checking
     * serviceBound.
     */
    private void togglePlayPause() {

        if (currentItem != null && currentItem.isYouTubeItem()) {

            playItem(audioPlayer, currentItem);

        } else if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            stopProgressUpdates();
        } else {
            audioPlayer.start();
            startProgressUpdates();
        }

    }

    /**
     * Returns the controls to their initial state: disabled button, play drawable, inactive rows
     * and visualizer, and the initial time text.
     */
    private void resetPlaybackUi() {
        playPauseButton.setEnabled(false);
        updatePlayPauseButton(false);
        currentAudioTimeView.setText(R.string.audio_initial_position_time);
    }

    private void updatePlayingIndicator(AudioPlayListItem currentPlayListItem) {
        visualizer.setVisibility(currentPlayListItem != null && currentPlayListItem.isPlaying() ?
                View.VISIBLE : View.INVISIBLE);
    }

    private void updatePreparingIndicator(AudioPlayListItem currentPlayListItem) {
        preparingIndicator.setVisibility(currentPlayListItem != null && currentPlayListItem.isPreparing() ?
                View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The title is rewritten only when the filename changes; a null item clears both the title and
     * the cached name, so the next track always sets its title.
     */
    private void updateNowPlaying(AudioPlayListItem currentPlayListItem) {

        if (currentPlayListItem != null) {

            String filenameWithoutExtension = currentPlayListItem.getAttachment().getFilenameWithoutExtension();
            if (!filenameWithoutExtension.equals(currentFilename)) {
                currentFilename = filenameWithoutExtension;
                itemTitleView.setText(currentFilename);
            }

        } else {

            currentFilename = null;
            itemTitleView.setText(null);

        }

        updatePlayingIndicator(currentPlayListItem);
        updatePreparingIndicator(currentPlayListItem);

        updateArtwork(currentPlayListItem);
    }

    private void updateArtwork(AudioPlayListItem currentPlayListItem) {

        if (currentPlayListItem == null) {
            albumArtView.setVisibility(View.VISIBLE);
            youTubeLogo.setVisibility(View.INVISIBLE);
            audioFileDownloadingIndicator.setVisibility(View.INVISIBLE);
            AlbumArtworkHelper.INSTANCE.loadArtworkIntoImageView(artworkLoader, null, albumArtView, albumArtTarget, null, albumArtPlaceholder);
        } else if (!currentPlayListItem.isYouTubeItem()) {

            // restores regular art if switching from YT item

            albumArtView.setVisibility(View.VISIBLE);
            youTubeLogo.setVisibility(View.INVISIBLE);

            if (currentPlayListItem.isCached()) {
                audioFileDownloadingIndicator.setVisibility(View.INVISIBLE);
                AlbumArtworkHelper.INSTANCE.loadArtworkIntoImageView(artworkLoader, "cache://" + currentPlayListItem.getAttachment().generateCacheKey(),
                        albumArtView,
                        albumArtTarget,
                        currentPlayListItem.getArtworkUrl(),
                        albumArtPlaceholder);
            } else {
                AlbumArtworkHelper.INSTANCE.loadArtworkIntoImageView(artworkLoader, currentPlayListItem.getArtworkUrl(), albumArtView, albumArtTarget, null, albumArtPlaceholder);
                if (currentPlayListItem.isCaching() || currentPlayListItem.isQueuedForCaching()) {
                    audioFileDownloadingIndicator.setVisibility(View.VISIBLE);
                } else {
                    audioFileDownloadingIndicator.setVisibility(View.INVISIBLE);
                }
            }

        } else {

            audioFileDownloadingIndicator.setVisibility(View.INVISIBLE);
            albumArtView.setVisibility(View.INVISIBLE);
            youTubeLogo.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns early once detached or removing, since requireActivity would throw. True shows the
     * pause drawable and marks adapter rows and visualizer input active; false does the reverse.
     */
    private void updatePlayPauseButton(boolean isPaused) {

        if (!isAdded() || isRemoving()) {
            return;
        }

        if (isPaused) {
            playPauseButton.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.pause_audio_button_mini_selector)
            );
        } else {
            playPauseButton.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.play_audio_button_mini_selector)
            );
        }
        if (adapter != null) {
            adapter.updateActive(isPaused, items);
        }
        visualizer.setInputActive(isPaused);
    }

    /**
     * The start button shows only when there is no current track but at least one playable item;
     * otherwise play/pause shows. For now-playing, the current track wins over the first playable
     * item, and if neither exists the area is cleared.
     */
    private void updateViews() {

        boolean hideStartButtonOnPlay = currentItem != null || firstPlayableItem == null;
        playPauseButton.setVisibility(
                hideStartButtonOnPlay ?
                        View.VISIBLE : View.INVISIBLE);
        startPlayListButton.setVisibility(
                hideStartButtonOnPlay ?
                        View.INVISIBLE : View.VISIBLE);

        if (currentItem != null) {
            updateNowPlaying(currentItem);
        } else if (firstPlayableItem != null) {
            updateNowPlaying(firstPlayableItem);
        } else {
            updateNowPlaying(null);
        }
    }

    /**
     * Counts downloadable entries in the flattened list, so 3 downloadable items open the dialog
     * with 3, and 0 opens nothing. The dialog uses the child fragment manager.
     */
    private void showDownloadAllConfirm() {

        int toDownloadCount = 0;
        for (AudioPlayListItem item : items) {
            if (item.isDownloadable()) {
                toDownloadCount++;
            }
        }
        if (toDownloadCount > 0) {
            ConfirmDownloadAllAudioFilesDialogFragment fragment =
                    ConfirmDownloadAllAudioFilesDialogFragment.newInstance(toDownloadCount);
            fragment.show(getChildFragmentManager(), ConfirmDownloadAllAudioFilesDialogFragment.TAG);
        }
    }

    /**
     * Both confirmations use the parent fragment manager, unlike the download-all dialog.
     */
    private void showDownloadWithUserConfirm(AudioPlayListItem item) {
        ConfirmDownloadWithUserDialogFragment fragment =
                ConfirmDownloadWithUserDialogFragment.newInstance(item);
        fragment.show(getParentFragmentManager(), ConfirmDownloadWithUserDialogFragment.TAG);
    }

    private void showPlayWithUserConfirm(AudioPlayListItem item) {
        ConfirmPlayWithUserDialogFragment fragment =
                ConfirmPlayWithUserDialogFragment.newInstance(item);
        fragment.show(getParentFragmentManager(), ConfirmPlayWithUserDialogFragment.TAG);
    }

    /**
     * Arguments are read back in onViewCreated on first creation, under the same keys.
     */
    public static AudioPlayerListFragment newInstance(boolean checkForPlanConsistency, int initiatedFromPlanId) {

        AudioPlayerListFragment fragment = new AudioPlayerListFragment();
        Bundle args = new Bundle();
        args.putBoolean("check_for_plan_consistency", checkForPlanConsistency);
        args.putInt("initiated_from_plan_id", initiatedFromPlanId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds items from scratch, adding a header entry whenever the section id changes from the
     * previous item. Sections 10, 10, 11 give [H10, a, b, H11, c]. The id starts at -1, so the
     * first item gets a header unless its own section id is -1. Each header copies the id,
     * playlist, section, BPM and key fields of the first item in its section.
     */
    private void onPlaylistChanged(List<AudioPlayListItem> playListItems) {

        items.clear();
        firstPlayableItem = null;
        int downloadableCount = 0;
        if (playListItems != null && playListItems.size() > 0) {
            noAudioFilesView.setVisibility(View.INVISIBLE);
            int sectionId = -1;
            for (AudioPlayListItem item : playListItems) {
                if (item.isDownloadable()) {
                    downloadableCount++;
                }
                if (item.getPlayListSectionId() != sectionId) {
                    AudioPlayListItem sectionItem = new AudioPlayListItem();
                    sectionItem.setId(item.getId());
                    sectionItem.setPlayListId(item.getPlayListId());
                    sectionItem.setPlayListSectionId(item.getPlayListSectionId());
                    sectionItem.setPlayListSectionName(item.getPlayListSectionName());
                    sectionItem.setArrangementBpm(item.getArrangementBpm());
                    sectionItem.setSongKeyName(item.getSongKeyName());
                    sectionItem.setHeader(true);
                    sectionId = item.getPlayListSectionId();
                    items.add(sectionItem);
                }
                items.add(item);
            }
            // Taken from the original list, so a header entry can never become the first playable
            // item.
            for (AudioPlayListItem item : playListItems) {
                if (!item.isSkip()) {
                    firstPlayableItem = item;
                    break;
                }
            }
        } else {
            noAudioFilesView.setVisibility(View.VISIBLE);
        }

        updateViews();
        // The download-all button and the right padding take turns in the same space: one is shown
        // and the other removed.
        if (downloadableCount > 0) {
            downloadAllButton.setVisibility(View.VISIBLE);
            rightPadding.setVisibility(View.GONE);
        } else {
            downloadAllButton.setVisibility(View.GONE);
            rightPadding.setVisibility(View.VISIBLE);
        }
        // Submitted last so the adapter sees the fully rebuilt list after the views are updated.
        adapter.submitList(items);
    }

    /**
     * Elevation is only set when it actually changes, from 0 to the dimension value or from
     * positive back to 0.
     */
    private void updateHeaderElevation(boolean popupVisible) {
        if (popupVisible) {
            if (playlistInfoHeader.getElevation() == 0) {
                playlistInfoHeader.setElevation(getResources().getDimension(R.dimen.media_player_header_section_elevation));
            }
        } else {
            if (playlistInfoHeader.getElevation() > 0) {
                playlistInfoHeader.setElevation(0);
            }
        }
    }

    /**
     * Removing first prevents a second self-reposting chain; posting runs the first update at
     * once.
     */
    private void startProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Whole seconds are split into minutes and seconds: 125000 ms is 125 s, giving "02:05".
     * Minutes are not capped at 59, so 3725000 ms gives "62:05".
     */
    private String formatTime(int currentPosition) {
        return String.format(
                Locale.US,
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) / 60,
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) % 60
        );
    }


}
