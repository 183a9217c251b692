/*
 * Displays one playlist item and controls playback through a bound audio player service. onStart
 * binds through serviceConnection; on connection the fragment registers itself as the player's
 * callback and updateUi syncs every control with the player state, and onStop removes the callback
 * and unbinds. Playlist data from AudioPlayerViewModel sets firstItem, onTrackChanged sets
 * currentItem, and updateCurrentItemDisplay picks which one to show. While playing,
 * progressUpdater polls the position every 500 ms on the fragment's Handler. Loop mode adds a
 * start and an end seek bar plus a box whose paddings follow their thumbs, and these changes are
 * written back to the player.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.ContentHelperFactory;
import com.elrinix.pco.content.ContentServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.audioplayer.AlbumArtworkImageLoader;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerCallback;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmDownloadWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmPlayWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.EndLoopSeekBar;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;
import com.elrinix.planningcenteronline.views.StartLoopSeekBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import com.squareup.otto.Subscribe;

/**
 * Receives the player callbacks while registered in onServiceConnected, and the scoped bus events
 * after registration in onCreate.
 */
public class AudioPlayerNowPlayingFragment extends PlanningCenterOnlineBaseFragment implements AudioPlayerCallback {

    public static final String TAG = "AudioPlayerNowPlayingFragment";

    /** Fade-outs still running, so that a fade-in can cancel the one on its view. */
    private final Map<View, Animator> runningFadeOuts = new HashMap<>();
    private ImageView albumArt;
    private TextView songKeyText;
    private TextView arrangementText;
    private TextView sectionTitle;
    private TextView titleText;
    private ImageView playPauseButton;
    private View seekForwardButton;
    private View seekBackButton;
    private View skipNextButton;
    private View skipPreviousButton;
    private View preparingIndicator;
    private View loopButton;
    private View loopingEnabledIndicator;
    private View startPlayListButton;
    private View loopingBox;
    private SeekBar audioSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private StartLoopSeekBar startLoopSeekBar;
    private EndLoopSeekBar endLoopSeekBar;
    private View loopBoxContainer;
    private TextView loopTimeText;
    private View youTubeLogo;
    private View downloadingIndicator;
    /**
     * Intrinsic width of the left loop thumb drawable, set in onCreateView and subtracted from the
     * track width in getProgressX; it stays 0 if that drawable cannot be loaded.
     */
    private int leftThumbWidth;
    /**
     * Small horizontal pixel margin from getEdgePaddingPx, added to thumb positions in
     * getProgressX and used to shift the loop time label.
     */
    private int edgePaddingPx;
    /**
     * Resource dimension subtracted from the start thumb's x and added to the end thumb's x so the
     * loop box reaches a little past each thumb.
     */
    private float loopBoxOffset;

    /**
     * Filename last written to titleText, so an unchanged name does not reset the text; a null
     * filename is written every time.
     */
    private String lastFilename;

    /**
     * Restored in onViewCreated from the arguments or saved state, and written back in
     * onSaveInstanceState.
     */
    private boolean checkForPlanConsistency = false;
    private int initiatedFromPlanId;

    private final ImageLoader albumArtworkLoader = AlbumArtworkImageLoader.getInstance();
    private DisplayImageOptions artworkOptions;
    private DisplayImageOptions artworkFallbackOptions;

    /**
     * True from a connection accepted in onServiceConnected until onServiceDisconnected; most
     * player calls are guarded by it.
     */
    private boolean serviceBound = false;
    /**
     * Set while the user drags the main seek bar, so updateProgress stops moving its thumb during
     * the drag.
     */
    private boolean mainSeekDragging = false;
    /**
     * Created with the no-argument constructor, so progressUpdater runs on the looper of the
     * thread that created the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * When true, the main bar's listener clamps a non-user progress change as if it came from the
     * user, then clears the flag after that one event.
     */
    private boolean seekRequested = false;
    /**
     * Set while either loop bar is dragged; it stops updateProgress from moving the main bar and
     * lets the end bar listener forward changes that are not flagged fromUser.
     */
    private boolean loopSeekDragging = false;
    /**
     * Records that the main bar has already been pinned to a loop bound, so the label value moves
     * to that bound only once until an unclamped move resets it.
     */
    private boolean loopBoundsClamped = false;

    /**
     * Assigned in onServiceConnected from the binder and never cleared; onStop checks it for null
     * before removing the callback.
     */
    private AudioPlayerInterface audioPlayer;

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    protected ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance()
            .getServiceTypesDataHelper();

    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected ContentServiceHelper contentServiceHelper = ContentHelperFactory.getInstance().getContentServiceHelper();

    private MediaRouter mediaRouter;

    /**
     * Item most recently reported through onTrackChanged; when it is null the display falls back
     * to firstItem.
     */
    private AudioPlayListItem currentItem;
    /**
     * First playlist item whose isSkip is false, or null for a null, empty or all-skip playlist.
     */
    private AudioPlayListItem firstItem;
    /**
     * Wraps albumArt so the image loader can load artwork into it.
     */
    private ImageAware albumArtView;


    /**
     * Stores both values as arguments under the keys that onViewCreated reads back when there is
     * no saved state; showShowAllPlans is kept under the plan-consistency key.
     */
    public static AudioPlayerNowPlayingFragment newInstance(boolean showShowAllPlans, int initiatedFromPlanId) {
        AudioPlayerNowPlayingFragment fragment = new AudioPlayerNowPlayingFragment();
        Bundle args = new Bundle();
        args.putBoolean("check_for_plan_consistency", showShowAllPlans);
        args.putInt("initiated_from_plan_id", initiatedFromPlanId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        resetControls();
        stopProgressUpdates();
    }

    @Override
    public void onTrackChanged(AudioPlayListItem item) {
        currentItem = item;
        updateCurrentItemDisplay();
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance()
                .trackItemEvent(getActivity(), AudioPlayerNowPlayingFragment.class, "Media Player", null);
    }

    /**
     * Posts PlayAudioEvent on the scoped bus before handing the item to the player; a null player
     * does neither.
     */
    private void startPlayback(AudioPlayerInterface audioPlayerInterface, AudioPlayListItem item) {
        if (audioPlayerInterface != null) {
            getScopedBus().post(new PlayAudioEvent());
            audioPlayerInterface.playItem(item);
        }
    }

    /**
     * Resets firstItem before the scan, so a playlist with no playable item clears the item shown
     * earlier; for skip, skip, A, B the scan stops at A.
     */
    private void onPlayListLoaded(List<AudioPlayListItem> playList) {
        firstItem = null;
        if (playList != null) {
            for (AudioPlayListItem item : playList) {
                if (!item.isSkip()) {
                    firstItem = item;
                    break;
                }
            }
        }
        updateCurrentItemDisplay();
    }

    /**
     * When the saved playlist index differs from -2, asks the content helper to refresh that
     * playlist; otherwise swiping is turned off.
     */
    private void checkPlanConsistency() {
        if (-2 != AudioPlayerUtils.getSavedPlaylistIndex(getActivity())) {
            contentServiceHelper.refreshPlayList(getActivity(),
                    AudioPlayerUtils.getSavedPlaylistIndex(getActivity()));
        } else {
            setSwipeEnabled(false);
        }
    }

    /**
     * Disables every transport button and the loop button, zeroes both bar progresses, shows the
     * initial time strings and hides the loop controls at once; showControls also removes the
     * preparing indicator.
     */
    private void resetControls() {
        playPauseButton.setEnabled(false);
        skipNextButton.setEnabled(false);
        skipPreviousButton.setEnabled(false);
        seekBackButton.setEnabled(false);
        seekForwardButton.setEnabled(false);
        setPlayPauseImage(false);
        audioSeekBar.setProgress(0);
        audioSeekBar.setSecondaryProgress(0);
        audioSeekBar.setEnabled(false);
        currentTimeText.setText(R.string.audio_initial_position_time);
        totalTimeText.setText(R.string.audio_initial_length_time);
        loopButton.setEnabled(false);
        showControls();
        hideLoopControls(false);
    }

    /**
     * Maps a bar's progress to an x pixel. Width 500, paddings 20 and 20, leftThumbWidth 30 and
     * thumb offset 15 give a track of 500 - 40 - 30 + 30 = 460; progress 250 of 1000 gives 0.25 *
     * 460 + edgePaddingPx + 15, which is 136 with a 6 px margin. A max of 0 makes the ratio NaN,
     * and the callers' Math.round turns that into 0.
     */
    private float getProgressX(SeekBar seekBar) {
        int left = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight() - leftThumbWidth
                + seekBar.getThumbOffset() * 2;
        float ratio = (float) seekBar.getProgress() / (float) seekBar.getMax();
        return ratio * left + edgePaddingPx + seekBar.getThumbOffset();
    }

    /**
     * Fills the artwork, section, key, arrangement and title views from the item, or clears them
     * for null.
     */
    private void showItem(AudioPlayListItem item) {
        if (item != null) {
            if (!item.isYouTubeItem()) {
                youTubeLogo.setVisibility(View.INVISIBLE);
                albumArt.setVisibility(View.VISIBLE);
                if (item.isCached()) {
                    downloadingIndicator.setVisibility(View.INVISIBLE);
                    String cacheKey =
                            item.getAttachment().generateCacheKey();
                    AlbumArtworkHelper.INSTANCE
                            .loadArtworkIntoImageAware(albumArtworkLoader,
                                    "cache://" + cacheKey,
                                    albumArtView, artworkOptions,
                                    item.getArtworkUrl(),
                                    artworkFallbackOptions);
                } else {
                    // An uncached item loads straight from its artwork URL and shows the
                    // downloading indicator only while the item is caching or queued for caching.
                    AlbumArtworkHelper.INSTANCE
                            .loadArtworkIntoImageAware(albumArtworkLoader, item.getArtworkUrl(),
                                    albumArtView, artworkOptions,
                                    null, artworkFallbackOptions);
                    if (item.isCaching() || item.isQueuedForCaching()) {
                        downloadingIndicator.setVisibility(View.VISIBLE);
                    } else {
                        downloadingIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Items flagged by isYouTubeItem show the logo in place of the artwork and never
                // the downloading indicator.
                downloadingIndicator.setVisibility(View.INVISIBLE);
                youTubeLogo.setVisibility(View.VISIBLE);
                albumArt.setVisibility(View.INVISIBLE);
            }
            sectionTitle.setText(item.getPlayListSectionName());
            sectionTitle.setVisibility(View.VISIBLE);
            // A null or empty key name hides the key view; INVISIBLE keeps its space in the
            // layout.
            if (item.getSongKeyName() != null && !item.getSongKeyName().isEmpty()) {
                songKeyText.setText(item.getSongKeyName());
                songKeyText.setVisibility(View.VISIBLE);
            } else {
                songKeyText.setVisibility(View.INVISIBLE);
            }
            // Joins the arrangement name and a positive BPM with " - ": "Acoustic" and 72 give
            // "Acoustic - 72", a BPM of 0 gives "Acoustic", and no name gives "72"; if both are
            // absent the view is hidden.
            StringBuilder artAndBpmBuilder = new StringBuilder();
            if (item.getArrangementName() != null && !item.getArrangementName().isEmpty()) {
                artAndBpmBuilder.append(item.getArrangementName());
            }
            if (item.getArrangementBpm() > 0) {
                if (artAndBpmBuilder.length() > 0) {
                    artAndBpmBuilder.append(" - ");
                }
                artAndBpmBuilder.append(item.getArrangementBpm());
            }
            if (artAndBpmBuilder.length() > 0) {
                arrangementText.setText(artAndBpmBuilder.toString());
                arrangementText.setVisibility(View.VISIBLE);
            } else {
                arrangementText.setVisibility(View.INVISIBLE);
            }
            // getAttachment is dereferenced for every item, cached or not.
            String itemFilename = item.getAttachment().getFilenameWithoutExtension();
            if (itemFilename == null || !itemFilename.equals(lastFilename)) {
                lastFilename = itemFilename;
                titleText.setText(itemFilename);
            }
            titleText.setVisibility(View.VISIBLE);
        } else {
            // With no item, the loader receives a null URI for the placeholder, and every text
            // view is hidden.
            albumArt.setVisibility(View.VISIBLE);
            youTubeLogo.setVisibility(View.INVISIBLE);
            downloadingIndicator.setVisibility(View.INVISIBLE);
            AlbumArtworkHelper.INSTANCE.loadArtworkIntoImageAware(albumArtworkLoader,
                    null,
                    albumArtView, artworkOptions,
                    null, artworkFallbackOptions);
            sectionTitle.setVisibility(View.INVISIBLE);
            songKeyText.setVisibility(View.INVISIBLE);
            arrangementText.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True shows the pause drawable and false the play drawable; nothing happens once the fragment
     * is detached or being removed, because requireActivity would fail.
     */
    private void setPlayPauseImage(boolean isPlaying) {
        if (isAdded() && !isRemoving()) {
            if (isPlaying) {
                playPauseButton.setImageDrawable(ContextCompat
                        .getDrawable(requireActivity(), R.drawable.pause_audio_button_selector));
            } else {
                playPauseButton.setImageDrawable(ContextCompat
                        .getDrawable(requireActivity(), R.drawable.play_audio_button_selector));
            }
        }
    }

    /**
     * Syncs the controls with one of four player states: a YouTube item, prepared, preparing, or
     * none of these; the position is refreshed first in every case.
     */
    private void updateUi() {
        updateProgress();
        if (currentItem != null && currentItem.isYouTubeItem()) {
            playPauseButton.setEnabled(true);
            skipNextButton.setEnabled(true);
            skipPreviousButton.setEnabled(true);
            seekBackButton.setEnabled(true);
            seekForwardButton.setEnabled(true);
            // A max of 1 with secondary progress 1 draws the bar as fully buffered while it stays
            // disabled at 0.
            audioSeekBar.setMax(1);
            audioSeekBar.setProgress(0);
            audioSeekBar.setSecondaryProgress(1);
            audioSeekBar.setEnabled(false);
            currentTimeText.setText(R.string.audio_initial_position_time);
            totalTimeText.setText(R.string.audio_initial_length_time);
            playPauseButton.setImageDrawable(ContextCompat
                    .getDrawable(requireActivity(), R.drawable.play_audio_button_selector));
            hideLoopControls(false);
            loopButton.setEnabled(false);
            showControls();
        } else if (audioPlayer.isPrepared()) {
            playPauseButton.setEnabled(true);
            skipNextButton.setEnabled(true);
            skipPreviousButton.setEnabled(true);
            seekBackButton.setEnabled(true);
            seekForwardButton.setEnabled(true);
            audioSeekBar.setMax(audioPlayer.getDuration());
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            // Same percentage-to-milliseconds conversion as in onBufferUpdate.
            audioSeekBar.setSecondaryProgress(
                    (int) (((double) audioPlayer.getBufferPercentage() / 100) * audioPlayer.getDuration()));
            audioSeekBar.setEnabled(true);
            totalTimeText.setText(formatTime(audioPlayer.getDuration()));
            loopButton.setEnabled(true);
            showControls();
            // Both loop bars share the track's duration as max, so their progress values are in
            // the same milliseconds as the main bar.
            startLoopSeekBar.setMax(audioPlayer.getDuration());
            endLoopSeekBar.setMax(audioPlayer.getDuration());
            startLoopSeekBar.setProgress(audioPlayer.getLoopStart());
            endLoopSeekBar.setProgress(audioPlayer.getLoopEnd());
            // Polling starts only while playing; the prepared-but-paused state shows one snapshot.
            if (audioPlayer.isPlaying()) {
                setPlayPauseImage(true);
                startProgressUpdates();
            } else {
                setPlayPauseImage(false);
            }
            if (audioPlayer.isLooping()) {
                showLoopControls(false);
            } else {
                hideLoopControls(false);
            }
        } else if (audioPlayer.isPreparing()) {
            playPauseButton.setEnabled(false);
            audioSeekBar.setEnabled(false);
            hideLoopControls(false);
            loopButton.setEnabled(false);
            showPreparing();
        } else {
            resetControls();
        }
    }

    @Override
    public void onPlaybackComplete() {
        setPlayPauseImage(true);
        playPauseButton.setEnabled(true);
        skipNextButton.setEnabled(true);
        skipPreviousButton.setEnabled(true);
        seekBackButton.setEnabled(true);
        seekForwardButton.setEnabled(true);
        audioSeekBar.setEnabled(true);
        audioSeekBar.setMax(audioPlayer.getDuration());
        loopButton.setEnabled(true);
        startLoopSeekBar.setMax(audioPlayer.getDuration());
        startLoopSeekBar.setProgress(audioPlayer.getLoopStart());
        endLoopSeekBar.setMax(audioPlayer.getDuration());
        endLoopSeekBar.setProgress(audioPlayer.getLoopEnd());
        if (audioPlayer.isLooping()){
            showLoopControls(false);
        } else {
            hideLoopControls(false);
        }
        startProgressUpdates();
    }

    @Override
    public void onPlaybackPrepared() {
        setPlayPauseImage(false);
        stopProgressUpdates();
        if (serviceBound) {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            currentTimeText.setText(formatTime(audioPlayer.getCurrentPosition()));
        }
    }


    @Override
    public void onBufferUpdate(int bufferPercentage) {
        int secondaryProgress = (int) (((double) bufferPercentage / 100) * audioPlayer.getDuration());
        audioSeekBar.setSecondaryProgress(secondaryProgress);
        totalTimeText.setText(formatTime(audioPlayer.getDuration()));
    }

    @Override
    public void onPlaylistChanged() {
        playPauseButton.setEnabled(false);
        audioSeekBar.setEnabled(false);
        stopProgressUpdates();
    }

    @Override
    public void onPlaybackStopped() {
        setPlayPauseImage(false);
    }

    /**
     * The start-playlist button replaces play/pause only when nothing is current but firstItem
     * exists, so with neither item the play/pause button stays visible.
     */
    private void updateCurrentItemDisplay() {
        playPauseButton.setVisibility((currentItem == null && firstItem != null) ? View.INVISIBLE : View.VISIBLE);
        startPlayListButton.setVisibility((currentItem == null && firstItem != null) ? View.VISIBLE : View.INVISIBLE);
        if (currentItem != null) {
            showItem(currentItem);
        } else if (firstItem != null) {
            showItem(firstItem);
        } else {
            showItem(null);
        }
    }

    private void showConfirmDownloadDialog(AudioPlayListItem item) {
        ConfirmDownloadWithUserDialogFragment.newInstance(item)
                .show(getParentFragmentManager(), ConfirmDownloadWithUserDialogFragment.TAG);
    }

    private void showConfirmPlayDialog(AudioPlayListItem item) {
        ConfirmPlayWithUserDialogFragment.newInstance(item)
                .show(getParentFragmentManager(), ConfirmPlayWithUserDialogFragment.TAG);
    }

    /**
     * Hides the main thumb by setting its alpha to 0; mutate keeps that alpha from reaching other
     * users of the same drawable. The box layout is posted so it runs after the loop bars have a
     * measured width.
     */
    private void showLoopControls(boolean animate) {
        fadeIn(loopingEnabledIndicator, animate);
        fadeIn(startLoopSeekBar, animate);
        fadeIn(endLoopSeekBar, animate);
        audioSeekBar.getThumb().mutate().setAlpha(0);
        loopButton.setActivated(true);
        loopBoxContainer.post(() -> layoutLoopBox(animate));
    }

    private void showPreparing() {
        // Only a GONE indicator is changed, so an INVISIBLE one stays hidden.
        if (preparingIndicator.getVisibility() == View.GONE) {
            preparingIndicator.setVisibility(View.VISIBLE);
        }
        loopButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Removes the fade-out from the map before cancelling it, so its end listener fails the
     * identity check and leaves the map alone. Cancelling still runs that listener, which sets
     * INVISIBLE, so VISIBLE has to be set after the cancel.
     */
    private void fadeIn(View view, boolean animate) {
        Animator runningFadeOut = runningFadeOuts.remove(view);
        if (runningFadeOut != null) {
            runningFadeOut.cancel();
        }
        if (animate) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(100);
            // The 100 ms fade-in is not tracked, so a later fade-out cannot cancel it.
            animator.addUpdateListener((valueAnimator) -> applyFadeInAlpha(view, valueAnimator));
            animator.start();
        } else {
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void startProgressUpdates() {
        // Removing first keeps one polling chain: without it, each call would add another chain
        // posting every 500 ms.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Writes the new looping state to the player first, then animates the loop controls to match.
     */
    private void toggleLoop() {
        if (audioPlayer.isLooping()) {
            audioPlayer.setLooping(false);
            loopButton.setActivated(false);
            hideLoopControls(true);
        } else {
            audioPlayer.setLooping(true);
            loopButton.setActivated(true);
            showLoopControls(true);
        }
    }

    /**
     * Registered in onStart with unfiltered events and removed in onStop.
     */
    private final MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().build();
    private final MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
        }
    };

    /**
     * Keeps the loop box's left edge and the label on the start thumb.
     */
    private final SeekBar.OnSeekBarChangeListener startLoopSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
            // A progress equal to the bar's max is ignored, so the box never starts at the far
            // end.
            if (serviceBound && progress != seekBar.getMax()) {
                loopBoxContainer.post(() -> updateStartLoopBox(seekBar, progress));
            }
        }

        private void updateStartLoopBox(SeekBar seekBar, int progress) {
            // Left padding = thumb x - loopBoxOffset: a thumb at 136 px with a 10 px offset gives
            // padding 126, and the label's centre sits edgePaddingPx to its left.
            int startPadding = Math.round(getProgressX(seekBar) - loopBoxOffset);
            loopBoxContainer.setPadding(
                    startPadding, loopBoxContainer.getPaddingTop(),
                    loopBoxContainer.getPaddingRight(), loopBoxContainer.getPaddingBottom());
            loopTimeText.setText(formatTime(progress));
            loopTimeText.setX(startPadding - edgePaddingPx - loopTimeText.getWidth() / 2f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Shows the label at the thumb when the drag starts, before any progress change
            // arrives.
            loopSeekDragging = true;
            loopTimeText.setText(formatTime(seekBar.getProgress()));
            int progressX = Math.round(getProgressX(seekBar));
            loopTimeText.setX(progressX - edgePaddingPx - loopTimeText.getWidth() / 2f);
            fadeIn(loopTimeText, true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Writes the bounds only when the drag ends, with true as the second argument, unlike
            // the false the end bar uses mid-drag.
            loopSeekDragging = false;
            fadeOut(loopTimeText, true);
            if (serviceBound) {
                // Both bounds are sent first, then playback moves to getLoopStart.
                audioPlayer.setLoopStart(seekBar.getProgress(), true);
                audioPlayer.setLoopEnd(endLoopSeekBar.getProgress(), true);
                audioPlayer.seekTo(audioPlayer.getLoopStart());
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener endLoopSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
            // Nothing happens, not even the box update, while getLoopEnd or the new
            // progress is 0.
            if (serviceBound
                    &&
                    audioPlayer.getLoopEnd() != 0
                    &&
                    progress != 0) {
                // During a drag the end bound follows every change, and the start bound is lowered
                // to the same value whenever the end passes below it.
                if (fromUser || loopSeekDragging) {
                    // setLoopStart is called only for values below getLoopStart. setLoopEnd is
                    // called for every move that gets this far.
                    if (progress < audioPlayer.getLoopStart()) {
                        audioPlayer.setLoopStart(progress, false);
                    }
                    audioPlayer.setLoopEnd(progress, false);
                }
                loopBoxContainer.post(() -> updateEndLoopBox(seekBar, progress));
            }
        }

        // Right padding = bar width - (thumb x + loopBoxOffset): width 500, thumb 400 and offset
        // 10 give 90, so the box ends 10 px past the thumb.
        private void updateEndLoopBox(SeekBar seekBar, int progress) {
            int endPadding =
                    seekBar.getWidth()
                            - Math.round(getProgressX(seekBar) + loopBoxOffset);
            loopBoxContainer.setPadding(loopBoxContainer.getPaddingLeft(), loopBoxContainer.getPaddingTop(),
                    endPadding, loopBoxContainer.getPaddingBottom());
            loopTimeText.setText(formatTime(progress));
            int progressX = Math.round(getProgressX(seekBar));
            // The end label is shifted by +edgePaddingPx, the start label by -edgePaddingPx.
            loopTimeText.setX(progressX + edgePaddingPx - loopTimeText.getWidth() / 2f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            loopSeekDragging = true;
            loopTimeText.setText(formatTime(seekBar.getProgress()));
            int progressX = Math.round(getProgressX(seekBar));
            loopTimeText.setX(progressX + edgePaddingPx - loopTimeText.getWidth() / 2f);
            fadeIn(loopTimeText, true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Writes both bounds from the two bars with true as the second argument.
            loopSeekDragging = false;
            fadeOut(loopTimeText, true);
            if (serviceBound) {
                audioPlayer.setLoopStart(startLoopSeekBar.getProgress(), true);
                audioPlayer.setLoopEnd(seekBar.getProgress(), true);
                // Playback is moved to getLoopStart only when the current position lies outside
                // the range from getLoopStart to getLoopEnd.
                if (audioPlayer.getCurrentPosition() > audioPlayer.getLoopEnd()
                        ||
                        audioPlayer.getCurrentPosition() < audioPlayer.getLoopStart()) {
                    audioPlayer.seekTo(audioPlayer.getLoopStart());
                }
                // While paused, this second seek puts playback back at the main bar's position
                // after any seek to the loop start.
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.seekTo(audioSeekBar.getProgress());
                }
            }
        }
    };

    /**
     * Reposts itself every 500 ms until stopProgressUpdates removes it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    private void unbindPlayerService() {
        AudioPlayerUtils.unbindPlayerService(getActivity(), serviceConnection);
    }

    /**
     * A connection that arrives after the fragment is detached or being removed is ignored, so no
     * callback is added and serviceBound stays false.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            if (isAdded() && !isRemoving()) {
                // The binder is cast to ILocalBinder, so the bound service must return one.
                ILocalBinder binder = (ILocalBinder) service;
                audioPlayer = binder.getService();
                serviceBound = true;
                audioPlayer.addCallback(AudioPlayerNowPlayingFragment.this);
                updateUi();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioPlayer keeps the old reference.
            serviceBound = false;
        }
    };

    private void bindPlayerService() {
        AudioPlayerUtils.bindPlayerService(getActivity(), serviceConnection);
    }

    /**
     * Converts about 2 dp to pixels from the horizontal dpi: an xdpi of 480 gives 480 / 160 * 2 =
     * 6 px.
     */
    private int getEdgePaddingPx() {
        float dpi = getResources().getDisplayMetrics().xdpi;
        return Math.round(dpi / DisplayMetrics.DENSITY_DEFAULT * 2);
    }

    /**
     * The time text updates on every poll, but the bar thumb is left alone during either kind of
     * drag so the user's position is not overwritten.
     */
    private void updateProgress() {
        if (serviceBound) {
            if (!mainSeekDragging && !loopSeekDragging) {
                audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            }
            currentTimeText.setText(formatTime(audioPlayer.getCurrentPosition()));
        }
    }

    private void togglePlayPause() {
        // For a YouTube item the button always restarts playback of that item and does not pause
        // or resume.
        if (currentItem != null && currentItem.isYouTubeItem()) {
            startPlayback(audioPlayer, currentItem);
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            stopProgressUpdates();
        } else {
            audioPlayer.start();
            startProgressUpdates();
        }
    }

    private void seekBack() {
        if (serviceBound) {
            audioPlayer.fastForward();
        }
    }

    private void seekForward() {
        if (serviceBound) {
            audioPlayer.rewind();
        }
    }

    private void skipNext() {
        if (serviceBound) {
            audioPlayer.playNextItem();
        }
    }

    private void skipPrevious() {
        if (serviceBound) {
            audioPlayer.playPrevious();
        }
    }

    /**
     * Starts with the player's next item; this button is shown only when no item is current.
     */
    private void startPlayList() {
        if (serviceBound) {
            getScopedBus().post(new PlayAudioEvent());
            audioPlayer.playNextItem();
        }
    }

    /**
     * Renders whole minutes and seconds without capping the minutes: 125000 ms gives "02:05", and
     * 3725000 ms gives "62:05".
     */
    private String formatTime(int millis) {
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toSeconds(millis) / 60,
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    private void refreshOnShow() {
        // Refreshes only when bound; onServiceConnected runs updateUi itself later on.
        if (serviceBound) {
            updateUi();
        }
    }

    /**
     * Also fades the loop box, which showLoopControls brings in through layoutLoopBox, and
     * restores the main thumb to full alpha.
     */
    private void hideLoopControls(boolean animate) {
        fadeOut(loopingEnabledIndicator, animate);
        fadeOut(startLoopSeekBar, animate);
        fadeOut(endLoopSeekBar, animate);
        fadeOut(loopingBox, animate);
        audioSeekBar.getThumb().mutate().setAlpha(255);
        loopButton.setActivated(false);
    }

    private void showControls() {
        // Only a VISIBLE indicator is set to GONE, matching showPreparing, which only changes a
        // GONE one.
        if (preparingIndicator.getVisibility() == View.VISIBLE) {
            preparingIndicator.setVisibility(View.GONE);
        }
        loopButton.setVisibility(View.VISIBLE);
    }

    private void fadeOut(View view, boolean animate) {
        // An animated fade-out is recorded in runningFadeOuts before it starts, so fadeIn can find
        // and cancel it.
        if (animate) {
            // A fade-out already running is left to finish.
            if (runningFadeOuts.containsKey(view)) {
                return;
            }
            view.setAlpha(1f);
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(100);
            animator.addUpdateListener((valueAnimator) -> applyFadeOutAlpha(view, valueAnimator));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Removes the entry only if it is still this animator, so a newer animator
                    // stored for the view is kept.
                    if (runningFadeOuts.get(view) == animation) {
                        runningFadeOuts.remove(view);
                    }
                    view.setVisibility(View.INVISIBLE);
                }
            });
            runningFadeOuts.put(view, animator);
            animator.start();
        } else {
            // A non-animated hide resets alpha to 1, so a later VISIBLE shows the view fully
            // opaque.
            view.setAlpha(1f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onAudioPlayerUIShowing(AudioPlayerUIShowingEvent event) {
        refreshOnShow();
    }

    @Subscribe
    public void onConfirmDownloadWithUser(ConfirmDownloadWithUserEvent event) {
        showConfirmDownloadDialog(event.audioPlayListItem);
    }

    @Subscribe
    public void onConfirmPlayWithUser(ConfirmPlayWithUserEvent event) {
        showConfirmPlayDialog(event.audioPlayListItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getScopedBus().register(this);
        AudioPlayerViewModel playerViewModel = new ViewModelProvider(requireActivity())
                .get(AudioPlayerViewModel.class);
        playerViewModel.getPlayListItems().observe(this, this::onPlayListLoaded);
        mediaRouter = MediaRouter.getInstance(requireActivity());
        Drawable defaultDrawable = ContextCompat
                .getDrawable(requireActivity(), R.drawable.audio_default_album_art_large);
        artworkOptions = AlbumArtworkHelper.INSTANCE.createPlaceholderOptions(defaultDrawable);
        artworkFallbackOptions =
                AlbumArtworkHelper.INSTANCE.createPlaceholderAndEmptyOptions(defaultDrawable);
    }

    /**
     * Any other key is ignored; a change to the playlist-info key restarts loader 3, the loader
     * onViewCreated starts.
     */
    private void onPreferenceChanged(final SharedPreferences sharedPref, final String key) {
        if ("com.elrinix.musicstand.audioplayer.AUDIO_PLAYLIST_INFO".equals(key)) {
            LoaderManager.getInstance(this)
                    .restartLoader(3, null, loaderCallbacks);
        }
    }

    /**
     * Held in a field, so the same instance is registered in onResume and unregistered in onPause.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = this::onPreferenceChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_player_now_playing_fragment, container, false);
        youTubeLogo = v.findViewById(R.id.you_tube_logo);
        albumArt = v.findViewById(R.id.album_art);
        downloadingIndicator = v.findViewById(R.id.audio_file_downloading);
        albumArtView = new ImageViewAwareFixed(albumArt);

        sectionTitle = v.findViewById(R.id.item_section_title);
        songKeyText = v.findViewById(R.id.item_song_key_info);
        arrangementText = v.findViewById(R.id.item_arrangement_info);
        titleText = v.findViewById(R.id.item_title);
        titleText.setSelected(true);
        skipPreviousButton = v.findViewById(R.id.skip_previous);
        skipPreviousButton.setEnabled(false);
        skipPreviousButton.setOnClickListener(this::onSkipPreviousClicked);
        seekBackButton = v.findViewById(R.id.seek_back);
        seekBackButton.setEnabled(false);
        seekBackButton.setOnClickListener(this::onSeekBackClicked);
        startPlayListButton = v.findViewById(R.id.startPlayList);
        startPlayListButton.setOnClickListener(this::onStartPlayListClicked);
        startPlayListButton.setVisibility(View.INVISIBLE);
        playPauseButton = v.findViewById(R.id.playPause);
        playPauseButton.setEnabled(false);
        playPauseButton.setOnClickListener(this::onPlayPauseClicked);
        seekForwardButton = v.findViewById(R.id.seek_forward);
        seekForwardButton.setEnabled(false);
        seekForwardButton.setOnClickListener(this::onSeekForwardClicked);
        skipNextButton = v.findViewById(R.id.skip_next);
        skipNextButton.setEnabled(false);
        skipNextButton.setOnClickListener(this::onSkipNextClicked);
        preparingIndicator = v.findViewById(R.id.preparing_indicator);
        loopingEnabledIndicator = v.findViewById(R.id.looping_enabled_indicator);
        loopingEnabledIndicator.setVisibility(View.GONE);
        loopButton = v.findViewById(R.id.loop);
        loopButton.setEnabled(false);
        loopButton.setOnClickListener(this::onLoopClicked);
        startLoopSeekBar = v.findViewById(R.id.start_loop_seek_bar);
        startLoopSeekBar.setOnSeekBarChangeListener(startLoopSeekListener);
        startLoopSeekBar.setVisibility(View.INVISIBLE);
        endLoopSeekBar = v.findViewById(R.id.end_loop_seek_bar);
        endLoopSeekBar.setOnSeekBarChangeListener(endLoopSeekListener);
        endLoopSeekBar.setVisibility(View.INVISIBLE);
        loopingBox = v.findViewById(R.id.audio_looping_box);
        loopingBox.setVisibility(View.INVISIBLE);
        loopTimeText = v.findViewById(R.id.loop_time);
        loopTimeText.setVisibility(View.INVISIBLE);
        audioSeekBar = v.findViewById(R.id.audioSeekBar);
        audioSeekBar.setEnabled(false);
        // Main bar listener: it limits the position and drives the shared time label.
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                int thisProgress = progress;
                boolean showTimeToast = true;
                // Keep the position within the buffered range and, while looping, within the loop bounds
                if (serviceBound && (fromUser || seekRequested)) {
                    // A seek can't go past the buffered end: with secondary progress 80000, a drag
                    // to 120000 snaps back to 80000.
                    int newProgress = audioSeekBar.getSecondaryProgress();
                    if (thisProgress > newProgress) {
                        thisProgress = newProgress;
                        audioSeekBar.setProgress(thisProgress);
                    }
                    // While looping, the bar is pinned to getLoopStart at the low end and
                    // getLoopEnd at the high end. Only the first clamped event moves the
                    // label value to a bound. Later clamped events leave it until an unclamped
                    // move clears loopBoundsClamped.
                    if (audioPlayer.isLooping()) {
                        if (thisProgress <= audioPlayer.getLoopStart()) {
                            audioSeekBar.setProgress(audioPlayer.getLoopStart());
                            if (!loopBoundsClamped) {
                                thisProgress = audioPlayer.getLoopStart();
                                loopBoundsClamped = true;
                            }
                            showTimeToast = false;
                        }
                        if (thisProgress >= audioPlayer.getLoopEnd()) {
                            audioSeekBar.setProgress(audioPlayer.getLoopEnd());
                            if (!loopBoundsClamped) {
                                thisProgress = audioPlayer.getLoopEnd();
                                loopBoundsClamped = true;
                            }
                            showTimeToast = false;
                        }
                    }
                    // Holds the label value at least one second before the end; a 200000 ms track
                    // caps it at 199000. The bar's own progress is not changed here.
                    if (thisProgress > audioPlayer.getDuration() - 1000) {
                        thisProgress = audioPlayer.getDuration() - 1000;
                    }
                    // Any event that was not pinned to a loop bound clears the flag, so the next
                    // pinned event moves the label again.
                    if (showTimeToast) {
                        loopBoundsClamped = false;
                    }
                    if (seekRequested) {
                        seekRequested = false;
                    }
                }
                // The label moves only for user changes that were not pinned to a loop bound.
                if (fromUser && showTimeToast) {
                    final int labelProgress = thisProgress;
                    loopBoxContainer.post(() -> updateTimeLabel(seekBar, labelProgress));
                }
            }

            // Centres the label on the thumb with no edge margin, unlike the loop bar labels.
            private void updateTimeLabel(SeekBar seekBar, int progress) {
                int progressX = Math.round(getProgressX(seekBar));
                loopTimeText.setText(formatTime(progress));
                loopTimeText.setX(progressX - loopTimeText.getWidth() / 2f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                loopTimeText.setText(formatTime(seekBar.getProgress()));
                int progressX = Math.round(getProgressX(seekBar));
                loopTimeText.setX(progressX - loopTimeText.getWidth() / 2f);
                fadeIn(loopTimeText, true);
                // Set after the label is shown, so polling stops moving the thumb for the rest of
                // the drag.
                mainSeekDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fadeOut(loopTimeText, true);
                if (serviceBound) {
                    audioPlayer.seekTo(seekBar.getProgress());
                }
                mainSeekDragging = false;
            }
        });
        // Each loop bar gets references to the main bar and to the other loop bar.
        startLoopSeekBar.setAudioSeekBar(audioSeekBar);
        startLoopSeekBar.setEndLoopSeekBar(endLoopSeekBar);
        // A one-shot listener: it waits for a non-zero width, unregisters itself, then sets the
        // box's left padding from the start thumb.
        startLoopSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (startLoopSeekBar.getWidth() > 0) {
                    startLoopSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int startPadding = Math.round(getProgressX(startLoopSeekBar) - loopBoxOffset);
                    loopBoxContainer.setPadding(
                            startPadding, loopBoxContainer.getPaddingTop(),
                            loopBoxContainer.getPaddingRight(), loopBoxContainer.getPaddingBottom());
                }
            }
        });
        endLoopSeekBar.setAudioSeekBar(audioSeekBar);
        endLoopSeekBar.setStartLoopSeekBar(startLoopSeekBar);
        // Sets the box's right padding from the end thumb once the end bar has a width, then
        // unregisters.
        endLoopSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (endLoopSeekBar.getWidth() > 0) {
                    endLoopSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int endPadding =
                            endLoopSeekBar.getWidth()
                                    - Math.round(getProgressX(endLoopSeekBar) + loopBoxOffset);
                    loopBoxContainer.setPadding(loopBoxContainer.getPaddingLeft(), loopBoxContainer.getPaddingTop(),
                            endPadding, loopBoxContainer.getPaddingBottom());
                }
            }
        });
        loopBoxContainer = v.findViewById(R.id.loop_box_container);
        currentTimeText = v.findViewById(R.id.currentAudioTime);
        totalTimeText = v.findViewById(R.id.totalAudioTime);
        edgePaddingPx = getEdgePaddingPx();
        Drawable leftThumb =
                ContextCompat
                        .getDrawable(requireActivity(),
                                R.drawable.audio_player_loop_seekbar_left_thumb_drawable);
        // With no drawable the width stays 0, so getProgressX uses the full track width less the
        // paddings.
        if (leftThumb != null) {
            leftThumbWidth = leftThumb.getIntrinsicWidth();
        }
        loopBoxOffset = getResources().getDimension(R.dimen.audio_player_loop_box_offset);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPref.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_check_for_plan_consistency", checkForPlanConsistency);
        outState.putInt("saved_initiated_from_plan_id", initiatedFromPlanId);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindPlayerService();
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (audioPlayer != null) {
            audioPlayer.removeCallback(this);
        }
        unbindPlayerService();
        stopProgressUpdates();
        mediaRouter.removeCallback(mediaRouterCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkPlanConsistency();
        if (savedInstanceState == null) {
            checkForPlanConsistency = requireArguments().getBoolean("check_for_plan_consistency");
            initiatedFromPlanId = requireArguments().getInt("initiated_from_plan_id");
        } else {
            checkForPlanConsistency = savedInstanceState.getBoolean("saved_check_for_plan_consistency");
            initiatedFromPlanId = savedInstanceState.getInt("saved_initiated_from_plan_id");
        }
        LoaderManager.getInstance(this)
                .initLoader(3, null, loaderCallbacks);
    }

    /**
     * Click handlers wired in onCreateView; each ignores the view and calls one action method.
     */
    private void onSkipPreviousClicked(View view) {
        skipPrevious();
    }

    private void onSeekBackClicked(View view) {
        seekBack();
    }

    private void onStartPlayListClicked(View view) {
        startPlayList();
    }

    private void onPlayPauseClicked(View view) {
        togglePlayPause();
    }

    private void onSeekForwardClicked(View view) {
        seekForward();
    }

    private void onSkipNextClicked(View view) {
        skipNext();
    }

    private void onLoopClicked(View view) {
        toggleLoop();
    }

    /**
     * Sets both box paddings from the current thumbs at once; it is posted from showLoopControls
     * so the bars have been measured.
     */
    private void layoutLoopBox(boolean animate) {
        int startPadding = Math.round(getProgressX(startLoopSeekBar) - loopBoxOffset);
        int endPadding =
                endLoopSeekBar.getWidth()
                        - Math.round(getProgressX(endLoopSeekBar) + loopBoxOffset);
        loopBoxContainer.setPadding(startPadding, loopBoxContainer.getPaddingTop(),
                endPadding, loopBoxContainer.getPaddingBottom());
        fadeIn(loopingBox, animate);
    }

    /**
     * Copies the animated value to the view's alpha on every frame of a fade-in.
     */
    private static void applyFadeInAlpha(View view, ValueAnimator valueAnimator) {
        float alpha = (float) valueAnimator.getAnimatedValue();
        view.setAlpha(alpha);
    }

    /**
     * Copies the animated value to the view's alpha on every frame of a fade-out.
     */
    private static void applyFadeOutAlpha(View view, ValueAnimator valueAnimator) {
        float alpha = (float) valueAnimator.getAnimatedValue();
        view.setAlpha(alpha);
    }

    @Override
    public void onPlaybackPaused() {
        setPlayPauseImage(true);
        startProgressUpdates();
    }
}
