/*
 * Shows a compact footer for the playlist item the player service is on: title, playlist name,
 * artwork or a YouTube logo, elapsed time and a visualizer. The fragment binds to the player
 * service in onStart, registers as its AudioPlayerCallback, and updates its views from track and
 * state callbacks. In onStop it removes itself and unbinds. While progress updates run, a handler
 * refreshes the elapsed time every 500 ms. A loader fetches the playlist name when a track
 * arrives, tapping the item or artwork opens AudioPlayerActivity, and the close button stops
 * audio.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.planningcenteronline.activities.CurrentPlayListItemVisibilityController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.audioplayer.AlbumArtworkImageLoader;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerCallback;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.planningcenteronline.audioplayer.events.StopAudioEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.CurrentPlanInfoProvider;
import com.elrinix.planningcenteronline.views.AudioVisualizerView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AudioPlayerCurrentPlayListItemFragment extends PlanningCenterOnlineBaseFragment implements AudioPlayerCallback {

    /**
     * Null until the first connection. Code touching it either checks serviceBound or runs through
     * updateFromService, which is only called once a connection has set it.
     */
    private AudioPlayerInterface audioPlayer;
    private boolean serviceBound = false;

    private View itemInfoContainer;
    private View closeButton;

    private View downloadingIndicator;
    private ImageView albumArt;
    private View youTubeLogo;
    private TextView itemTitle;
    private TextView currentTimeView;
    private TextView itemSubtitle;

    private AudioVisualizerView visualizer;
    private View preparingIndicator;

    public static final String TAG = AudioPlayerCurrentPlayListItemFragment.class.getSimpleName();

    /**
     * Bound to the looper of the thread that constructs the fragment; progressUpdater is posted to
     * it.
     */
    private final Handler handler = new Handler();

    private final ImageLoader artworkLoaderInstance = AlbumArtworkImageLoader.getInstance();

    /**
     * Both option sets are built in onCreate from the same default artwork and passed to every
     * artwork load in updateItem.
     */
    private DisplayImageOptions placeholderImage;

    private DisplayImageOptions errorImage;

    protected PlansDataHelper plansDataHelper;

    protected AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;

    private String playlistTitle;

    public AudioPlayerCurrentPlayListItemFragment() {
        // The data helpers are fetched at construction, so the loader callbacks can use them
        // before any view exists.
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper();
    }

    public static AudioPlayerCurrentPlayListItemFragment newInstance() {
        return new AudioPlayerCurrentPlayListItemFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable defaultDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.audio_default_album_art);
        placeholderImage = AlbumArtworkHelper.INSTANCE.createPlaceholderOptions(defaultDrawable);
        errorImage = AlbumArtworkHelper.INSTANCE.createPlaceholderAndEmptyOptions(defaultDrawable);

        // Registered in onCreate on the same scoped bus that updateItem and stopAudio post to.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.audio_player_current_playlist_item_fragment, container, false);

        itemInfoContainer = view.findViewById(R.id.item_info_container);
        itemInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer();
            }
        });
        // Hidden until onTrackChanged delivers a non-null item. The close button stays disabled
        // until updateFromService runs after the service connects.
        itemInfoContainer.setVisibility(View.GONE);

        downloadingIndicator = view.findViewById(R.id.audio_file_downloading);
        albumArt = (ImageView) view.findViewById(R.id.album_art);
        albumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer();
            }
        });
        youTubeLogo = view.findViewById(R.id.you_tube_logo);
        itemTitle = (TextView) view.findViewById(R.id.item_title);
        currentTimeView = (TextView) view.findViewById(R.id.current_audio_time);
        itemSubtitle = (TextView) view.findViewById(R.id.item_subtitle);
        visualizer = (AudioVisualizerView) view.findViewById(R.id.currently_playing_indicator);
        preparingIndicator = view.findViewById(R.id.preparing_indicator);

        closeButton = view.findViewById(R.id.close);
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the callback before unbinding so no state callbacks arrive while stopped. It
        // also stops the repeating time update, which would otherwise keep reposting itself.
        if (audioPlayer != null) {
            audioPlayer.removeCallback(this);
        }
        unbindService();
        stopProgressUpdates();
        setVisualizerActive(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first callback registration happens in onServiceConnected. Here it is added again
        // and the views refreshed whenever a player reference is already held on resume.
        if (serviceBound && audioPlayer != null) {
            audioPlayer.addCallback(this);
            updateFromService();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPlaybackStopped() {
        setVisualizerActive(false);
    }

    @Override
    public void onPlaybackComplete() {
        setVisualizerActive(true);
        startProgressUpdates();
    }

    @Override
    public void onPlaybackPrepared() {
        setVisualizerActive(false);
        stopProgressUpdates();
    }

    @Override
    public void onPlaybackPaused() {
        setVisualizerActive(true);
        startProgressUpdates();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
       showInitialPosition();
       stopProgressUpdates();
    }

    @Override
    public void onTrackChanged(@Nullable AudioPlayListItem playListItem) {
        if (playListItem != null) {
            Bundle args = new Bundle();
            // The playlist id is passed to loader id 1. If a loader with that id already exists,
            // initLoader reuses it instead of creating a new one, and onCreateLoader does not read
            // these arguments.
            args.putInt("playlist_id", playListItem.getPlayListId());

            LoaderManager.getInstance(this).initLoader(1, args, playlistLoaderCallbacks);

        } else {
            // With no current item the subtitle is cleared, and updateItem then hides the footer.
            playlistTitle = null;
            updatePlaylistTitle();
        }
        updateItem(playListItem);
    }

    @Override
    public void onBufferUpdate(int bufferPercentage) {
    }

    @Override
    public void onPlaylistChanged() {
        stopProgressUpdates();
    }

    private void stopAudio() {
        // The stop event is posted even when unbound; the player is released only when a service
        // is bound.
        getScopedBus().post(new StopAudioEvent());
        if (serviceBound) {
            audioPlayer.releasePlayer();
        }
    }

    private void showInitialPosition() {
        setVisualizerActive(false);
        currentTimeView.setText(R.string.audio_initial_position_time);
    }

    /**
     * Shows whole minutes and seconds, dropping leftover milliseconds and never rolling over into
     * hours. Example: 125,400 ms is 125 s, giving "02:05"; 3,725,000 ms gives "62:05".
     */
    private String formatTime(int milliseconds) {
        return String.format(Locale.US, "%02d:%02d",
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) / 60,
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60
        );
    }

    /**
     * Besides hiding the footer, this tells the host activity if it implements
     * CurrentPlayListItemVisibilityController. showItem likewise asks the host to scroll to the
     * current item.
     */
    private void hideItem() {
        itemInfoContainer.setVisibility(View.GONE);
        if (getActivity() != null && getActivity() instanceof CurrentPlayListItemVisibilityController) {
            ((CurrentPlayListItemVisibilityController) getActivity()).hideCurrentItem();
        }
    }

    private void showItem() {
        itemInfoContainer.setVisibility(View.VISIBLE);
        if (getActivity() != null && getActivity() instanceof CurrentPlayListItemVisibilityController) {
            ((CurrentPlayListItemVisibilityController) getActivity()).scrollToCurrentItem();
        }
    }

    private void setVisualizerActive(boolean isActive) {
        visualizer.setInputActive(isActive);
    }

    /**
     * Must only run once audioPlayer is set. If the player is preparing, the indicator is shown.
     * If it is neither prepared nor preparing, the view resets to the initial time. If it is
     * prepared and playing, the visualizer and time updates start; if prepared but not playing,
     * the visualizer is turned off.
     */
    private void updateFromService() {
        closeButton.setEnabled(true);

        updateTime();

        if (!audioPlayer.isPrepared()) {
            if (audioPlayer.isPreparing()) {
                preparingIndicator.setVisibility(View.VISIBLE);
            } else {
                showInitialPosition();
            }
        } else {
            if (audioPlayer.isPlaying()) {
                setVisualizerActive(true);
                startProgressUpdates();
            } else {
                setVisualizerActive(false);
            }
        }
    }

    private void startProgressUpdates() {
        // Removing before posting keeps a single progressUpdater chain queued. Two chains would
        // each repost themselves and double the refresh rate.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Reposts itself every 500 ms until stopProgressUpdates removes it. The displayed time only
     * changes while the service is bound.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateTime();
            handler.postDelayed(this, 500);
        }
    };

    private void openPlayer() {
        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
        // The plan-consistency extras are added only when the host reports a locked current plan
        // with an id other than -1. These are the extras AudioPlayerActivity reads in
        // onSetupContent.
        if (getActivity() instanceof CurrentPlanInfoProvider &&
            ((CurrentPlanInfoProvider)getActivity()).isCurrentPlanLocked() &&
            ((CurrentPlanInfoProvider)getActivity()).getCurrentPlanId() != -1)
        {
            intent.putExtra("check_for_plan_consistency", true);
            intent.putExtra("initiated_from_plan_id",
                    ((CurrentPlanInfoProvider)getActivity()).getCurrentPlanId());
        }
        // Together, SINGLE_TOP and CLEAR_TOP reuse an existing player activity in the task and
        // clear activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Open Media Player From Current Item Footer");
    }

    private void bindService() {
        AudioPlayerUtils.bindPlayerService(getActivity(), serviceConnection);
    }

    private void unbindService() {
        AudioPlayerUtils.unbindPlayerService(getActivity(), serviceConnection);
    }

    private void updatePlaylistTitle() {
        StringBuilder sb = new StringBuilder();
        // A null or empty title leaves the subtitle blank.
        if (!TextUtils.isEmpty(playlistTitle)) {
            sb.append(playlistTitle);
        }
        itemSubtitle.setText(sb.toString());
    }

    private void updateItem(AudioPlayListItem item) {
        if (item != null) {

            showItem();

            // Posted each time a non-null item is shown, not only on the first one.
            getScopedBus().post(new AudioPlayerUIShowingEvent());

            String title = item.getAttachment().getFilenameWithoutExtension();
            itemTitle.setText(title);

            if (item.isPlaying()) {
                visualizer.setVisibility(View.VISIBLE);
            } else {
                visualizer.setVisibility(View.INVISIBLE);
            }

            if (item.isPreparing()) {
                preparingIndicator.setVisibility(View.VISIBLE);
            } else {
                preparingIndicator.setVisibility(View.INVISIBLE);

            }

            // YouTube items show the logo and never the download indicator. Other items show
            // artwork.
            if (!item.isYouTubeItem()) {
                albumArt.setVisibility(View.VISIBLE);
                youTubeLogo.setVisibility(View.INVISIBLE);

                if (item.isCached()) {
                    downloadingIndicator.setVisibility(View.INVISIBLE);

                    // A cached item's artwork is loaded through its local cache key, with the
                    // artwork URL passed alongside it.
                    String cacheKey = "cache://" + item.getAttachment().generateCacheKey();
                    AlbumArtworkHelper.INSTANCE.loadArtworkIntoImageView(artworkLoaderInstance, cacheKey, albumArt, placeholderImage, item.getArtworkUrl(), errorImage);

                } else {
                    // An uncached item loads straight from the artwork URL, and the download
                    // indicator shows while it is caching or queued.
                    AlbumArtworkHelper.INSTANCE.loadArtworkIntoImageView(artworkLoaderInstance, item.getArtworkUrl(), albumArt, placeholderImage, null, errorImage);

                    if (item.isCaching() || item.isQueuedForCaching()) {
                        downloadingIndicator.setVisibility(View.VISIBLE);
                    } else {
                        downloadingIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                downloadingIndicator.setVisibility(View.INVISIBLE);
                albumArt.setVisibility(View.INVISIBLE);
                youTubeLogo.setVisibility(View.VISIBLE);
            }
        } else {
            hideItem();
        }
    }

    private void updateTime() {
        // Skipped while unbound, so the last displayed time stays until the service connects.
        if (serviceBound) {
            currentTimeView.setText(formatTime(audioPlayer.getCurrentPosition()));
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(
            ComponentName name, IBinder service
        ) {
            // A connection that arrives after the fragment was removed or detached is ignored. A
            // late callback then neither registers with the service nor touches the views, and
            // nothing is recorded.
            if (isAdded() && !isRemoving()) {
                ILocalBinder binder = (ILocalBinder) service;
                audioPlayer = binder.getService();
                serviceBound = true;
                audioPlayer.addCallback(AudioPlayerCurrentPlayListItemFragment.this);

                updateFromService();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Builds a title loader through the data helper from the playlist id that onTrackChanged put
     * in the args. The loaded string becomes the footer subtitle.
     */
    private final LoaderManager.LoaderCallbacks<String> playlistLoaderCallbacks =
        new LoaderManager.LoaderCallbacks<String>() {

            @Override
            public Loader<String> onCreateLoader(int id, Bundle args) {
                int playlistId = args.getInt("playlist_id");
                return audioPlayListItemsDataHelper.createTitleLoader(playlistId, plansDataHelper, getActivity());
            }

            @Override
            public void onLoadFinished(Loader<String> loader, String data) {
                playlistTitle = data;
                updatePlaylistTitle();
            }

            @Override
            public void onLoaderReset(Loader<String> loader) {
                // no-op
            }
        };
}
