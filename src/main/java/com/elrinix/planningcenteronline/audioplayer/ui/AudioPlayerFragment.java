/*
 * Drives the media player screen: it binds to a playback service in onStart, registers itself as
 * that service's callback, playlist observer and YouTube interface, and mirrors the player's state
 * into the play, skip, seek, loop and volume controls. Playlist changes arrive through
 * onPlaylistUpdated, which refills the shared playList behind the list adapter, starts a task that
 * blurs the playing item's embedded art into the list background, and updates the download menu.
 * When the screen is opened from a plan other than the loaded one, a plan loader chains to an
 * items loader so it can offer that plan's playlist instead. onStop detaches the callbacks and
 * unbinds. Actions queued from the YouTube player activity run only on the next service
 * connection.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.ui.MetronomeActivity;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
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
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.EventLogUtils;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerCallback;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerPlayListObserver;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.YouTubePlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmDownloadAllAudioFilesEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmDownloadWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmPlayWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ShowAlbumDetailEvent;
import com.elrinix.planningcenteronline.blur.StackBlurManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.EndLoopSeekBar;
import com.elrinix.planningcenteronline.views.StartLoopSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the list click, playback callback, playlist observer and YouTube interfaces so the
 * bound service can call straight back into it; the service holds these references from
 * onServiceConnected until onStop clears them.
 */
public class AudioPlayerFragment extends PlanningCenterOnlineBaseFragment
  implements AdapterView.OnItemClickListener, AudioPlayerCallback,
  AudioPlayerPlayListObserver, YouTubePlayerInterface {

  public static final String TAG = AudioPlayerFragment.class.getSimpleName();

  /**
   * Whether the you tube warning dialog has been shown after the first time it's encountered
   */
  private static final String YOU_TUBE_DIALOG_SHOWN_KEY =
    AudioPlayerFragment.class.getSimpleName() + ".you_tube_dialog_has_been_displayed";

  /**
   * Shows a TransitionDrawable once PlayListBackgroundTask has run; onPostExecute reads this
   * drawable's second layer as the start image of the next fade.
   */
  private ImageView backgroundImage;
  private ListView audioFileList;
  private TextView noAudioFilesText;
  private ImageView playPauseButton;
  private View volumeMinusButton;
  private View volumePlusButton;
  private SeekBar audioSeekBar;
  private View loopButton;
  private StartLoopSeekBar startLoopSeekBar;
  private EndLoopSeekBar endLoopSeekBar;
  private View loopingBox;
  /**
   * Its left and right padding follow the start and end loop thumbs, so the looping box inside it
   * spans the selected range.
   */
  private View loopBoxContainer;
  /**
   * One floating time label shared by the audio bar and both loop bars; its x position is set by
   * hand from progressToX.
   */
  private TextView loopTimeText;
  private TextView currentTimeText;
  private TextView totalTimeText;
  private SeekBar volumeSeekBar;
  private View volumeControlContainer;
  private View volumeButton;
  private View loadNewPlaylistButton;
  /**
   * Hidden until the items loader for a different plan finishes; updateNewPlanInfo shows it and
   * onLoadNewPlaylistClick hides it again.
   */
  private View newPlanLoadedSection;
  private TextView newPlanInfoText;

  /**
   * A flag to indicate whether progress updates should be occurring
   */
  private boolean progressUpdating;

  /**
   * Whether to check that the playlist belongs to the plan the player was opened from
   */
  private boolean checkForPlanConsistency = false;

  /**
   * The id of the plan the player was opened from
   */
  private int planId;

  /**
   * The plan we are loading
   */
  private Plan plan;

  /**
   * The count of items in the plan we are loading
   */
  private int itemCount;

  /**
   * Whether an action should run once the service is connected
   */
  private boolean hasPendingAction = false;

  /**
   * What action is pending
   */
  private int pendingAction = -1;

  /**
   * Whether the playback service is currently bound
   */
  private boolean serviceBound = false;

  /**
   * Reference to the playback service
   */
  private AudioPlayerInterface audioPlayer;

  /**
   * The adapter for managing the rows in the list
   */
  private AudioPlayerListAdapter listAdapter;

  /**
   * The items of the current playlist
   */
  private final List<AudioPlayListItem> playList = new ArrayList<>();

  /**
   * Scene root for TransitionManager when the volume panel is shown or hidden with animation.
   */
  private ViewGroup rootContainer;

  /**
   * The current playlist item
   */
  private AudioPlayListItem currentItem;

  /**
   * The play list item whose art was last used for the background
   */
  private AudioPlayListItem lastHighlightedItem;

  private TextView titleText;
  private View startPlayListButton;
  private View skipPreviousButton;
  private View skipNextButton;

  /**
   * The handler used to manage audio progress updating
   */
  private final Handler handler = new Handler();

  /**
   * Whether a seek was requested outside of a user drag
   */
  private boolean seekRequested = false;

  /**
   * Whether a loop seek bar is currently being dragged
   */
  private boolean trackingTouch = false;

  /**
   * Whether volume adjustment has been activated via the plus or minus buttons
   */
  private boolean volumeAdjusting = false;

  /**
   * this holds the loop seek bar thumb drawable width
   */
  private int thumbWidth;

  /**
   * Whether the audio seek bar has already been snapped to a loop point
   */
  private boolean loopSeekDone = false;

  /**
   * Used to compensate for the right and left borders of the thumb image
   */
  private int thumbOffset = 0;

  /**
   * Only set for the recoverable YouTube error dialog, so onPause can dismiss it before the window
   * goes away.
   */
  private Dialog dialog;

  /**
   * Whether at least one of the files in the list are downloadable
   */
  private boolean hasDownloadableItems = false;

  /**
   * Whether this fragment has shown the you Tube warning dialog
   */
  private boolean youTubeWarningShown = false;

  /**
   * Plans data helper
   */
  protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlansDataHelper();
  /**
   * Service types helper
   */
  protected ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
  /**
   * Playlist items data helper
   */
  protected AudioPlayListItemsDataHelper playListItemsDataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper();

  /**
   * Resources data helper
   */
  protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

  /**
   * Used by refreshPlaylist to request a refresh of the loaded plan's resources.
   */
  protected ContentServiceHelper contentServiceHelper = ContentHelperFactory.getInstance().getContentServiceHelper();

  /**
   * Moves the loop start while dragging and keeps the left edge of the loop box and the time label
   * on the start thumb; the final value is committed together with the end in onStopTrackingTouch.
   */
  private final SeekBar.OnSeekBarChangeListener startLoopSeekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean b) {
      // A thumb sitting at the bar's maximum is ignored, as are all changes before the first
      // connection, while audioPlayer is still unset.
      if (serviceBound && progress != seekBar.getMax()) {
        // if user moved it OR we are actually tracking in the time popup in the UI
        if (b || trackingTouch) {
          // Programmatic setProgress calls from updateControls or onPlaybackPrepared arrive with b
          // false and no drag, so they only reposition the box and do not write back to the
          // player.
          audioPlayer.setLoopStart(progress, false);
        }

        // Posted to the container's queue so the padding and label update run on the UI thread
        // after this callback, using the bar's current width and progress.
        loopBoxContainer.post(new Runnable() {
          @Override
          public void run() {
            // Padding equals the thumb's pixel x, for example 133 for a quarter-way thumb in the
            // progressToX example, which pushes the box's left edge to the start thumb.
            int padding = Math.round(progressToX(seekBar));
            loopBoxContainer.setPadding(padding, loopBoxContainer.getPaddingTop(),
                 loopBoxContainer.getPaddingRight(), loopBoxContainer.getPaddingBottom());
            loopTimeText.setText(formatTime(audioPlayer.getLoopStart()));
            if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
              // Centers the label on the thumb, shifted left by thumbOffset to allow for the thumb
              // image's border.
              loopTimeText.setX(padding - thumbOffset - loopTimeText.getWidth() / 2);
            }
          }
        });
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // Marks the drag so onProgressChanged writes to the player even for changes the bar reports
      // as not coming from the user.
      trackingTouch = true;
      if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
        loopTimeText.setText(formatTime(seekBar.getProgress()));
        loopTimeText.setX(Math.round(progressToX(seekBar)) - thumbOffset - loopTimeText.getWidth() / 2);
        showView(loopTimeText, true);
      }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      trackingTouch = false;
      hideView(loopTimeText, true);
      if (serviceBound) {
        // Commits both points with true, unlike the false used during the drag; the end is re-read
        // from its own bar so the pair is stored together.
        audioPlayer.setLoopStart(seekBar.getProgress(), true);
        audioPlayer.setLoopEnd(endLoopSeekBar.getProgress(), true);
        // If playback now sits outside the new range, it jumps to the loop start; for example,
        // range 30,000 to 60,000 ms with position 75,000 seeks to 30,000.
        if (audioPlayer.getCurrentPosition() > audioPlayer.getLoopEnd() || audioPlayer.getCurrentPosition() < audioPlayer.getLoopStart()) {
          audioPlayer.seekTo(audioPlayer.getLoopStart());
        }
      }
    }
  };

  /**
   * Mirror of the start listener for the loop end: it moves the right edge of the loop box by
   * setting the container's right padding.
   */
  private final SeekBar.OnSeekBarChangeListener endLoopSeekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean b) {
      // Skipped while the player's loop end is still 0 or the bar reports progress 0.
      if (serviceBound && audioPlayer.getLoopEnd() != 0 && progress != 0) {
        // if user moved it OR we are actually tracking in the time popup in the UI
        if (b || trackingTouch) {
          audioPlayer.setLoopEnd(progress, false);
        }
        loopBoxContainer.post(new Runnable() {
          @Override
          public void run() {
            // Right padding is the distance from the end thumb to the bar's right edge; with a 500
            // px bar and a thumb at x 400, the box stops 100 px from the right.
            int paddingR = seekBar.getWidth() - Math.round(progressToX(seekBar));
            loopBoxContainer.setPadding(loopBoxContainer.getPaddingLeft(), loopBoxContainer.getPaddingTop(),
                    paddingR, loopBoxContainer.getPaddingBottom());
            loopTimeText.setText(formatTime(audioPlayer.getLoopEnd()));
            if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
              // The label shifts right by thumbOffset here, the opposite of the start thumb, to
              // allow for the border on the other side.
              loopTimeText.setX(Math.round(progressToX(seekBar)) + thumbOffset - loopTimeText.getWidth() / 2);
            }
          }
        });
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      trackingTouch = true;
      if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
        loopTimeText.setText(formatTime(seekBar.getProgress()));
        loopTimeText.setX(Math.round(progressToX(seekBar)) + thumbOffset - loopTimeText.getWidth() / 2);
        showView(loopTimeText, true);
      }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      trackingTouch = false;
      hideView(loopTimeText, true);
      if (serviceBound) {
        // Start is re-read from its own bar so both points reach the player as one committed pair.
        audioPlayer.setLoopStart(startLoopSeekBar.getProgress(), true);
        audioPlayer.setLoopEnd(seekBar.getProgress(), true);
        if (audioPlayer.getCurrentPosition() > audioPlayer.getLoopEnd() || audioPlayer.getCurrentPosition() < audioPlayer.getLoopStart()) {
          audioPlayer.seekTo(audioPlayer.getLoopStart());
        }
      }
    }
  };

  /**
   * Row click: the row view's tag holds its playList index, and the service is asked to select
   * that item; nothing happens before the service connects.
   */
  private final View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (serviceBound) {
        int index = (int) view.getTag();
        AudioPlayListItem item = playList.get(index);
        audioPlayer.selectItem(item);
      }
    }
  };

  /**
   * The album view's tag is a playList index, while the play button's tag is a view holder; see
   * onAlbumClick and onItemPlayClick.
   */
  private final View.OnClickListener albumClickListener = v -> onAlbumClick(v);

  private final View.OnClickListener playClickListener = v -> onItemPlayClick(v);

  private final AudioPlayerListAdapter.ToggleSkipItemInterface toggleSkipItemInterface =
          new AudioPlayerListAdapter.ToggleSkipItemInterface() {
    @Override
    public void toggleSkip(int position) {
      AudioPlayListItem item = playList.get(position);
      audioPlayer.setSkip(item, !item.isSkip());
    }
  };

  /**
   * Registered in onResume and removed in onPause, so playlist-info preference changes restart
   * loader 3 only while the fragment is resumed.
   */
  private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
    (preferences, key) -> onPreferenceChanged(preferences, key);

  /**
   * For receiving a response from our youtube player activity
   */
  private final ActivityResultLauncher<Intent> youTubeResultLauncher =
          registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Registered at construction, since the activity result API requires registration
            // before the fragment is created; the result only queues a pending action.
            onYouTubeResult(result);
          });

  /**
   * Toggles the volume panel based on its current visibility, animating in both directions.
   */
  private void onVolumeToggleClick(View view) {
    if (volumeControlContainer.getVisibility() == View.GONE) {
      showVolumeControls(true);
    } else {
      hideVolumeControls(true);
    }
  }

  /**
   * Stores the consistency flag and originating plan id as arguments; onViewCreated reads them
   * only when there is no saved state, which uses separate saved_ keys.
   */
  public static AudioPlayerFragment newInstance(boolean checkForPlanConsistency, int initiatedFromPlan) {
    AudioPlayerFragment fragment = new AudioPlayerFragment();
    Bundle args = new Bundle();
    args.putBoolean("check_for_plan_consistency", checkForPlanConsistency);
    args.putInt("initiated_from_plan_id", initiatedFromPlan);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Posts PlayAudioEvent on the scoped bus before handing the item to the player; a null player
   * does neither.
   */
  private void playItem(AudioPlayerInterface player, AudioPlayListItem item) {
    if (player != null) {
      getScopedBus().post(new PlayAudioEvent());
      player.playItem(item);
    }
  }

  /**
   * Ignores indexes past the end of playList and items marked to skip, so clicking a skipped row
   * plays nothing.
   */
  private void playItemAt(int index) {
    if (serviceBound && (playList.size() - 1) >= index) {
      AudioPlayListItem item = playList.get(index);
      if (!item.isSkip()) {
        playItem(audioPlayer, item);
      }
    }
  }

  /**
   * Pull-to-refresh action set in onViewCreated. When getPlanId returns anything but -2, it asks
   * the content service to refresh that plan's resources; on -2 the refresh ends at once as
   * unsuccessful.
   */
  private void refreshPlaylist() {
    if (-2 != AudioPlayerUtils.getPlanId(getActivity())) {
      contentServiceHelper.refreshPlanResources(getActivity(),
        AudioPlayerUtils.getPlanId(getActivity()));
    } else {
      onRefreshFinished(false);
    }
  }

  /**
   * Returns the transport controls to their idle state; used when the player is neither prepared
   * nor preparing, and when the playlist stops.
   */
  private void resetControls() {
    playPauseButton.setEnabled(false);
    skipNextButton.setEnabled(false);
    skipPreviousButton.setEnabled(false);
    updatePlayButton(false);
    audioSeekBar.setProgress(0);
    audioSeekBar.setSecondaryProgress(0);
    audioSeekBar.setEnabled(false);
    currentTimeText.setText(R.string.audio_initial_position_time);
    totalTimeText.setText(R.string.audio_initial_length_time);
    loopButton.setEnabled(false);
    hideLoopControls(false);
  }

  /**
   * Converts a bar's progress to an x offset in pixels. The usable track is the width minus both
   * paddings and the loop thumb width, plus twice the bar's own thumb offset. For example, width
   * 500, paddings 20 and 20, thumbWidth 30 and a bar thumb offset of 15 give 460; progress 250 of
   * 1000 then gives 0.25 × 460 + thumbOffset + 15, which is 133 when thumbOffset is 3.
   */
  private float progressToX(SeekBar seekBar) {
    int finalWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight() - thumbWidth + (seekBar.getThumbOffset() * 2);
    float progressPercent = (float) seekBar.getProgress() / (float) seekBar.getMax();
    float x = progressPercent * finalWidth + thumbOffset + seekBar.getThumbOffset();
    return x;
  }

  /**
   * Called from onStart; the connection callbacks set serviceBound and audioPlayer.
   */
  private void bindPlaybackService() {
    AudioPlayerUtils.bindService(getActivity(), serviceConnection);
  }

  /**
   * Swaps the icon between pause while playing and play otherwise, and tells the adapter so the
   * rows match; ignored once the fragment is detached or being removed.
   */
  private void updatePlayButton(boolean playing) {
    if (isAdded() && !isRemoving()) {
      if (playing) {
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_audio_button_selector));
      } else {
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_audio_button_selector));
      }
      if (listAdapter != null) {
        listAdapter.setPlaying(playing);
      }
    }
  }

  /**
   * Copies the player position into the seek bar and time text, then reschedules itself every 1000
   * ms while progressUpdating stays true. stopProgressUpdates only clears the flag, so a run
   * already queued still fires once but queues no more.
   */
  private void updateProgress() {
    if (serviceBound) {
      audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
      currentTimeText.setText(formatTime(audioPlayer.getCurrentPosition()));
    }

    if (progressUpdating) {
      // Set an arbitrary update delay.
      Runnable runnable = () -> updateProgress();
      handler.postDelayed(runnable, 1000);
    }
  }

  /**
   * Rebuilds every control from the player's state and needs a connected player. It picks one of
   * four cases: a YouTube item, a prepared file, a file still preparing, or nothing playable,
   * which resets the controls.
   */
  private void updateControls() {

    updateProgress();
    volumeSeekBar.setMax(audioPlayer.getMaxVolume());
    volumeSeekBar.setProgress(audioPlayer.getVolume());
    volumeSeekBar.setEnabled(true);

    // YouTube items are handed to a separate activity, so the bar is pinned to max 1 with full
    // secondary progress and disabled, the times show their initial text, and looping is off.
    if (currentItem != null && currentItem.isYouTubeItem()) {
      playPauseButton.setEnabled(true);
      skipNextButton.setEnabled(true);
      skipPreviousButton.setEnabled(true);
      audioSeekBar.setMax(1);
      audioSeekBar.setProgress(0);
      audioSeekBar.setSecondaryProgress(1);
      audioSeekBar.setEnabled(false);
      currentTimeText.setText(R.string.audio_initial_position_time);
      totalTimeText.setText(R.string.audio_initial_length_time);
      if (listAdapter != null) {
        listAdapter.setPlaying(audioPlayer.isPlaying());
      }
      // The play icon always shows for YouTube items; pressing it replays the item through
      // togglePlayPause.
      playPauseButton.
        setImageDrawable(
          ContextCompat.getDrawable(
            getActivity(),
            R.drawable.play_audio_button_selector));
      hideLoopControls(false);
      loopButton.setEnabled(false);
    } else if (audioPlayer.isPrepared()) {

      playPauseButton.setEnabled(true);
      skipNextButton.setEnabled(true);
      skipPreviousButton.setEnabled(true);

      // The bar range is the duration in ms, and the secondary progress marks how much is
      // buffered; for example, 40% of 200,000 ms is 80,000, and the seek listener stops drags
      // beyond it.
      audioSeekBar.setMax(audioPlayer.getDuration());
      audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
      audioSeekBar.setSecondaryProgress((int) ((double) audioPlayer.getBufferPercentage() / 100.0
        * audioPlayer.getDuration()));
      audioSeekBar.setEnabled(true);
      // set the total audio time in a friendly format
      totalTimeText.setText(formatTime(audioPlayer.getDuration()));

      loopButton.setEnabled(true);

      // The loop bars share the audio bar's millisecond range so all three thumbs line up.
      startLoopSeekBar.setMax(audioPlayer.getDuration());
      endLoopSeekBar.setMax(audioPlayer.getDuration());
      startLoopSeekBar.setProgress(audioPlayer.getLoopStart());
      endLoopSeekBar.setProgress(audioPlayer.getLoopEnd());

      // Restarts the progress loop only while playback is running.
      if (audioPlayer.isPlaying()) {
        updatePlayButton(true);
        startProgressUpdates();
      } else {
        updatePlayButton(false);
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
    } else {
      resetControls();
    }

  }

  /**
   * For a YouTube item, the item is replayed through playItem; otherwise it pauses or starts the
   * player and stops or starts the progress loop with it.
   */
  private void togglePlayPause() {
    if (currentItem != null && currentItem.isYouTubeItem()) {
      playItem(audioPlayer, currentItem);
    } else {
      if (audioPlayer.isPlaying()) {
        audioPlayer.pause();
        stopProgressUpdates();
      } else {
        audioPlayer.start();
        startProgressUpdates();
      }
    }
  }

  /**
   * Queues action 0 or 1 for onServiceConnected, which clears the flag and runs the action once.
   */
  private void setPendingAction(int action) {
    hasPendingAction = true;
    pendingAction = action;
  }

  /**
   * Skip-next handler and pending action 1; moves to the next item through the player.
   */
  private void play() {
    if (serviceBound) {
      audioPlayer.playNext();
    }
  }

  /**
   * Counts the downloadable items and shows the confirmation dialog, carrying that count, only
   * when there is at least one.
   */
  private void downloadAllAudioFiles() {
    int downloadCount = 0;
    for (AudioPlayListItem item : playList) {
      if (item.isDownloadable()) {
        downloadCount++;
      }
    }

    if (downloadCount > 0) {
      ConfirmDownloadAllAudioFilesDialogFragment.newInstance(downloadCount)
        .show(getChildFragmentManager(),
          ConfirmDownloadAllAudioFilesDialogFragment.TAG);
    }

  }

  /**
   * Service binding
   */

  private final ServiceConnection serviceConnection = new ServiceConnection() {

    // On connect, takes the player from the local binder, registers this fragment for all three
    // kinds of callbacks and syncs the controls; a fragment that is detached or being removed
    // ignores the connection and stays unbound.
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      if (isAdded() && !isRemoving()) {
        // cast binder to communicate with Service (local communication)
        ILocalBinder binder = (ILocalBinder) service;
        // extract the audio player object
        audioPlayer = binder.getAudioPlayer();
        serviceBound = true;
        audioPlayer.setAudioPlayerCallback(AudioPlayerFragment.this);
        audioPlayer.setPlayListObserver(AudioPlayerFragment.this);
        audioPlayer.setYouTubePlayerInterface(AudioPlayerFragment.this);
        updateControls();

        // When opened from a plan other than the one whose playlist is loaded (-1 means no plan),
        // starts loader 1 for that plan; its callbacks chain to loader 2 and finally show the
        // new-plan banner.
        if (checkForPlanConsistency) {
          if (planId != -1
                && planId != AudioPlayerUtils.getPlanId(getActivity())) {
            Bundle args = new Bundle();
            args.putInt("plan_id", planId);
            LoaderManager.getInstance(AudioPlayerFragment.this)
                    .initLoader(1,
                            args,
                            planLoaderCallbacks);
          }
        }

        // Runs an action queued from the YouTube player result: 0 calls stopPlayback, which calls
        // playPrevious, and 1 calls play, which calls playNext.
        if (hasPendingAction) {
          hasPendingAction = false;
          switch (pendingAction) {
            case 0:
              stopPlayback();
              break;
            case 1:
              play();
              break;
            default:
              break;
          }
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only clears the flag; audioPlayer keeps its reference, which onStop still uses to detach
      // the callbacks.
      serviceBound = false;
    }
  };

  private void unbindPlaybackService() {
    AudioPlayerUtils.unbindService(getActivity(), serviceConnection);
  }

  /**
   * Implemented Callback Actions
   */

  @Override
  public void setPlaylistTitle(String playlistTitle) {
    // Null or empty titles fall back to the default playlist title string; the action bar is
    // updated only if a controller exists.
    if (playlistTitle == null || playlistTitle.equals("")) {
      playlistTitle = getString(R.string.default_audio_playlist_title);
    }
    if (actionBarController != null) {
      actionBarController.setTitle(playlistTitle);
    }
  }

  @Override
  public void onPlaybackStarted() {
    // Starts the one-second progress loop along with the pause icon.
    updatePlayButton(true);
    startProgressUpdates();
  }

  @Override
  public void onPlaybackPrepared() {
    // Enables the controls and sizes the audio and loop bars to the new duration; the loop bars
    // take the player's stored loop points.
    updatePlayButton(true);
    playPauseButton.setEnabled(true);
    skipNextButton.setEnabled(true);
    skipPreviousButton.setEnabled(true);
    audioSeekBar.setEnabled(true);
    audioSeekBar.setMax(audioPlayer.getDuration());
    loopButton.setEnabled(true);
    startLoopSeekBar.setMax(audioPlayer.getDuration());
    startLoopSeekBar.setProgress(audioPlayer.getLoopStart());
    endLoopSeekBar.setMax(audioPlayer.getDuration());
    endLoopSeekBar.setProgress(audioPlayer.getLoopEnd());
    if (audioPlayer.isLooping()) {
      showLoopControls(false);
    } else {
      hideLoopControls(false);
    }
    startProgressUpdates();
  }

  @Override
  protected void logScreenView() {
    EventLogUtils.getInstance().logScreen(AudioPlayerFragment.class, "Media Player", null);
  }

  @Override
  protected Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Resources loader for the plan whose playlist is loaded, keyed by the plan id the player
    // utilities store.
    return resourcesDataHelper.getResourcesLoader("plan",
            AudioPlayerUtils.getPlanId(getActivity()), getActivity());
  }

  @Override
  public void onPlaylistStopped(boolean playListRemoved) {
    // The argument is ignored; the controls reset and progress updates stop either way.
    resetControls();
    stopProgressUpdates();
  }

  @Override
  protected void onCursorLoaded(Loader<Cursor> loader, Cursor result) {
    // A refresh counts as successful only for a non-null cursor with at least one row.
    if (result != null) {
      if (result.getCount() > 0) {
        onRefreshFinished(true);
      } else {
        onRefreshFinished(false);
      }
    } else {
      onRefreshFinished(false);
    }
  }

  /**
   * Returns whether the request reached the player; false before the service connects.
   */
  public boolean rewind() {

    if (serviceBound) {
      audioPlayer.rewind();
      return true;
    }
    return false;
  }

  public boolean fastForward() {

    if (serviceBound) {
      audioPlayer.fastForward();
      return true;
    }
    return false;
  }

  @Override
  public void onAttachmentSelected(Attachment attachment) {

    // Opens the YouTube player activity when the YouTube API service is available. On devices
    // without Google Play, when the service is missing, or on errors that cannot be recovered, the
    // attachment is passed on through AttachmentSelectedEvent instead; recoverable errors show the
    // library's error dialog.
    YouTubeInitializationResult errorCode = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
    if (errorCode == YouTubeInitializationResult.SUCCESS) {
      Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
      intent.putExtra("attachment", attachment);
      youTubeResultLauncher.launch(intent);
    } else {
      if (AndroidRuntimeUtils.isNonGooglePlayDevice() || (errorCode == YouTubeInitializationResult.SERVICE_MISSING)) {
        getScopedBus().post(new AttachmentSelectedEvent(attachment, false, null));
      } else if (errorCode.isUserRecoverableError()) {
        // Kept in the dialog field so onPause can dismiss it.
        dialog = errorCode.getErrorDialog(getActivity(), 2);
        dialog.show();
      } else {
        getScopedBus().post(new AttachmentSelectedEvent(attachment, false, null));
      }
    }

  }

  @Override
  public void onCurrentItemChanged(AudioPlayListItem item) {
    // The title is the filename without its last extension, so song.live.mp3 becomes song.live; a
    // null item shows the no-item text and swaps in the start-playlist button.
    currentItem = item;

    if (item != null) {
      String title = item.getAttachment().getFilename();
      if (title.contains(".")) {
        title = title.substring(0, title.lastIndexOf('.'));
      }
      titleText.setText(title);
      playPauseButton.setVisibility(View.VISIBLE);
      startPlayListButton.setVisibility(View.INVISIBLE);
    } else {
      titleText.setText(R.string.audio_player_no_current_item_text);
      startPlayListButton.setVisibility(View.VISIBLE);
      playPauseButton.setVisibility(View.INVISIBLE);
    }

  }

  @Override
  public void onBufferUpdate(int bufferPercent) {
    // Converts the buffered percent to ms; for example, 25% of 240,000 ms is 60,000.
    audioSeekBar.setSecondaryProgress((int) ((double) bufferPercent / 100.0
            * audioPlayer.getDuration()));
    totalTimeText.setText(formatTime(audioPlayer.getDuration()));
  }

  @Override
  public void onPlaybackPaused() {
    updatePlayButton(false);
    stopProgressUpdates();
    if (serviceBound) {
      audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
    }
  }

  @Override
  public void onPlaybackStopped() {
    updatePlayButton(false);
  }

  @Override
  public void onVolumeChanged(int index) {
    // Programmatic setProgress reports b false, so the volume listener does not send the value
    // back to the player.
    volumeSeekBar.setProgress(index);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /*
   * Event Bus Methods
   */

  @com.squareup.otto.Subscribe
  public void onAudioPlayerUIShowing(AudioPlayerUIShowingEvent event) {
    // Refreshes the controls when the player screen is shown again, but only once connected and
    // after the views exist.
    refreshIfPlayerReady();
  }

  @com.squareup.otto.Subscribe
  public void onConfirmDownloadAllAudioFiles(ConfirmDownloadAllAudioFilesEvent event) {
    if (serviceBound) {
      // A confirmed download-all is dropped if the service is not connected.
      audioPlayer.downloadAll();
    }
  }

  @com.squareup.otto.Subscribe
  public void onConfirmDownloadWithUser(ConfirmDownloadWithUserEvent event) {
    showDownloadConfirmation(event.item);
  }

  @com.squareup.otto.Subscribe
  public void onConfirmPlayWithUser(ConfirmPlayWithUserEvent event) {
    showPlayConfirmation(event.item);
  }

  /**
   * Fragment Life Cycle Methods
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registers with the scoped bus for the subscribe methods, and reads whether the YouTube
    // warning was already shown so it is not repeated across sessions.
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
    getScopedBus().register(this);

    youTubeWarningShown =
      PreferenceManager.getDefaultSharedPreferences(getActivity())
      .getBoolean(YOU_TUBE_DIALOG_SHOWN_KEY, false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.audio_player, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Volume panel visibility is restored from saved state; the transport controls start disabled
    // until the service reports a prepared item.
    boolean volumeVisible = savedInstanceState != null
      ? savedInstanceState.getBoolean("saved_volume_visible")
      : false;

    View v = inflater.inflate(R.layout.audio_player_fragment, container, false);

    rootContainer = v.findViewById(R.id.container);

    backgroundImage = (ImageView) v.findViewById(R.id.playlist_background);

    newPlanLoadedSection = v.findViewById(R.id.new_plan_loaded_section);
    loadNewPlaylistButton = newPlanLoadedSection.findViewById(R.id.load_new_playlist_button);
    loadNewPlaylistButton.setOnClickListener(v1 -> onLoadNewPlaylistClick(v1));
    newPlanInfoText = (TextView) v.findViewById(R.id.new_plan_info_text);

    audioFileList = (ListView) v.findViewById(R.id.audioFileList);

    noAudioFilesText = (TextView) v.findViewById(R.id.noAudioFiles);
    titleText = (TextView) v.findViewById(R.id.item_title);
    titleText.setSelected(true);

    skipPreviousButton = v.findViewById(R.id.skip_previous);
    skipPreviousButton.setEnabled(false);
    skipPreviousButton.setOnClickListener(v1 -> onSkipPreviousClick(v1));

    startPlayListButton = v.findViewById(R.id.startPlayList);
    startPlayListButton.setOnClickListener(v1 -> onStartPlaylistClick(v1));
    startPlayListButton.setVisibility(View.INVISIBLE);

    playPauseButton = (ImageView) v.findViewById(R.id.playPause);
    // user can't press it until playback ready
    playPauseButton.setEnabled(false);
    playPauseButton.setOnClickListener(v1 -> onPlayPauseClick(v1));

    skipNextButton = v.findViewById(R.id.skip_next);
    skipNextButton.setEnabled(false);
    skipNextButton.setOnClickListener(v1 -> onSkipNextClick(v1));

    loopButton = v.findViewById(R.id.loop);
    loopButton.setEnabled(false);
    loopButton.setOnClickListener( v1 -> onLoopClick(v1));
    startLoopSeekBar = (StartLoopSeekBar) v.findViewById(R.id.start_loop_seek_bar);
    startLoopSeekBar.setOnSeekBarChangeListener(startLoopSeekListener);
    startLoopSeekBar.setVisibility(View.INVISIBLE);
    endLoopSeekBar = (EndLoopSeekBar) v.findViewById(R.id.end_loop_seek_bar);
    endLoopSeekBar.setOnSeekBarChangeListener(endLoopSeekListener);
    endLoopSeekBar.setVisibility(View.INVISIBLE);
    loopingBox = v.findViewById(R.id.audio_looping_box);
    loopingBox.setVisibility(View.INVISIBLE);
    loopTimeText = (TextView) v.findViewById(R.id.loop_time);
    loopTimeText.setVisibility(View.INVISIBLE);
    audioSeekBar = (SeekBar) v.findViewById(R.id.audioSeekBar);
    audioSeekBar.setEnabled(false);
    // Seek listener: user drags are clamped to the buffered part, to the loop range while looping,
    // and to one second before the end, then sent to the player.
    audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      // Moves the loop box's left padding and the time label to the dragged thumb; unlike the loop
      // bars, no thumbOffset correction is applied.
      private void updateTimeBubble(SeekBar seekBar, int progress) {
        int padding = Math.round(progressToX(seekBar));
        loopBoxContainer.setPadding(padding, loopBoxContainer.getPaddingTop(),
                loopBoxContainer.getPaddingRight(), loopBoxContainer.getPaddingBottom());
        loopTimeText.setText(formatTime(progress));
        if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
          loopTimeText.setX(padding - loopTimeText.getWidth() / 2);
        }
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // only act when the service is bound and the user dragged the bar
        // or a seek was requested
        if (serviceBound && (b || seekRequested)) {
          // The buffered position is the furthest seek allowed; dragging to 90,000 with 80,000
          // buffered snaps the bar back to 80,000, and that setProgress re-enters this listener
          // with b false.
          int max = audioSeekBar.getSecondaryProgress();
          // if they tried to drag seekbar to a prohibited area, reset to max permitted
          if (progress > max) {
            audioSeekBar.setProgress(max);
            progress = max;
          }

          // Stays true unless the position was snapped to a loop point; only then does the general
          // seek below run.
          boolean progressMatchedLoopPointThisTime = true;
          // handle logic if the loop is on
          // do not allow to seek outside of the looping range
          if (audioPlayer.isLooping()) {
            // if beginning passed change position to beginning
            if (progress <= audioPlayer.getLoopStart()) {
              // For example, with a loop of 30,000 to 60,000 ms and a drag to 20,000, the bar
              // snaps to 30,000 and the player seeks there once. Further drags below 30,000 keep
              // the bar pinned without seeking again until a drag inside the range clears
              // loopSeekDone.
              audioSeekBar.setProgress(audioPlayer.getLoopStart());
              // only seek once per snap to the loop point
              if (!loopSeekDone) {
                progress = audioPlayer.getLoopStart();
                audioPlayer.seekTo(progress);
                currentTimeText.setText(formatTime(progress));
                loopSeekDone = true;
              }
              progressMatchedLoopPointThisTime = false;
            }
            // if end point passed change position to end
            if (progress >= audioPlayer.getLoopEnd()) {
              audioSeekBar.setProgress(audioPlayer.getLoopEnd());
              // only seek once per snap to the loop point
              if (!loopSeekDone) {
                progress = audioPlayer.getLoopEnd();
                audioPlayer.seekTo(progress);
                currentTimeText.setText(formatTime(progress));
                loopSeekDone = true;
              }
              progressMatchedLoopPointThisTime = false;
            }
          }

          // stay one second short of the end of the file
          if (progress > audioPlayer.getDuration() - 1000) {
            // For example, duration 180,000 and progress 179,500 becomes 179,000.
            progress = audioPlayer.getDuration() - 1000;
          }

          // start seeking if need be
          if (progressMatchedLoopPointThisTime) {
            audioPlayer.seekTo(progress);
            currentTimeText.setText(formatTime(progress));
            loopSeekDone = false;
          }

          if (seekRequested) {
            seekRequested = false;
          }
        }
        // The time bubble follows only user drags and shows the value after clamping.
        if (b) {
          int finalProgress = progress;
          loopBoxContainer.post(() -> updateTimeBubble(seekBar, finalProgress));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

        if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
          loopTimeText.setText(formatTime(seekBar.getProgress()));
          loopTimeText.setX(Math.round(progressToX(seekBar)) - loopTimeText.getWidth() / 2);
          showView(loopTimeText, true);
        }

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

        hideView(loopTimeText, true);
      }
    });

    // Links the custom loop bars to the audio bar and to each other.
    startLoopSeekBar.setAudioSeekBar(audioSeekBar);
    startLoopSeekBar.setEndLoopSeekBar(endLoopSeekBar);
    endLoopSeekBar.setAudioSeekBar(audioSeekBar);
    endLoopSeekBar.setStartLoopSeekBar(startLoopSeekBar);

    loopBoxContainer = v.findViewById(R.id.loop_box_container);

    volumeControlContainer = v.findViewById(R.id.volume_control_container);
    volumeMinusButton = v.findViewById(R.id.volume_minus);
    volumeMinusButton.setOnClickListener(v1 -> onVolumeMinusClick(v1));
    volumePlusButton = v.findViewById(R.id.volume_plus);
    volumePlusButton.setOnClickListener(v1 -> onVolumePlusClick(v1));
    volumeSeekBar = (SeekBar) v.findViewById(R.id.volumeSeekBar);
    // user can't press it until playback ready
    volumeSeekBar.setEnabled(false);
    // Forwards only user drags or one step from the plus or minus buttons, then clears
    // volumeAdjusting; updates from onVolumeChanged or showVolumeControls are not sent back.
    volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // if service not bound, or the change came neither from the user
        // nor from the plus or minus buttons
        if (!serviceBound || (!b && !volumeAdjusting)) {
          return;
        } else {
          audioPlayer.setVolume(progress);
          if (volumeAdjusting) {
            volumeAdjusting = false;
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    volumeButton = v.findViewById(R.id.volume);
    volumeButton.setOnClickListener(v1 -> onVolumeToggleClick(v1));

    if (volumeVisible) {
      showVolumeControls(false);
    } else {
      hideVolumeControls(false);
    }

    currentTimeText = (TextView) v.findViewById(R.id.currentAudioTime);
    totalTimeText = (TextView) v.findViewById(R.id.totalAudioTime);

    // thumbOffset is 2 dp converted by dpToPx; thumbWidth is the intrinsic width of the left loop
    // thumb image, used by progressToX.
    thumbOffset = dpToPx(2);
    thumbWidth = ContextCompat.getDrawable(getActivity(),
            R.drawable.audio_player_loop_seekbar_left_thumb_drawable).getIntrinsicWidth();

    // Wraps the view for pull-to-refresh on the audio list; the refresh action itself is set in
    // onViewCreated.
    return wrapWithRefreshLayout(v, true, R.id.audioFileList);
  }

  @Override
  public void onError() {
    // Disables play and seeking and stops the progress loop; the skip buttons keep their state.
    playPauseButton.setEnabled(false);
    audioSeekBar.setEnabled(false);
    stopProgressUpdates();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    playItemAt(position);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.download_audio_files:
        downloadAllAudioFiles();
        return true;

      case R.id.metronome:
        openMetronome();
        return true;

    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    PreferenceManager.getDefaultSharedPreferences(getActivity())
            .unregisterOnSharedPreferenceChangeListener(preferenceListener);

    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The download option is removed while no playlist item is downloadable; onPlaylistUpdated
    // invalidates the menu so this runs again.
    if (!hasDownloadableItems) {
      menu.removeItem(R.id.download_audio_files);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    PreferenceManager.getDefaultSharedPreferences(getActivity())
            .registerOnSharedPreferenceChangeListener(preferenceListener);
    audioFileList.requestFocus();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Saves the volume panel visibility only once the view exists, plus the consistency flag and
    // plan id under keys separate from the arguments.
    super.onSaveInstanceState(savedInstanceState);

    if (volumeControlContainer != null) {
      savedInstanceState.putBoolean("saved_volume_visible",
        volumeControlContainer.getVisibility() == View.VISIBLE);
    }

    savedInstanceState.putBoolean("saved_check_for_plan_consistency",
      checkForPlanConsistency);
    savedInstanceState.putInt("saved_initiated_from_plan_id", planId);
  }

  @Override
  public void onStart() {
    super.onStart();
    bindPlaybackService();
  }

  @Override
  public void onStop() {
    super.onStop();
    if (audioPlayer != null) {
      // Clears each callback only if it still points at this fragment, leaving any different
      // listener already registered in place.
      if (audioPlayer.getAudioPlayerCallback() != null && audioPlayer.getAudioPlayerCallback() == this) {
        audioPlayer.setAudioPlayerCallback(null);
      }
      if (audioPlayer.getPlayListObserver() != null && audioPlayer.getPlayListObserver() == this) {
        audioPlayer.setPlayListObserver(null);
      }
      if (audioPlayer.getYouTubePlayerInterface() != null && audioPlayer.getYouTubePlayerInterface() == this) {
        audioPlayer.setYouTubePlayerInterface(null);
      }
    }
    // Unbinding after the callbacks are cleared means the service no longer calls into a stopped
    // fragment.
    unbindPlaybackService();
    stopProgressUpdates();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // refresh the plan's resources when requested
    setRefreshAction(() -> refreshPlaylist());

    // Fresh fragments read the arguments; recreated ones read the saved_ keys written in
    // onSaveInstanceState.
    if (savedInstanceState == null) {
      checkForPlanConsistency =
        getArguments().getBoolean("check_for_plan_consistency");
      planId =
        getArguments().getInt("initiated_from_plan_id");
    } else {
      checkForPlanConsistency =
        savedInstanceState.getBoolean("saved_check_for_plan_consistency");
      planId =
        savedInstanceState.getInt("saved_initiated_from_plan_id");
    }

    // The adapter shares playList, so onPlaylistUpdated only needs to refill the list and call
    // notifyDataSetChanged.
    listAdapter = new AudioPlayerListAdapter(getActivity(), 0, playList,
      itemClickListener, albumClickListener, playClickListener,
      audioFileList, toggleSkipItemInterface);
    audioFileList.setOnScrollListener(
      new d.f.a.b.o.c_2(d.f.a.b.d_2.m(), true, true));
    audioFileList.setAdapter(listAdapter);

    // Loader 3 uses the inherited loaderCallbacks and is restarted when the playlist-info
    // preference changes.
    LoaderManager.getInstance(this).initLoader(3, null, loaderCallbacks);
  }

  @Override
  public void onPlaylistUpdated(List<AudioPlayListItem> items) {
    if (isAdded() && !isRemoving()) {
      // Refills playList from the player's list; a null or empty list leaves it empty and shows
      // the no-files text instead.
      playList.clear();
      if (items != null && items.size() > 0) {
        noAudioFilesText.setVisibility(View.INVISIBLE);

        playList.addAll(items);

        // The playing item is the first one with isPlaying set.
        AudioPlayListItem potentialCurrentItem = null;
        for (AudioPlayListItem item : items) {
          if (item.isPlaying()) {
            potentialCurrentItem = item;
            break;
          }
        }
        if (potentialCurrentItem != null) {
          // Reloads the background when the playing attachment changed, or when the same
          // attachment has just become cached, because the background task reads art only from a
          // cached file.
          if (lastHighlightedItem == null
              || !lastHighlightedItem.getAttachment().getId().equals(potentialCurrentItem.getAttachment().getId())
              || (lastHighlightedItem.getAttachment().getId().equals(potentialCurrentItem.getAttachment().getId())
              && potentialCurrentItem.isCached()
              && !lastHighlightedItem.isCached())) {

            lastHighlightedItem = potentialCurrentItem;

            if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
              new PlayListBackgroundTask(
                      potentialCurrentItem).executeOnExecutor(
                      AsyncTask.THREAD_POOL_EXECUTOR);
            }
          }
        }
        // Decides whether onPrepareOptionsMenu keeps the download option.
        hasDownloadableItems = false;
        for (AudioPlayListItem item : items) {
          if (item.isDownloadable()) {
            hasDownloadableItems = true;
            break;
          }
        }
        getActivity().invalidateOptionsMenu();

        boolean hasYouTubeItems = false;
        for (AudioPlayListItem item : items) {
          if (item.isYouTubeItem()) {
            hasYouTubeItems = true;
            break;
          }
        }

        // The warning shows once: the flag is persisted before the dialog opens, so it stays set
        // even if the dialog is dismissed at once.
        if (hasYouTubeItems && !youTubeWarningShown) {
          youTubeWarningShown = true;
          PreferenceManager.getDefaultSharedPreferences(getActivity())
                  .edit()
                  .putBoolean(YOU_TUBE_DIALOG_SHOWN_KEY, youTubeWarningShown)
                  .apply();

          YouTubeItemsFoundAlertDialogFragment.newInstance(R.string.audio_player_you_tube_items_warning_title,
                  R.string.audio_player_you_tube_items_warning_message)
                  .show(getChildFragmentManager(), YouTubeItemsFoundAlertDialogFragment.TAG);
        }

      } else {
        noAudioFilesText.setVisibility(View.VISIBLE);
      }

      listAdapter.notifyDataSetChanged();
    }
  }

  private void startProgressUpdates() {
    progressUpdating = true;
    updateProgress();
  }

  private void stopProgressUpdates() {
    progressUpdating = false;
  }

  /**
   * Formats ms as minutes and seconds, truncating to whole seconds: 125,999 ms gives 02:05, and
   * minutes do not wrap, so 3,725,000 ms gives 62:05. Locale.US keeps the digits ASCII.
   */
  private String formatTime(int timeMilliseconds) {
    return String
        .format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(timeMilliseconds) / 60,
                    TimeUnit.MILLISECONDS.toSeconds(timeMilliseconds) % 60);
  }

  /**
   * Animates with a delayed transition on rootContainer only on KitKat or later, and syncs the bar
   * to the player volume when connected.
   */
  private void showVolumeControls(boolean animate) {
    if (animate && AndroidRuntimeUtils.isKitKatOrHigher()) {
      TransitionManager.beginDelayedTransition(rootContainer);
    }
    volumeControlContainer.setVisibility(View.VISIBLE);
    if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
      volumeButton.setActivated(true);
    }
    if (serviceBound) {
      volumeSeekBar.setProgress(audioPlayer.getVolume());
    }
  }

  private void hideVolumeControls(boolean animate) {
    if (animate && AndroidRuntimeUtils.isKitKatOrHigher()) {
      TransitionManager.beginDelayedTransition(rootContainer);
    }

    volumeControlContainer.setVisibility(View.GONE);
    if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
      volumeButton.setActivated(false);
    }
  }

  private void showLoopControls(boolean animate) {
    showView(startLoopSeekBar, animate);
    showView(endLoopSeekBar, animate);
    showView(loopingBox, animate);
    if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
      loopButton.setActivated(true);
    }
  }

  private void hideLoopControls(boolean animate) {
    hideView(startLoopSeekBar, animate);
    hideView(endLoopSeekBar, animate);
    hideView(loopingBox, animate);
    if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
      loopButton.setActivated(false);
    }
  }

  /**
   * Flips looping on the player and fades the loop bars and box in or out, keeping the loop
   * button's activated state in step.
   */
  private void toggleLoop() {

    if (audioPlayer.isLooping()) {
      audioPlayer.setLooping(false);
      if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
        loopButton.setActivated(false);
      }
      hideLoopControls(true);
    } else {
      audioPlayer.setLooping(true);
      if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
        loopButton.setActivated(true);
      }
      showLoopControls(true);
    }
  }

  /**
   * Sets volumeAdjusting so the listener forwards the step that incrementProgressBy reports as not
   * coming from the user.
   */
  private void decrementVolume() {
    volumeAdjusting = true;
    volumeSeekBar.incrementProgressBy(-1);
  }

  private void incrementVolume() {
    volumeAdjusting = true;
    volumeSeekBar.incrementProgressBy(1);
  }

  /**
   * Scales by the horizontal dpi over the default 160 dpi; xdpi 320 turns 2 dp into 4 px.
   */
  private int dpToPx(int dp) {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    return px;
  }

  /**
   * Fades from transparent to opaque over 100 ms on Honeycomb or later; otherwise shows at once
   * with alpha reset to 1, so an earlier fade leaves no transparency behind.
   */
  private void showView(final View view, boolean animate) {
    if (animate && AndroidRuntimeUtils.isHoneycombOrHigher()) {
      view.setAlpha(0.0f);
      view.setVisibility(View.VISIBLE);
      ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
      animator.setDuration(100L);
      animator.addUpdateListener(animation -> view.setAlpha((float) animation.getAnimatedValue()));
      animator.start();
    } else {
      if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
        view.setAlpha(1.0f);
      }
      view.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Fades to transparent over 100 ms and sets INVISIBLE when the fade ends, so the view keeps its
   * layout space; non-animated hides reset alpha to 1 for the next show.
   */
  private void hideView(final View view, boolean animate) {
    if (animate && AndroidRuntimeUtils.isHoneycombOrHigher()) {
      view.setAlpha(1.0f);
      ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
      animator.setDuration(100L);
      animator.addUpdateListener(animation -> view.setAlpha(
        (float) animation.getAnimatedValue()));
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          view.setVisibility(View.INVISIBLE);
        }
      });
      animator.start();
    } else {
      if (AndroidRuntimeUtils.isHoneycombOrHigher()) {
        view.setAlpha(1.0f);
      }
      view.setVisibility(View.INVISIBLE);
    }
  }

  private void openMetronome() {
    startActivity(MetronomeActivity.newIntent(getActivity()));
  }

  private void refreshIfPlayerReady() {

    // A non-null volumeSeekBar means onCreateView has run, which updateControls needs because it
    // touches the views.
    if (serviceBound && volumeSeekBar != null) {
      updateControls();
    }
  }

  /**
   * Skip-previous handler and pending action 0; asks the player for the previous item.
   */
  private void stopPlayback() {
    if (serviceBound) {
      audioPlayer.playPrevious();
    }
  }

  /**
   * Show confirmation to download
   * @param item
   */
  private void showDownloadConfirmation(AudioPlayListItem item) {
    // Shown through the parent fragment manager, unlike the download-all dialog, which uses the
    // child manager.
    ConfirmDownloadWithUserDialogFragment.newInstance(item)
      .show(getParentFragmentManager(), ConfirmDownloadWithUserDialogFragment.TAG);
  }

  /**
   * Confirm that they want to use UI button when not started
   *
   * @param item
   */
  private void showPlayConfirmation(AudioPlayListItem item) {

    ConfirmPlayWithUserDialogFragment.newInstance(item)
      .show(getParentFragmentManager(), ConfirmPlayWithUserDialogFragment.TAG);

  }

  /**
   * play with analytics
   */
  private void playWithAnalytics() {

    // Start-playlist handler: posts PlayAudioEvent and moves to the next item, doing nothing
    // before the service connects.
    if (serviceBound) {
        getScopedBus().post(new PlayAudioEvent());
        audioPlayer.playNext();
    }

  }

  /**
   * UI View Method Handling
   */

  private void onPreferenceChanged(SharedPreferences preferences, String key) {
    if ("com.elrinix.musicstand.audioplayer.AUDIO_PLAYLIST_INFO".equals(key)) {
      LoaderManager.getInstance(this).restartLoader(3, null, loaderCallbacks);
    }
  }

  private void onYouTubeResult(ActivityResult result) {
    // Codes 1 and 3 queue action 1 (next item) and code 2 queues action 0 (previous item); any
    // other code, including cancellation, queues nothing.
    switch (result.getResultCode()) {
      case 1:
        setPendingAction(1);
        break;
      case 2:
        setPendingAction(0);
        break;
      case 3:
        setPendingAction(1);
        break;
      default:
        break;
    }
  }

  private void onLoadNewPlaylistClick(View view) {
    if (audioPlayer != null) {
      // Asks the player to load the originating plan's playlist, then drops loaders 1 and 2 and
      // the consistency flag so the banner is not offered again.
      audioPlayer.loadPlayList(planId, -1, false);
    }
    LoaderManager.getInstance(this).destroyLoader(1);
    LoaderManager.getInstance(this).destroyLoader(2);
    checkForPlanConsistency = false;
    newPlanLoadedSection.setVisibility(View.GONE);
  }

  private void onSkipPreviousClick(View view) {
    stopPlayback();
  }

  private void onStartPlaylistClick(View view) {
    playWithAnalytics();
  }

  private void onPlayPauseClick(View view) {
    togglePlayPause();
  }

  private void onSkipNextClick(View view) {
    play();
  }

  private void onLoopClick(View view) {
    toggleLoop();
  }

  private void onVolumeMinusClick(View view) {
    decrementVolume();
  }

  private void onVolumePlusClick(View view) {
    incrementVolume();
  }

  private void onItemPlayClick(View view) {
    AudioPlayerListAdapter.PlayListItemViewHolder holder =
      (AudioPlayerListAdapter.PlayListItemViewHolder)view.getTag();
    // The play button's tag is the row's view holder, whose position indexes playList.
    playItemAt(holder.position);
  }

  private void onAlbumClick(View view) {
    int index = (int)view.getTag();
    AudioPlayListItem item = playList.get(index);
    // Album detail opens only for cached items.
    if (item.isCached()) {
      getScopedBus().post(new ShowAlbumDetailEvent(item));
    }
  }

  private void updateNewPlanInfo() {
    // Joins the plan's short dates and service type name with " - ", using whichever are present:
    // dates D and type T give "D - T", and only T gives "T". The singular or plural string then
    // takes itemCount and that text.
    StringBuilder info = new StringBuilder();
    if (plan != null) {
      if (!TextUtils.isEmpty(plan.getShortDates())) {
        info.append(plan.getShortDates());
      }
      if (!TextUtils.isEmpty(plan.getServiceTypeName())) {
        if (info.length() > 0) {
          info.append(" - ");
        }
        info.append(plan.getServiceTypeName());
      }
    }
    newPlanInfoText.
      setText(
              String.format(
                      getString(itemCount == 1 ?
                        R.string.audio_player_new_plan_loaded_text_single :
                        R.string.audio_player_new_plan_loaded_text_non_single),
                              itemCount, info.toString()));
    newPlanLoadedSection.setVisibility(View.VISIBLE);
  }

  /**
   * Loads the embedded art of the playing item as a blurred list background
   */

  private class PlayListBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Attachment cache used to locate the audio file already on disk for this item.
     */
    private final AudioAttachmentCache attachmentCache = CacheFactory.getInstance().getAudioAttachmentCache();
    private final AudioPlayListItem item;

    public PlayListBackgroundTask(AudioPlayListItem item) {
      this.item = item;
    }

    @Override
    protected Bitmap doInBackground(Void... none) {
      // Reads the embedded picture from a cached audio file only; uncached items yield null, which
      // onPostExecute turns into the plain background color.
      Bitmap bitmap = null;
      try {

        if (isAdded() && !isRemoving()) {
          String key = item.getAttachment().generateCacheKey();
          byte[] imageBytes = null;
          if (attachmentCache.isCached(getActivity(), key)) {
            Uri audioUri = attachmentCache.getUri(getActivity(), key, false);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
              mmr.setDataSource(getActivity(), audioUri);
              imageBytes = mmr.getEmbeddedPicture();
            } finally {
              mmr.release();
            }
          }

          if (imageBytes != null && imageBytes.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes at one eighth of each dimension, as a mutable ARGB_8888 bitmap so the
            // overlay color can be painted onto it before StackBlurManager.process(5) blurs it.
            options.inSampleSize = 8;
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(getResources().getColor(R.color.audio_player_list_background_overlay_color));

            StackBlurManager stackBlurManager = new StackBlurManager(bitmap);
            bitmap = stackBlurManager.process(5);
          }
        }
      } catch (Exception e) {
        // fall back to whatever background could be made
      }
      return bitmap;
    }

    /**
     * Cross-fades the list background to the loaded art, or to the plain background color.
     */
    @Override
    protected void onPostExecute(Bitmap bitmapDrawable) {
      super.onPostExecute(bitmapDrawable);

      if (backgroundImage != null && isAdded() && !isRemoving()) {
        // The fade starts from the second layer of the current drawable, which is the end image of
        // the previous fade, or from the plain color the first time, and lasts 2000 ms.
        TransitionDrawable transition =
                new TransitionDrawable(
                        new Drawable[]{
                                backgroundImage.getDrawable() != null ? ((TransitionDrawable)backgroundImage.getDrawable()).getDrawable(1) : new ColorDrawable(getResources().getColor(R.color.audio_player_list_background_color)),
                                bitmapDrawable != null?
                                        new BitmapDrawable(getResources(), bitmapDrawable)
                                                : new ColorDrawable(getResources().getColor(R.color.audio_player_list_background_color))});
        transition.setCrossFadeEnabled(true);
        backgroundImage.setImageDrawable(transition);
        transition.startTransition(2000);
      }
    }

  }

  /**
   * Loader 1 loads the originating plan, stores it in plan, then starts loader 2 for the same id.
   */
  private final LoaderManager.LoaderCallbacks<Plan> planLoaderCallbacks =
          new LoaderManager.LoaderCallbacks<Plan>() {

            // Remembered from the args so onLoadFinished can pass the same id on to loader 2.
            private int requestedPlanId;

            @Override
            public Loader<Plan> onCreateLoader(int id, Bundle args) {
              requestedPlanId = args.getInt("plan_id");
              return plansDataHelper.getPlanLoader(requestedPlanId,
                      getActivity());
            }

            @Override
            public void onLoadFinished(Loader<Plan> loader,
                                       Plan plan) {
              AudioPlayerFragment.this.plan = plan;
              Bundle args = new Bundle();
              args.putInt("plan_id", requestedPlanId);
              LoaderManager.getInstance(AudioPlayerFragment.this)
                      .initLoader(2, args,
                              itemsLoaderCallbacks);
            }

            @Override
            public void onLoaderReset(Loader<Plan> loader) {
            }

          };

  /**
   * Loader 2 loads that plan's playlist items only to count them; a null result counts as 0 before
   * the banner is shown.
   */
  private final LoaderManager.LoaderCallbacks<List<AudioPlayListItem>> itemsLoaderCallbacks =
          new LoaderManager.LoaderCallbacks<List<AudioPlayListItem>>() {
            @Override
            public Loader<List<AudioPlayListItem>> onCreateLoader(int id,
                                                                  Bundle args) {
              int planId = args.getInt("plan_id");
              return playListItemsDataHelper.getPlayListItemsLoader(planId, -1, plansDataHelper, serviceTypesDataHelper, getActivity());
            }

            @Override
            public void onLoadFinished(Loader<List<AudioPlayListItem>> loader,
                                       List<AudioPlayListItem> items) {
              if (items != null) {
                AudioPlayerFragment.this.itemCount = items.size();
              } else {
                AudioPlayerFragment.this.itemCount = 0;
              }
              updateNewPlanInfo();
            }

            @Override
            public void onLoaderReset(Loader<List<AudioPlayListItem>> loader) {
            }

          };
}
