/*
 * A base Android service that keeps a playlist of audio items and turns the chosen item into a
 * playable Uri: a cached file, a streamed URL, or a bundled resource. It hands that Uri to
 * playback hooks that subclasses implement. Playlist items and the playlist name come from two
 * loaders, started in onCreate and again whenever the saved playlist id or offset changes. The
 * list is shared with AsyncTask threads, so code that reads or writes it synchronizes on the list.
 * Requests arrive from intents, MediaSession callbacks and the client interface, and they all end
 * in startItemAt, which sets the current item and starts the background resolve task. Player state
 * is then mirrored to the MediaSession, a media-style foreground notification, broadcast intents,
 * registered callbacks and playlist observers.
 */
package com.elrinix.planningcenteronline.audioplayer;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.ContentHelperFactory;
import com.elrinix.pco.content.ContentServiceHelper;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmDownloadWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ConfirmPlayWithUserEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.AlbumArtworkHelper;
import com.elrinix.planningcenteronline.audioplayer.ui.AudioPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Abstract base that subclasses finish by implementing the player hooks below. It is its own
 * audio-focus listener and its own shared-preference listener, so onCreate, onDestroy and
 * requestAudioFocus register and unregister this instance.
 */
public abstract class BaseAudioPlayerService extends Service
        implements AudioPlayerInterface, AudioManager.OnAudioFocusChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /*
     ***************************************************************
     *************************** Members ***************************
     ***************************************************************
     */

    // Logging
    private final String logTag = BaseAudioPlayerService.class.getSimpleName();

    // Audio focus state: 0 = no focus, 1 = focus lost but may duck, 2 = full focus
    protected int audioFocusState;
    /**
     * Set only in onAudioFocusChange, and only when focus drops to state 0 while the player is
     * preparing or playing. applyAudioFocusState consumes it: once focus comes back it calls
     * start() one time and clears the flag.
     */
    protected boolean resumeOnFocus;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy.
     * unregisterReceiver needs the exact object that was registered.
     */
    private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();

    // Structure for holding observer callbacks
    private final List<AudioPlayerCallback> callbacks = new ArrayList<>();
    // Observers for the play list
    private final List<AudioPlayerPlayListObserver> playListObservers = new ArrayList<>();

    // Current playlist data
    protected int playListId = -1;
    /**
     * Stays -1 until onCreate reads the saved value. Together with playListId it decides, in
     * startPlayList and onSharedPreferenceChanged, whether the loaders must be restarted.
     */
    protected int playListOffset = -1;
    /**
     * Replaced on every loadPlayList call. Before that, cancelPlayListLoading detaches the old
     * loader, so results for an earlier playlist id no longer reach playListCallback.
     */
    private Loader<List<AudioPlayListItem>> playListLoader;
    protected boolean pausedByUser = false;
    /**
     * Shared between the main thread and AsyncTask background threads, and guarded by
     * synchronizing on the list itself. Its contents are replaced as a whole by replacePlayList
     * and are never merged.
     */
    private final List<AudioPlayListItem> playList = new ArrayList<>();
    /**
     * Stays false until the items loader first delivers. addPlayListObserver checks it so that a
     * new observer is not handed an empty list before any load has finished.
     */
    private boolean playListLoaded = false;
    /**
     * This helper and the ones below come from their factories when the service object is built.
     * The loaders and background tasks reuse them.
     */
    private final AudioPlayListItemsDataHelper playListItemsHelper =
            MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper();
    private final ContentServiceHelper contentHelper =
            ContentHelperFactory.getInstance().getContentServiceHelper();
    private final ApiServiceHelper apiHelper = ApiFactory.getInstance().getServiceHelper();
    private final AudioAttachmentCache audioCache =
            CacheFactory.getInstance().getAudioAttachmentCache();
    private final AttachmentApi attachmentApi = ApiFactory.getInstance().getAttachmentApi();
    private final PlansDataHelper plansHelper = PlanDataHelperFactory.getInstance().getPlans();
    private final ServiceTypesDataHelper serviceTypesHelper =
            OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
    /**
     * Guards initAudioSession so that AudioPlayerUtils.startPlayerService runs once per session.
     * releasePlayer clears it, so the next playback calls it again.
     */
    private boolean audioSessionStarted = false;
    /**
     * Written by playListNameCallback. Until the name loader finishes it is null, and observers
     * added before then receive null.
     */
    private String playListName;
    private Loader<String> playListNameLoader;

    // Handles looping behavior
    protected YouTubePlayerInterface youTubePlayer; // container for communicating with player fragment screen
    /**
     * The item that startItemAt last chose. After a reload it can be a different object from the
     * matching playList entry. Entries are matched by id, and state is copied across in
     * syncPlayListWithCurrent and markCurrentItemPlaying.
     */
    private AudioPlayListItem currentItem; // The current track
    /**
     * Built with no looper argument, so it posts to the thread that creates the service (the main
     * thread for a service). The loop runnable therefore runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Repeats every 100 ms only while there is a current item. Once currentItem is null the
     * runnable stops posting itself, and startLoopTracking is needed to restart it.
     */
    private final Runnable loopCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads currentItem once, so the null check and both loop markers refer to the same
            // item even if another thread swaps the field.
            AudioPlayListItem item = currentItem;
            if (item != null) {
                int position = getCurrentPosition();
                // Keep the playback position between the loop markers
                if (position + 100 < item.getLoopStart() || position > item.getLoopEnd()) {
                    // A 100 ms margin is allowed before the loop start. With loopStart 10000 and
                    // loopEnd 30000: at 9950, 10050 is not below 10000, so there is no seek; at
                    // 9800, 9900 is below 10000, so it seeks; at 30050 it is past the end and
                    // seeks back to 10000.
                    seekTo(item.getLoopStart());
                }
                // Keep checking every 100ms
                handler.postDelayed(this, 100L);
            }
        }
    };

    /**
     * Created in setupMediaSession during onCreate and released in onDestroy. The state methods
     * call it without a null check, so they must not run outside that window.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Carries the session token, so the notification is tied to this MediaSession.
     * showNotification sets its cancel button and its compact-view actions.
     */
    private androidx.media.app.NotificationCompat.MediaStyle mediaStyle;

    // Metadata for MediaSession
    private static final Object metadataLock = new Object();
    /**
     * These fields hold the last values put into metadataBuilder. updateMediaMetadata compares
     * against them and pushes new metadata to the session only when a value actually changed.
     */
    private String lastTitle;
    private String lastArtist;
    private long lastDuration;
    private long lastDownloadStatus;
    /**
     * Holds either the URL of the artwork last applied or the DEFAULT_VALUE_NO_ALBUM_ART marker.
     * updateArtwork uses it to skip re-applying the same image.
     */
    private String lastArtworkKey;

    // Notification related
    private static final int NOTIFICATION_ID = 100;
    /**
     * Built once, the first time showNotification runs. Its actions are cleared and added again on
     * every later call, so the Play/Pause button follows the current state.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * True while the notification is shown. Pause and artwork updates only rebuild the
     * notification when this is set, so a notification the user dismissed is not brought back.
     */
    private boolean notificationVisible;
    /**
     * Records whether startForeground has been called. hideNotification resets it, so the next
     * showNotification goes back into the foreground.
     */
    private boolean startedForeground;

    /**
     * Filled in by createPendingIntents. All four use request code 0, but each carries a different
     * action, so the system keeps them as separate PendingIntents.
     */
    private PendingIntent playIntent;
    private PendingIntent pauseIntent;
    private PendingIntent nextIntent;
    private PendingIntent previousIntent;

    /**
     * Reused across tracks, so any key that is not overwritten keeps its earlier value. Both
     * updateMediaMetadata and updateArtwork change it only while holding metadataLock.
     */
    private MediaMetadataCompat.Builder metadataBuilder;
    /**
     * Decoded once in onCreate. updateArtwork uses it as the fallback image and compares against
     * it by reference, so it must not be replaced while the service runs.
     */
    private Bitmap defaultArtwork;
    protected AudioManager audioManager;
    /**
     * Built only from Oreo on. requestAudioFocus reads it only under the same version check.
     */
    protected AudioAttributes audioAttributes;
    private com.nostra13.universalimageloader.core.DisplayImageOptions artworkOptions;
    private final ImageLoader artworkLoader = AlbumArtworkImageLoader.getInstance();
    /**
     * Results are delivered asynchronously. They are dropped when no item is current, for example
     * after clearPlayingState(true) has cleared it.
     */
    private final com.nostra13.universalimageloader.core.listener.ImageLoadingListener artworkListener =
            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    if (hasCurrentItem()) {
                        updateArtwork(uri, bitmap);
                    }
                }
            };
    private IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /*
     ***************************************************************
     ********************* Service Lifecycle ***********************
     ***************************************************************
     */

    @Override
    public void onCreate() {
        // The steps below run in order. The media session and the pending intents must exist
        // before any playback or notification code touches them.
        super.onCreate();

        // Listen for audio becoming noisy
        registerReceiver(noisyReceiver, noisyIntentFilter);

        // Needed before any audio focus request or abandon call.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Lets another component's change to the saved playlist info trigger a reload through
        // onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Restores the last saved playlist id and offset, so the list can load before any client
        // asks for it.
        playListId = AudioPlayerUtils.getSavedPlaylistIndex(this);
        playListOffset = AudioPlayerUtils.getSavedPlaylistPosition(this);

        // Starts both the items loader and the name loader. Their results arrive later through
        // playListCallback and playListNameCallback.
        loadPlayList(playListId, playListOffset);
        // Matched by the unregister call in onDestroy.
        BusProvider.getBus().register(this);

        // Do our Media Session stuff
        setupMediaSession();
        // Must run before showNotification, whose Prev, Play/Pause and Next actions use these
        // intents.
        createPendingIntents();

        defaultArtwork = BitmapFactory.decodeResource(this.getResources(), R.drawable.audio_player_default_artwork);

        // AudioAttributes are only used to build an AudioFocusRequest, and that path is taken only
        // from Oreo on.
        if (AndroidRuntimeUtils.isAtLeastOreo()) {
            audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
        }

        // Artwork is cached in memory only, never on disk.
        artworkOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    /**
     * When the audio service is destroyed, release any resource we might be using.
     */
    @Override
    public void onDestroy() {
        // Undoes each registration made in onCreate, releases the session and stops both loaders.
        super.onDestroy();

        // Get rid of ongoing Notification
        hideNotification();

        // Unregister the noisy audio receiver
        unregisterReceiver(noisyReceiver);

        // Unregister from the bus
        BusProvider.getBus().unregister(this);

        // And unregister the preference listener
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        // Release the Media Session
        mediaSession.release();

        // Gives up focus, so other apps regain their audio once this service is gone.
        audioManager.abandonAudioFocus(this);

        // Detaches both loaders, so a load that finishes late cannot call back into a destroyed
        // service.
        cancelPlayListLoading();
        cancelPlayListNameLoading();
    }

    /**
     * Dispatches the action strings carried by the notification's PendingIntents. An intent that
     * is null, has no action or has an unknown action is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle Intent actions
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY")) {
                start();
            } else if (intent.getAction().equals("com.elrinix.planningcenteronline.audioplayer.ACTION_PAUSE")) {
                pause();
            } else if (intent.getAction().equals("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PAUSE")) {
                togglePlayPause();
            } else if (intent.getAction().equals("com.elrinix.planningcenteronline.audioplayer.ACTION_STOP")) {
                releasePlayer();
            } else if (intent.getAction().equals("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_NEXT")) {
                playNextItem();
            } else if (intent.getAction().equals("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PREVIOUS")) {
                playPrevious();
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated to redeliver
        // anything.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app's task away stops playback, removes the notification and stops the
        // service.
        releasePlayer();
    }

    /*
     ***************************************************************
     ********************* Client Interface ************************
     ***************************************************************
     */

    @Override
    public void setYouTubePlayer(YouTubePlayerInterface player) {
        youTubePlayer = player;
    }

    @Override
    public YouTubePlayerInterface getYouTubePlayer() {
        return youTubePlayer;
    }

    /**
     * Returns true only when another item was started. While an item is preparing nothing happens
     * and false is returned. Example with 3 items playing index 2, where index 0 is skipped: the
     * search wraps to 0, skips it and plays 1. If the playing item is the only playable one, the
     * same index comes back and that item restarts.
     */
    @Override
    public boolean playNextItem() {
        if (!isPreparing()) {
            // If all items are marked skip, just stop playing audio
            if (allItemsSkipped()) {
                // An empty list also counts as all skipped here, so a next request on an empty
                // list just reports stopped.
                setStoppedState(true, false, true);
                return false;
            }
            // Find the next item that hasn't been skipped
            int currentIndex = indexOfPlayingItem();
            int nextIndex = findNextPlayableIndex(currentIndex);
            if (nextIndex != -1) {
                playItemAt(nextIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors playNextItem, but walks backwards and wraps from index 0 to the last item.
     */
    public boolean playPreviousItem() {
        if (!isPreparing()) {
            // If all items are marked skip, just stop playing audio
            if (allItemsSkipped()) {
                setStoppedState(true, false, true);
                return false;
            }
            // Find the previous item that hasn't been skipped
            int currentIndex = indexOfPlayingItem();
            int previousIndex = findPreviousPlayableIndex(currentIndex);
            if (previousIndex != -1) {
                playItemAt(previousIndex);
                return true;
            }
        }
        return false;
    }

    @Override
    public void stopPlayback() {
        setStoppedState(true, false, true);
    }

    /**
     * The search starts from -1, so index 0 is the first candidate. If nothing is playable, the
     * stopped state is reported instead.
     */
    @Override
    public void startPlaylist() {
        if (!isPreparing()) {
            int index = findNextPlayableIndex(-1);
            if (index != -1) {
                playItemAt(index);
            } else {
                setStoppedState(true, false, true);
            }
        }
    }

    @Override
    public void skipToNextItem() {
        playNextItem();
    }

    @Override
    public void skipToPreviousItem() {
        playPreviousItem();
    }

    @Override
    public void downloadAll() {
        // Caches every downloadable item on a background thread. Items are not checked for user
        // confirmation here.
        new DownloadAudioPlayListItemsTask().execute();
    }

    @Override
    public void setPlaylistInfo(int playListId, int playListOffset, boolean autoPlay) {
        // Passes forceReload false. StartPlayListTask then trusts the current item if it belongs
        // to this playlist id.
        startPlayList(playListId, playListOffset, autoPlay, false);
    }

    @Override
    public int getLoopEnd() {
        // Returns 0 when no item is current, the same as getLoopStart below.
        return currentItem != null ? currentItem.getLoopEnd() : 0;
    }

    @Override
    public int getLoopStart() {
        return currentItem != null ? currentItem.getLoopStart() : 0;
    }

    /**
     * Within the first 7000 ms it moves to the previous item; after that it restarts the current
     * one. At 8000 ms it seeks to the loop start when looping, otherwise to 0. At 3000 ms it calls
     * playPreviousItem.
     */
    @Override
    public void playPrevious() {
        if (getCurrentPosition() > 7000) {
            if (isLooping()) {
                seekTo(getLoopStart());
            } else {
                seekTo(0);
            }
        } else {
            playPreviousItem();
        }
    }

    @Override
    public void startSingleItemPlayList(AudioPlayListItem item, boolean autoStart) {
        // Saving the single item happens off the main thread. Playback is set up in the task's
        // onPostExecute.
        new StartSingleItemAudioPlayListTask(item, autoStart).execute();
    }

    /**
     * Items are matched by id, so the caller may pass a copy. If the item is not in the list,
     * nothing happens.
     */
    @Override
    public synchronized void playItem(AudioPlayListItem item) {
        final int index = indexOfItem(item);
        if (index != -1) {
            playItemAt(index);
        }
    }

    /**
     * Passes isChangingTracks true, which reaches PlayAudioPlayListItemTask as confirmed. That
     * skips the prompt before streaming a rehearsal mix.
     */
    protected void playItemNow(AudioPlayListItem item) {
        int index = indexOfItem(item);
        if (index != -1) {
            startItemAt(index, true);
        }
    }

    @Override
    public void downloadItemIfNeeded(AudioPlayListItem item) {
        downloadItemIfNeeded(item, false);
    }

    /**
     * Keeps the loop end at least 2000 ms after the loop start. With loopStart 5000, a position of
     * 9000 is kept, but 6000 becomes 7000. The upper bound against duration is applied in
     * saveLoopPoints.
     */
    @Override
    public void setLoopEnd(int position, boolean save) {
        if (currentItem != null) {
            if (position >= currentItem.getLoopStart() + 2000) {
                currentItem.setLoopEnd(position);
            } else {
                currentItem.setLoopEnd(currentItem.getLoopStart() + 2000);
            }
            if (save) {
                contentHelper.setLoopEnd(this, currentItem.getId(), currentItem.getLoopEnd());
            }
        }
    }

    /**
     * Keeps the loop start at least 2000 ms before the loop end, and never below 0. With loopEnd
     * 1500 and position 0: 0 is not at most -500, so the start becomes -500 and is then clamped to
     * 0.
     */
    @Override
    public void setLoopStart(int position, boolean save) {
        if (currentItem != null) {
            if (position <= currentItem.getLoopEnd() - 2000) {
                currentItem.setLoopStart(position);
            } else {
                currentItem.setLoopStart(currentItem.getLoopEnd() - 2000);
            }
            if (currentItem.getLoopStart() < 0) {
                currentItem.setLoopStart(0);
            }
            if (save) {
                contentHelper.setLoopStart(this, currentItem.getId(), currentItem.getLoopStart());
            }
        }
    }

    /**
     * Resets any marker outside 0 to duration before saving. The start is fixed first, against the
     * old end. Example with duration 60000, start -1 and end 90000: the start becomes 0, then the
     * end becomes 60000.
     */
    protected void saveLoopPoints() {
        if (currentItem != null) {
            if (currentItem.getLoopStart() < 0 || currentItem.getLoopStart() > getDuration()) {
                setLoopStart(0, true);
            }
            if (currentItem.getLoopEnd() < 0 || currentItem.getLoopEnd() > getDuration()) {
                setLoopEnd(getDuration(), true);
            }
            contentHelper.setLoopPoints(this, currentItem.getId(), currentItem.getLoopStart(), currentItem.getLoopEnd());
        }
    }

    protected void startLoopTracking() {
        // Removing the runnable first keeps only one 100 ms polling chain alive, however many
        // times this is called.
        handler.removeCallbacks(loopCheckRunnable);
        handler.post(loopCheckRunnable);
    }

    protected void stopLoopTracking() {
        handler.removeCallbacks(loopCheckRunnable);
    }

    @Override
    public void removeCallback(AudioPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void addCallback(AudioPlayerCallback callback) {
        // A duplicate registration is ignored. Even so, the current item is pushed right away so a
        // new client syncs; callbacks receive onTrackChanged(null) when nothing is current.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        refreshCurrentItem(currentItem);
    }

    @Override
    public void removePlayListObserver(AudioPlayerPlayListObserver observer) {
        playListObservers.remove(observer);
    }

    @Override
    public void addPlayListObserver(AudioPlayerPlayListObserver observer) {
        if (!playListObservers.contains(observer)) {
            playListObservers.add(observer);
        }
        // The list is sent only once it has loaded. The name is always sent, even when it is still
        // null.
        if (playListLoaded) {
            notifyPlayListChanged();
        }
        notifyPlayListNameChanged();
    }

    /**
     * Marks the item as skipped and starts the next index directly, with no wrap-around.
     * startItemAt ignores an index past the end and reports stopped if the next item is also
     * skipped.
     */
    protected void skipItem(AudioPlayListItem item) {
        setSkip(item, true);
        int index = indexOfItem(item);
        if (index != -1) {
            startItemAt(index + 1, true);
        }
    }

    /**
     * Looks up the list entry by id, so the flag lands on the entry observers see. Observers are
     * notified before the change is saved through contentHelper.
     */
    @Override
    public synchronized void setSkip(AudioPlayListItem item, boolean skip) {
        AudioPlayListItem found = findItemById(item);
        if (found != null) {
            found.setSkip(skip);
            notifyPlayListChanged();
            contentHelper.setSkip(this, found.getId(), skip);
        }
    }

    protected void downloadItem(AudioPlayListItem item) {
        // Forces the download, so DownloadAudioPlayListItemTask never asks for confirmation.
        downloadItemIfNeeded(item, true);
    }

    protected void deletePlayListAndRelease() {
        // Clears the saved items for the current playlist id, then releases the service.
        contentHelper.clearPlayListItems(this, playListId);
        releasePlayer();
    }

    /**
     * Reports the stopped state while the current item is still known, then stops the service.
     * Callbacks and observers are dropped, so clients must register again after this.
     */
    @Override
    public void releasePlayer() {
        setStoppedState(true, true, true);
        stopSelf();
        audioSessionStarted = false;
        youTubePlayer = null;
        clearObservers();
        clearCallbacks();
    }

    /**
     * Handle AudioFocus state changes and alter media playback accordingly.
     *
     * @param focusChange The new audio focus state.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Maps a focus change to a state: GAIN gives 2, CAN_DUCK gives 1, and the other losses
        // give 0. Example: a transient loss during playback gives state 0 with resumeOnFocus true,
        // so playback pauses. A later GAIN gives state 2, resumeAfterFocusGain runs, start() is
        // called, and the flag clears.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                audioFocusState = 2;
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS: {
                // A ducking loss never sets resumeOnFocus, because playback is not paused outright
                // in that case.
                audioFocusState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ? 1 : 0;
                // Resume later only if we were playing and had to stop completely
                if ((isPreparing() || isPlaying()) && audioFocusState == 0) {
                    resumeOnFocus = true;
                } else {
                    resumeOnFocus = false;
                }
                break;
            }
            default: {
                Log.d(logTag, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
            }
        }
        // Runs for every change, including ignored codes, so the current state is applied again
        // each time.
        applyAudioFocusState();
    }

    /**
     * Pauses, ducks or resumes playback based on the current audio focus state.
     */
    public void applyAudioFocusState() {
        // If we don't have any audio focus, deactivate MediaSession and pause
        if (audioFocusState == 0) {
            // With no focus the session is made inactive as well as paused, so media buttons stop
            // routing to it.
            mediaSession.setActive(false);
            pause();
        } else {
            mediaSession.setActive(true);
            // State 1 lets the subclass duck or pause; state 2 lets it restore the volume.
            if (audioFocusState == 1) {
                pauseForTransientLoss();
            } else {
                resumeAfterFocusGain();
            }
            if (resumeOnFocus) {
                start();
                resumeOnFocus = false;
            }
        }
    }

    /*
     ***************************************************************
     ************************** Utility ****************************
     ***************************************************************
     */

    private void setItemState(AudioPlayListItem item, boolean isPlaying, boolean isPreparing) {
        // Each call notifies every playlist observer. A loop over N items therefore sends N
        // notifications.
        item.setPlaying(isPlaying);
        item.setPreparing(isPreparing);
        notifyPlayListChanged();
    }

    /**
     * Callbacks hear about the change even for null. Broadcasts and MediaSession metadata are
     * updated only for a real item.
     */
    private void refreshCurrentItem(AudioPlayListItem item) {
        notifyItemChanged(item);
        if (item != null) {
            broadcastMetaChanged(item);
            updateMediaMetadata(item);
        }
    }

    private void notifyPlayListNameChanged() {
        for (AudioPlayerPlayListObserver observer : playListObservers) {
            observer.onPlayListNameChanged(playListName);
        }
    }

    private void notifyPlayListChanged() {
        for (AudioPlayerPlayListObserver observer : playListObservers) {
            observer.onPlayListChanged(playList);
        }
    }

    protected void notifyPlaybackReset() {
        notifyPlaybackStarting();
    }

    /**
     * Sends onPlaylistChanged. notifyPlaybackReset uses it after a play attempt fails or needs
     * confirmation.
     */
    protected void notifyPlaybackStarting() {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onPlaylistChanged();
        }
    }

    /**
     * The item can be null when the current item was cleared.
     */
    protected void notifyItemChanged(AudioPlayListItem item) {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onTrackChanged(item);
        }
    }

    protected void notifyCallbacksTrackStarted() {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onPlaybackPrepared();
        }
    }

    protected void notifyCallbacksTrackChanged() {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onPlaybackStopped();
        }
    }

    protected void notifyCallbacksStopped() {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onPlaybackPaused();
        }
    }

    protected void notifyCallbacksSeekEnded() {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onPlaybackComplete();
        }
    }

    protected void notifyCallbacksPlayingChanged(boolean isPlaying) {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onPlayStateChanged(isPlaying);
        }
    }

    protected void notifyCallbacksBufferUpdate(int bufferPercentage) {
        for (AudioPlayerCallback callback : callbacks) {
            callback.onBufferUpdate(bufferPercentage);
        }
    }

    // Needs player code from implemented AudioPlayerService classes
    protected abstract void setPreparingState(boolean setPlaying);

    /*
     ***************************************************************
     ****************** Subclass Interface ****************************
     ***************************************************************
     */

    protected abstract void onPlayerPreparing();

    /**
     * Called from stopPlaybackSession after audio focus has been given up.
     */
    protected abstract void onPlayerStopped();

    /**
     * Called when the resolve task finishes without a Uri. The playing flags and the notification
     * are already cleared at that point.
     */
    protected abstract void onPlayerFailed();

    /**
     * isStreaming is true for network URLs, and false for a cached file or the bundled resource.
     */
    protected abstract void startPlaybackFromUri(Uri uri, boolean isStreaming);

    /**
     * Called from applyAudioFocusState when focus returns in full (state 2).
     */
    protected abstract void resumeAfterFocusGain();

    /**
     * Called from applyAudioFocusState when focus drops to state 1, which allows ducking.
     */
    protected abstract void pauseForTransientLoss();

    /*
     ***************************************************************
     ******************* Internal helper classes *******************
     ***************************************************************
     */

    /**
     * Broadcast Receiver that pauses playback when the audio becomes noisy
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, in case the receiver is ever reached with another intent.
            if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Pause audio playback
                pause();
            }
        }
    }

    /**
     * Result of resolving an item. requiresUserConfirmation means the Uri must not be played until
     * the user agrees.
     */
    private static class MediaUriContainer {
        public final Uri uri;
        public final boolean isStreaming;
        public final boolean requiresUserConfirmation;

        public MediaUriContainer(Uri uri, boolean isStreaming, boolean requiresUserConfirmation) {
            this.uri = uri;
            this.isStreaming = isStreaming;
            this.requiresUserConfirmation = requiresUserConfirmation;
        }

        @Override
        public String toString() {
            return "MediaUriContainer{" +
                    "mediaUri=" + uri +
                    ", isStreaming=" + isStreaming +
                    ", requiresUserConfirmation=" + requiresUserConfirmation +
                    '}';
        }
    }


    /**
     * Resolves an item off the main thread, in this order: YouTube attachments, then the cache,
     * then the network. A network miss while offline returns null with offlineError set. Any
     * exception cancels the task, so onCancelled runs instead of onPostExecute.
     */
    private class PlayAudioPlayListItemTask extends AsyncTask<Void, Integer, MediaUriContainer> {

        private AudioPlayListItem item;
        /**
         * Lets onPostExecute choose the offline toast over the generic failure toast.
         */
        private boolean offlineError = false;
        /**
         * When true, the confirmation check for streaming an unconverted rehearsal mix is skipped.
         */
        private boolean confirmed;

        public PlayAudioPlayListItemTask(AudioPlayListItem item, boolean confirmed) {
            this.item = item;
            this.confirmed = confirmed;
        }

        @Override
        protected MediaUriContainer doInBackground(Void... voids) {
            // Read before the try block, so the catch block can log the attachment's URL.
            Attachment attachment = item.getAttachment();
            try {
                String cacheKey = attachment.generateCacheKey();
                if (!attachment.isYouTube()) {
                    Uri mediaUri;
                    if (!audioCache.isCached(BaseAudioPlayerService.this, cacheKey)) {
                        ApiUtils apiUtils = ApiUtils.getInstance();
                        boolean isNetworkConnected = apiUtils.isNetworkConnected(getApplicationContext());
                        if (isNetworkConnected) {
                            // Stops for confirmation only when all four hold: unconfirmed, a
                            // rehearsal mix, not viewable, and no converted URL. The raw URL is
                            // returned flagged, and onPostExecute asks instead of playing.
                            if (!confirmed
                                    && attachment.isRehearsalMix()
                                    && !item.isViewable()
                                    && attachmentApi.getConvertedUrl(BaseAudioPlayerService.this, attachment) == null) {
                                mediaUri = Uri.parse(attachment.getUrl());
                                return new MediaUriContainer(mediaUri, true, true);
                            }
                            // Stores the playback URL on the attachment before parsing it, then
                            // starts caching the same attachment while it streams.
                            attachment.setConvertedUrl(getPlaybackUrl(attachment, BaseAudioPlayerService.this));
                            mediaUri = Uri.parse(attachment.getConvertedUrl());
                            ApiServiceHelper apiServiceHelper = apiHelper;
                            // Cache this audio asset as we play it
                            apiServiceHelper.cacheAttachment(BaseAudioPlayerService.this, attachment);
                            return new MediaUriContainer(mediaUri, true, false);
                        } else {
                            // Not cached and no network means there is no way to play the item.
                            offlineError = true;
                            return null;
                        }
                    } else {
                        // A cached copy plays from the local Uri, marked as not streaming.
                        mediaUri = audioCache.getCacheUri(BaseAudioPlayerService.this, cacheKey, true);
                    }
                    return new MediaUriContainer(mediaUri, false, false);
                }
                // A YouTube attachment maps to a fixed raw resource in this package, played as a
                // local file.
                return new MediaUriContainer(
                        Uri.parse(
                                "android.resource://" + getApplication().getPackageName() + "/raw/open_yt_vo_ver3"),
                        false,
                        false);

            } catch (Exception e) {
                Log.e(logTag, "Error converting media URL: " + attachment.getUrl());
                // Cancelling makes AsyncTask call onCancelled rather than onPostExecute with null.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(MediaUriContainer result) {
            if (result != null) {
                // Plays at once when no confirmation is needed and a Uri exists. Every other
                // non-null result goes down the confirmation path below.
                if (!result.requiresUserConfirmation && result.uri != null) {
                    startPlaybackFromUri(result.uri, result.isStreaming);
                    return;
                }
                // Clears the playing state and hands the item to the bus. Playing it again with
                // confirmed true, as playItemNow does, passes this check.
                hideNotification();
                clearPlayingState(true);
                onPlayerPreparing();
                notifyPlaybackReset();
                BusProvider.getBus().post(new ConfirmPlayWithUserEvent(item));
            } else {
                // A null result means offline or unresolved. The state is cleared, the subclass is
                // told it failed, and a toast is shown.
                hideNotification();
                clearPlayingState(true);
                onPlayerFailed();
                notifyPlaybackReset();
                if (offlineError) {
                    Toast.makeText(getApplicationContext(), getString(R.string.unable_to_play_audio_file_offline_text), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.unable_to_play_audio_file_text), Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        protected void onCancelled() {
            // The same cleanup as the confirmation path, followed by the generic failure toast.
            hideNotification();
            clearPlayingState(true);
            onPlayerPreparing();
            notifyPlaybackReset();
            Toast.makeText(getApplicationContext(), getString(R.string.unable_to_play_audio_file_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the user has to confirm the download first, false when caching started or
     * the device is offline.
     */
    private class DownloadAudioPlayListItemTask extends AsyncTask<Void, Integer, Boolean> {

        private AudioPlayListItem item;
        private boolean offlineError = false;
        private boolean forceDownload;

        public DownloadAudioPlayListItemTask(AudioPlayListItem item, boolean forceDownload) {
            this.item = item;
            this.forceDownload = forceDownload;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Attachment attachment = item.getAttachment();
            ApiUtils apiUtils = ApiUtils.getInstance();
            boolean isNetworkConnected = apiUtils.isNetworkConnected(getApplicationContext());
            if (isNetworkConnected) {
                // Downloads without asking when forced, when not a rehearsal mix, when viewable,
                // or when a converted URL already exists. Otherwise it asks for confirmation.
                if (forceDownload
                        || !attachment.isRehearsalMix()
                        || item.isViewable()
                        || attachmentApi.getConvertedUrl(BaseAudioPlayerService.this, attachment) != null) {
                    ApiServiceHelper apiServiceHelper = apiHelper;
                    // Cache this audio asset
                    apiServiceHelper.cacheAttachment(BaseAudioPlayerService.this, attachment);
                    return false;
                }
                // The user has to confirm the download first
                return true;
            }
            // Offline: the false result is overridden by the offline toast in onPostExecute.
            offlineError = true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Offline takes priority. A confirmation request is posted only when online and
            // confirmation is needed.
            if (offlineError) {
                Toast.makeText(getApplicationContext(), getString(R.string.unable_to_download_audio_file_offline_text), Toast.LENGTH_SHORT).show();
            } else if (result) {
                BusProvider.getBus().post(new ConfirmDownloadWithUserEvent(item));
            }
        }
    }

    private class DownloadAudioPlayListItemsTask extends AsyncTask<Void, Integer, Void> {

        private boolean offlineError = false;

        public DownloadAudioPlayListItemsTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ApiUtils apiUtils = ApiUtils.getInstance();
            boolean isNetworkConnected = apiUtils.isNetworkConnected(getApplicationContext());
            if (isNetworkConnected) {
                List<AudioPlayListItem> items;
                // Works on a copy, so the network caching calls below run without holding the
                // playlist lock.
                synchronized (playList) {
                    items = new ArrayList<>(playList);
                }
                for (AudioPlayListItem item : items) {
                    Attachment attachment = item.getAttachment();
                    // Items that are not downloadable are left out of the loop.
                    if (item.isDownloadable()) {
                        ApiServiceHelper apiServiceHelper =
                                apiHelper;
                        // Cache this audio asset
                        apiServiceHelper.cacheAttachment(BaseAudioPlayerService.this, attachment);
                    }
                }
            } else {
                offlineError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (offlineError) {
                Toast.makeText(getApplicationContext(), getString(R.string.unable_to_download_audio_file_offline_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the playlist items directly on a background thread, separately from the loaders. When
     * asked to, it then starts the first playable item if the current one is missing.
     */
    private class StartPlayListTask extends AsyncTask<Void, Void, List<AudioPlayListItem>> {

        private int playListId;
        private int playListOffset;
        private boolean autoAdvance;
        private boolean forceReload;

        public StartPlayListTask(int playListId, int playListOffset, boolean autoAdvance, boolean forceReload) {
            this.playListId = playListId;
            this.playListOffset = playListOffset;
            this.autoAdvance = autoAdvance;
            this.forceReload = forceReload;
        }

        @Override
        protected List<AudioPlayListItem> doInBackground(Void... voids) {
            // Load the items for playListId and playListOffset
            return playListItemsHelper.getItems(playListId, playListOffset, plansHelper, serviceTypesHelper, BaseAudioPlayerService.this);
        }

        @Override
        protected void onPostExecute(List<AudioPlayListItem> playListItems) {
            // The current item's flags are copied into the new list before observers are notified.
            replacePlayList(playListItems);
            notifyPlayListChanged();

            // Check whether the current item is still in the list,
            // otherwise start playing the first playable item in the new list
            boolean hasCurrent;
            if (currentItem != null) {
                // With the same playlist id and no forced reload, the current item is assumed to
                // still be present. Otherwise the list is scanned by id. Example: current item id
                // 7 and a forced reload: hasCurrent is true only if id 7 appears in the new list.
                if (BaseAudioPlayerService.this.playListId != currentItem.getPlayListId() || forceReload) {
                    hasCurrent = false;
                    synchronized (playList) {
                        for (AudioPlayListItem item : playList) {
                            if (item.getId() == currentItem.getId()) {
                                hasCurrent = true;
                                break;
                            }
                        }
                    }
                } else {
                    hasCurrent = true;
                }
            } else {
                hasCurrent = false;
            }

            // Starts playback only when the list is not empty, autoAdvance is set, and no current
            // item survived the reload.
            if (playList.size() > 0) {
                if (autoAdvance && !hasCurrent) {
                    int index = findNextPlayableIndex(-1);
                    if (index != -1) {
                        playItemAt(index);
                    } else {
                        setStoppedState(true, false, true);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Stores one item as a playlist of its own, under id -2 and offset -1, then starts that
     * playlist with a forced reload.
     */
    private class StartSingleItemAudioPlayListTask extends AsyncTask<Void, Void, Void> {

        private AudioPlayListItem item;
        private boolean autoPlay;

        public StartSingleItemAudioPlayListTask(AudioPlayListItem item, boolean autoPlay) {
            this.item = item;
            this.autoPlay = autoPlay;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<AudioPlayListItem> items = new ArrayList<>();
            items.add(item);
            // The save must finish before onPostExecute calls startPlayList, so
            // StartPlayListTask's getItems finds the item.
            playListItemsHelper.replaceItems(items, -2, -1, BaseAudioPlayerService.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            startPlayList(-2, -1, autoPlay, true);
        }
    }

    /**
     * Holds the tags read from a cached file. A null field means the tag was absent or could not
     * be read.
     */
    private static class AudioInfo {
        private String track;
        private String artist;
        private String album;

        public AudioInfo() {

        }

        public String getAlbum() {
            return album;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getTrack() {
            return track;
        }

        public void setTrack(String track) {
            this.track = track;
        }

        @Override
        public String toString() {
            return "AudioInfo{" +
                    "track='" + track + '\'' +
                    ", artist='" + artist + '\'' +
                    ", album='" + album + '\'' +
                    '}';
        }
    }

    /**
     * Sends a broadcast intent with the given action and the item's playback info. Title, artist
     * and album tags are read only from a cached copy, off the main thread.
     */
    private class BroadcastAudioPlaylistItemInfoTask extends AsyncTask<Void, Void, AudioInfo> {

        private AudioPlayListItem item;
        private String action;
        private long duration;
        private long position;
        private boolean playing;
        private AudioAttachmentCache attachmentCache = CacheFactory.getInstance().getAudioAttachmentCache();

        public BroadcastAudioPlaylistItemInfoTask(String action, AudioPlayListItem item, long duration, long position, boolean playing) {
            this.action = action;
            this.item = item;
            this.duration = duration;
            this.position = position;
            this.playing = playing;
        }

        @Override
        protected AudioInfo doInBackground(Void... voids) {
            AudioInfo info = new AudioInfo();
            if (item != null) {
                try {
                    Attachment attachment = item.getAttachment();
                    String cacheKey = attachment.generateCacheKey();
                    boolean cached = attachmentCache.isCached(BaseAudioPlayerService.this, cacheKey);
                    // Only a cached file is opened, so no network access happens here.
                    if (cached) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            Uri uri = attachmentCache.getCacheUri(BaseAudioPlayerService.this, cacheKey, false);
                            retriever.setDataSource(BaseAudioPlayerService.this, uri);
                            info.setTrack(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                            info.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                            info.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                        } finally {
                            // Always releases the retriever, even when reading the tags throws.
                            retriever.release();
                        }
                    }
                } catch (Exception e) {
                    // Broadcast without the file metadata
                }
            }
            // Never null. On any failure the broadcast goes out without the tag extras.
            return info;
        }

        @Override
        protected void onPostExecute(AudioInfo info) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            intent.setAction(action);

            // Each tag is added only when present. Duration, position, playing and the package
            // name are always included.
            if (info.getTrack() != null) {
                bundle.putString("track", info.getTrack());
            }
            if (info.getArtist() != null) {
                bundle.putString("artist", info.getArtist());
            }
            if (info.getAlbum() != null) {
                bundle.putString("album", info.getAlbum());
            }
            bundle.putLong("duration", duration);
            bundle.putLong("position", position);
            bundle.putBoolean("playing", playing);
            bundle.putString("scrobbling_source", getPackageName());

            intent.putExtras(bundle);
            sendBroadcast(intent);
        }

    }

    /*
     ***************************************************************
     *************************** Internal **************************
     ***************************************************************
     */

    /**
     * Give up audio focus and stop the current player.
     */
    protected void stopPlaybackSession() {
        // Drops to state 0 and deactivates the session before abandoning focus, then lets the
        // subclass stop its player.
        audioFocusState = 0;

        // Set MediaSession inactive to get us off the lock screen
        mediaSession.setActive(false);
        audioManager.abandonAudioFocus(this);

        onPlayerStopped();
    }

    /**
     * Try to get the system audio focus.
     *
     * @return boolean Whether the player should start playing
     */
    protected boolean tryGainAudioFocus() {
        // Request audio focus for playback

        int result = requestAudioFocus();

        // Only a granted request activates the session and sets full focus. Every other result
        // leaves the service without focus.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaSession.setActive(true);
            audioFocusState = 2;

            return true;
        } else {
            mediaSession.setActive(false);
            audioFocusState = 0;
        }
        return false;
    }

    protected void onPlaybackPaused() {
        // Only re-build the Notification if it's already visible, otherwise
        // the user has dismissed it so don't bother them again
        if (notificationVisible) {
            showNotification();
        }
        // Sent only for a cached item, because that is the only case where the broadcast task can
        // read the file's tags.
        if (currentItem != null && currentItem.isCached()) {
            broadcastPlayStateChanged(currentItem, getCurrentPosition(), isPlaying());
        }
        // The playback speed is 0.0 when paused; the position reported is the player's current
        // position.
        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(
                                PlaybackStateCompat.STATE_PAUSED,
                                getCurrentPosition(),
                                0.0f)
                        .setActions(getPlaybackActions())
                        .build());
    }

    protected void onPlaybackLoading() {
        // Always shows the notification. The first call also puts the service into the foreground.
        showNotification();
        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(
                                PlaybackStateCompat.STATE_BUFFERING,
                                getCurrentPosition(),
                                1.0f)
                        .setActions(getPlaybackActions())
                        .build());
    }

    protected void onPlaybackPlaying() {
        showNotification();
        if (currentItem != null && currentItem.isCached()) {
            broadcastPlayStateChanged(currentItem, getCurrentPosition(), isPlaying());
        }
        // Reports STATE_PLAYING at normal speed (1.0) from the current position.
        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(
                                PlaybackStateCompat.STATE_PLAYING,
                                getCurrentPosition(),
                                1.0f)
                        .setActions(getPlaybackActions())
                        .build());
    }

    /**
     * Removes the notification only when asked. It always broadcasts a stopped play state for the
     * current item (skipped if null) and sets STATE_STOPPED at position 0.
     */
    protected void setStoppedState(
            boolean notifyListeners, boolean removeNotification, boolean clearCurrentlyPlaying) {

        if (removeNotification) {
            hideNotification();
        }

        broadcastPlayStateChanged(currentItem, getCurrentPosition(), false);

        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(
                                PlaybackStateCompat.STATE_STOPPED,
                                0L,
                                0.0f)
                        .setActions(getPlaybackActions())
                        .build());
    }

    private void broadcastMetaChanged(AudioPlayListItem item) {
        // Only cached items are broadcast, matching onPlaybackPlaying and onPlaybackPaused.
        if (item != null && item.isCached()) {
            new BroadcastAudioPlaylistItemInfoTask("com.android.music.metachanged", item, getDuration(), getCurrentPosition(), isPlaying()).execute();
        }
    }

    private void broadcastPlayStateChanged(AudioPlayListItem item, int position, boolean playing) {
        if (item != null) {
            // Each call starts a new background task, so several broadcasts may overlap.
            new BroadcastAudioPlaylistItemInfoTask("com.android.music.playstatechanged", item, getDuration(), position, playing).execute();
        }
    }

    protected void broadcastPlayState(int position) {
        broadcastPlayStateChanged(currentItem, position, isPlaying());
    }

    protected void showUnableToPlayToast() {
        // The title comes from getCurrentItemTitle and may be empty when nothing is current.
        Toast.makeText(getApplicationContext(), "Unable to play " + getCurrentItemTitle(), Toast.LENGTH_SHORT).show();
    }

    private void clearCallbacks() {
        callbacks.clear();
    }

    private void clearObservers() {
        playListObservers.clear();
    }

    /**
     * Targets the service class returned by the factory, so taps reach onStartCommand in the
     * concrete subclass.
     */
    private void createPendingIntents() {
        // Build play intent
        playIntent =
                PendingIntent.getService(
                        getApplicationContext(),
                        0,
                        new Intent(
                                this, AudioPlayerServiceClassFactory.getServiceClass())
                                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY"),
                        AndroidRuntimeUtils.getPendingIntentFlags() | PendingIntent.FLAG_UPDATE_CURRENT);

        // Build pause intent
        pauseIntent =
                PendingIntent.getService(
                        getApplicationContext(),
                        0,
                        new Intent(
                                this, AudioPlayerServiceClassFactory.getServiceClass())
                                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PAUSE"),
                        AndroidRuntimeUtils.getPendingIntentFlags() | PendingIntent.FLAG_UPDATE_CURRENT);

        // Build skip intent
        nextIntent =
                PendingIntent.getService(
                        getApplicationContext(),
                        0,
                        new Intent(
                                this, AudioPlayerServiceClassFactory.getServiceClass())
                                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_NEXT"),
                        AndroidRuntimeUtils.getPendingIntentFlags() | PendingIntent.FLAG_UPDATE_CURRENT);
        // Build previous intent
        previousIntent =
                PendingIntent.getService(
                        getApplicationContext(),
                        0,
                        new Intent(
                                this, AudioPlayerServiceClassFactory.getServiceClass())
                                .setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PREVIOUS"),
                        AndroidRuntimeUtils.getPendingIntentFlags() | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void hideNotification() {
        // Passing true to stopForeground also removes the notification. Resetting
        // startedForeground makes the next showNotification call startForeground again.
        stopForeground(true);
        notificationVisible = false;
        startedForeground = false;
    }

    private void setupMediaSession() {
        // The media-button component is handed to the session constructor.
        ComponentName mediaButtonReceiver = new ComponentName(
                getPackageName(),
                MediaIntentReceiver.class.getName()
        );

        mediaSession = new MediaSessionCompat(
                this, BaseAudioPlayerService.class.getSimpleName(), mediaButtonReceiver, null
        );
        // The session accepts media buttons and transport controls. The callback below maps them
        // onto this service's methods.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The initial state is STATE_NONE, with the full action mask so controllers see what is
        // allowed.
        mediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(
                                PlaybackStateCompat.STATE_NONE,
                                0L, 0.0f)
                        .setActions(getPlaybackActions())
                        .build());
        // Shows the default artwork before any track has loaded.
        mediaSession.setMetadata(
                new MediaMetadataCompat.Builder()
                        .putBitmap(
                                MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.audio_player_default_artwork))
                        .build());

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onSeekTo(long pos) {
                // The session reports a long position, which is narrowed to the int that seekTo
                // takes.
                seekTo((int) pos);
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // Playing from a media id is not handled
            }

            @Override
            public void onPlay() {
                start();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onStop() {
                releasePlayer();
            }

            @Override
            public void onSkipToNext() {
                playNextItem();
            }

            @Override
            public void onSkipToPrevious() {
                // Goes through playPrevious, so the 7000 ms restart rule applies to session
                // controls too.
                playPrevious();
            }
        });
        mediaSession.setMediaButtonReceiver(null);

        mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(mediaSession.getSessionToken());

        // Created here, so updateMediaMetadata can only run after onCreate.
        metadataBuilder = new MediaMetadataCompat.Builder();
    }

    /**
     * Every playback state reports the same action mask, whatever the state.
     */
    private long getPlaybackActions() {
        return PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Reloads only when the saved id or offset differs. Example: fields 3 and 0, saved 3 and
        // 2, so the lists reload. The fields are updated afterwards either way.
        if ("com.elrinix.musicstand.audioplayer.AUDIO_PLAYLIST_INFO".equals(key)) {
            // Reload the list only if the saved playlist changed
            int savedIndex = AudioPlayerUtils.getSavedPlaylistIndex(this);
            int savedOffset = AudioPlayerUtils.getSavedPlaylistPosition(this);
            if ((playListId != savedIndex) || (playListOffset != savedOffset)) {
                loadPlayList(savedIndex, savedOffset);
            }
            playListId = savedIndex;
            playListOffset = savedOffset;
        }
    }

    private int requestAudioFocus() {
        int result;
        // Oreo and later use an AudioFocusRequest built with the stored attributes. Older versions
        // use the stream-based call. Both request full focus with this service as the listener.
        if (AndroidRuntimeUtils.isAtLeastOreo()) {
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return result;
    }

    private boolean hasCurrentItem() {
        return currentItem != null;
    }

    protected void showNotification() {
        // The builder, its content intent and its delete intent are built only on the first call.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "media_player_notification_channel_id");
            // Opens the player screen. SINGLE_TOP and CLEAR_TOP reuse an instance already at the
            // top, and the extra marks the launch as coming from the notification.
            Intent notificationIntent = new Intent(this, AudioPlayerActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("media_player_notification", true);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | AndroidRuntimeUtils.getPendingIntentFlags());
            // Dismissing the notification, or pressing its cancel button, sends ACTION_STOP, which
            // ends in releasePlayer.
            Intent deleteIntent = new Intent(this, AudioPlayerServiceClassFactory.getServiceClass());
            deleteIntent.setAction("com.elrinix.planningcenteronline.audioplayer.ACTION_STOP");
            PendingIntent deletePendingIntent =
                    PendingIntent.getService(this, 0, deleteIntent, AndroidRuntimeUtils.getPendingIntentFlags());
            mediaStyle.setCancelButtonIntent(deletePendingIntent);
            mediaStyle.setShowCancelButton(true);
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_stat_audio_notification)
                    .setLargeIcon(defaultArtwork)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deletePendingIntent)
                    .setPriority(-1)
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setStyle(mediaStyle)
                    .setVisibility(1)
                    .build();
        }

        // While preparing, the title reads "Loading...". The middle action shows Pause in
        // that case too.
        String currentItemTitle = isPreparing() ?
                "Loading..." : getCurrentItemTitle();
        // Play is shown only when neither preparing nor playing. While loading, the middle button
        // shows Pause.
        NotificationCompat.Action action = !isPreparing() && !isPlaying() ?
                new NotificationCompat.Action(R.drawable.ic_stat_audio_play, "Play", playIntent)
                : new NotificationCompat.Action(R.drawable.ic_stat_audio_pause,
                "Pause",
                pauseIntent);

        // Remove any previous actions
        notificationBuilder.clearActions();
        // Prev, Play/Pause and Next land at indices 0, 1 and 2, which the compact-view call below
        // depends on.
        notificationBuilder
                .setContentTitle(getCurrentItemLabel())
                .setContentText(currentItemTitle)
                .addAction(R.drawable.ic_stat_audio_backward, "Prev", previousIntent)
                .addAction(action)
                .addAction(R.drawable.ic_stat_audio_forward, "Next", nextIntent);

        mediaStyle.setShowActionsInCompactView(0, 1, 2);

        // The first call goes into the foreground. Later calls only post an update under the same
        // NOTIFICATION_ID, which replaces the shown notification.
        if (!startedForeground) {
            startForegroundNotification();
            startedForeground = true;
        } else {
            updateNotification();
        }

        notificationVisible = true;
    }

    private void startForegroundNotification() {
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    @SuppressLint("MissingPermission")
    private void updateNotification() {
        // Reuses NOTIFICATION_ID, so the foreground notification is replaced rather than a second
        // one added.
        NotificationManagerCompat.from(getApplicationContext()).notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * currentItem can be a different object from its playList entry. Its flags are set first, then
     * copied to the entry with the same id, and every other entry is cleared.
     */
    protected void markCurrentItemPlaying() {
        // Set current item as playing
        if (currentItem != null) {
            currentItem.setPlaying(true);
            currentItem.setPreparing(false);
            refreshCurrentItem(currentItem);
            synchronized (playList) {
                for (AudioPlayListItem item : playList) {
                    if (item.getId() == currentItem.getId()) {
                        setItemState(item, currentItem.isPlaying(), currentItem.isPreparing());
                    } else {
                        setItemState(item, false, false);
                    }
                }
            }
        }
    }

    protected void clearPlayingState(boolean clearCurrentItem) {
        // Turn all items off
        synchronized (playList) {
            // Resets every entry's playing and preparing flags, then notifies observers even if
            // the list is empty.
            if (playList.size() > 0) {
                for (AudioPlayListItem item : playList) {
                    item.setPlaying(false);
                    item.setPreparing(false);
                }
            }
        }

        notifyPlayListChanged();
        if (clearCurrentItem) {
            changeCurrentItem(null);
        }
    }

    private void changeCurrentItem(AudioPlayListItem item) {
        // When the item is cleared, a stopped broadcast goes out for the old item while it can
        // still be reached.
        if (currentItem != null && item == null) {
            broadcastPlayStateChanged(currentItem, getCurrentPosition(), false);
        }
        currentItem = item;
        refreshCurrentItem(item);
    }

    /**
     * Title and artist come from a copy of the item; cache status and artwork use the passed item.
     * Example: section "Verse" with key "G" gives the title "Verse - G" and the file name as the
     * artist. An empty label moves the file name into the title and leaves the artist empty.
     */
    private void updateMediaMetadata(AudioPlayListItem item) {
        // Work on a copy, as opposed to the mutable current item
        AudioPlayListItem itemCopy = item.createCopy();
        synchronized (metadataLock) {
            boolean changed = false;

            String titleValue = getItemLabel(itemCopy);
            String artistValue = getItemTitle(itemCopy);

            if (titleValue.isEmpty()) {
                titleValue = artistValue;
                artistValue = "";
            }
            if (!titleValue.equals(lastTitle)) {
                metadataBuilder.putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, titleValue);
                lastTitle = titleValue;
                changed = true;
            }
            if (!artistValue.equals(lastArtist)) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistValue);
                lastArtist = artistValue;
                changed = true;
            }
            // Uses the player's current duration, which may not yet match this item while it is
            // preparing.
            long duration = getDuration();
            if (lastDuration != duration) {
                lastDuration = duration;
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
                changed = true;
            }
            // The same status is written under the standard key and a second string key.
            long downloadStatus = AudioPlayerUtils.getCacheStatus(item);
            if (lastDownloadStatus != downloadStatus) {
                lastDownloadStatus = downloadStatus;
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, downloadStatus);
                metadataBuilder.putLong("android.media.extra.DOWNLOAD_STATUS", downloadStatus);
                changed = true;
            }

            // Load the artwork, from the cache if the item is cached
            if (itemCopy.isCached()) {
                AlbumArtworkHelper.INSTANCE.loadScaledArtwork(artworkLoader, String.format("%s://%s", "cache", item.getAttachment().generateCacheKey()), artworkOptions, item.getArtworkUrl(), artworkListener);
            } else {
                AlbumArtworkHelper.INSTANCE.loadScaledArtwork(artworkLoader, item.getArtworkUrl(), artworkOptions, null, artworkListener);
            }

            // Text fields are pushed only when one changed. Artwork is pushed separately by
            // updateArtwork.
            if (changed) {
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }
    }

    private void updateArtwork(String url, Bitmap art) {

        // A null bitmap falls back to the default artwork, which also gets its own marker key.
        if (art == null) {
            art = defaultArtwork;
        }

        // Scaled image for the notification icon
        Bitmap iconImage = AlbumArtworkHelper.INSTANCE.scaleToThumbnail(art);

        // Applies the image only when it differs from the last one applied. Showing the default
        // twice skips the second time; a new URL is applied. The bitmaps are copied as immutable
        // ARGB_8888 before being stored in the metadata.
        if ((art == defaultArtwork && !"DEFAULT_VALUE_NO_ALBUM_ART".equals(lastArtworkKey)) || (url != null && !url.equals(lastArtworkKey))) {

            synchronized (metadataLock) {

                metadataBuilder
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art.copy(Bitmap.Config.ARGB_8888, false))
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, iconImage.copy(Bitmap.Config.ARGB_8888, false));

                lastArtworkKey = art == defaultArtwork ? "DEFAULT_VALUE_NO_ALBUM_ART" : url;
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }

        // The notification icon is refreshed whenever the notification is visible, even if the
        // metadata was unchanged.
        if (notificationVisible) {
            // Update notification with art
            notificationBuilder.setLargeIcon(iconImage);
            updateNotification();
        }
    }

    /**
     * The last playing or preparing entry in list order wins. If none is found, it falls back to
     * currentItem, and returns an empty string when there is none.
     */
    protected String getCurrentItemTitle() {
        String title = "";
        synchronized (playList) {
            if (playList.size() > 0) {
                for (AudioPlayListItem item : playList) {
                    title = item.isPlaying() || item.isPreparing() ? getItemTitle(item) : title;
                }
            }
        }
        // if we couldn't find a more specific title
        if (title.equals("")) {
            if (currentItem != null) {
                title = getItemTitle(currentItem);
            }
        }
        return title;
    }

    /**
     * The same search as getCurrentItemTitle, but it returns the section-and-key label instead of
     * the file name.
     */
    private String getCurrentItemLabel() {
        String title = "";
        synchronized (playList) {
            if (playList.size() > 0) {
                for (AudioPlayListItem item : playList) {
                    title = item.isPlaying() || item.isPreparing() ? getItemLabel(item) : title;
                }
            }
        }
        // if we couldn't find a more specific title
        if (title.equals("")) {
            if (currentItem != null) {
                title = getItemLabel(currentItem);
            }
        }
        return title;
    }

    private int indexOfItem(AudioPlayListItem item) {
        // Returns the first index whose id matches, or -1.
        synchronized (playList) {
            int index = 0;
            for (AudioPlayListItem itm : playList) {
                if (itm.getId() == item.getId()) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    private int indexOfPlayingItem() {
        // Looks only at isPlaying, so while an item is only preparing this returns -1.
        synchronized (playList) {
            for (AudioPlayListItem item : playList) {
                if (item.isPlaying()) {
                    return playList.indexOf(item);
                }
            }
        }
        return -1;
    }

    /**
     * Steps forward with wrap-around and checks each index at most once, so the current index is
     * checked last. Offline, only cached items qualify. Example with 4 items, current 3 and index
     * 0 skipped: it checks 0, then 1. An empty list returns -1 because the loop never runs.
     */
    private int findNextPlayableIndex(int currentPosition) {
        int nextIndex = currentPosition;
        synchronized (playList) {
            boolean isOffline = !ApiUtils.getInstance().isNetworkConnected(getApplicationContext());
            boolean found = false;
            nextIndex += 1;
            nextIndex = nextIndex > playList.size() - 1 ? 0 : nextIndex;
            for (int i = 0; i < playList.size(); i++) {
                if (!playList.get(nextIndex).isSkip() && (!isOffline || playList.get(nextIndex).isCached())) {
                    found = true;
                    break;
                } else {
                    nextIndex += 1;
                    nextIndex = nextIndex > playList.size() - 1 ? 0 : nextIndex;
                }
            }
            if (found) {
                return nextIndex;
            }
        }
        return -1;
    }

    /**
     * The backward version of findNextPlayableIndex. From index 0 it wraps to the last item. An
     * empty list returns -1.
     */
    private int findPreviousPlayableIndex(int currentPosition) {
        int nextIndex = currentPosition;
        synchronized (playList) {
            boolean isOffline = !ApiUtils.getInstance().isNetworkConnected(getApplicationContext());
            boolean found = false;
            nextIndex -= 1;
            nextIndex = nextIndex < 0 ? playList.size() - 1 : nextIndex;
            for (int i = 0; i < playList.size(); i++) {
                if (!playList.get(nextIndex).isSkip() && (!isOffline || playList.get(nextIndex).isCached())) {
                    found = true;
                    break;
                } else {
                    nextIndex -= 1;
                    nextIndex = nextIndex < 0 ? playList.size() - 1 : nextIndex;
                }
            }
            if (found) {
                return nextIndex;
            }
        }
        return -1;
    }

    private String getItemLabel(AudioPlayListItem item) {
        StringBuilder builder = new StringBuilder();
        // The section name is appended as given. A key is added only when non-empty, for example
        // "Chorus - D".
        builder.append(item.getPlayListSectionName());
        if (item.getSongKeyName() != null && !item.getSongKeyName().isEmpty()) {
            builder.append(" - ");
            builder.append(item.getSongKeyName());
        }
        return builder.toString();
    }

    private String getItemTitle(AudioPlayListItem item) {
        String title = item.getAttachment().getFilenameWithoutExtension();
        // A missing file name becomes an empty string, so the title is never null.
        title = title == null ? "" : title;
        return title;
    }

    private void replacePlayList(List<AudioPlayListItem> playListItems) {
        synchronized (playList) {
            playList.clear();
            // A null list leaves the playlist empty. Otherwise the current item's flags are copied
            // in.
            if (playListItems != null) {
                playList.addAll(playListItems);
                syncPlayListWithCurrent();
            }
        }
    }

    /**
     * Playing and preparing flags flow from currentItem to its list entry. Cache flags flow the
     * other way. Every other entry is reset.
     */
    private void syncPlayListWithCurrent() {
        if (currentItem != null) {
            synchronized (playList) {
                for (AudioPlayListItem item : playList) {
                    if (currentItem.getId() == item.getId()) {
                        item.setPlaying(currentItem.isPlaying());
                        item.setPreparing(currentItem.isPreparing());
                        currentItem.setCached(item.isCached());
                        currentItem.setCaching(item.isCaching());
                        currentItem.setQueuedForCaching(item.isQueuedForCaching());
                        refreshCurrentItem(currentItem);
                    } else {
                        item.setPlaying(false);
                        item.setPreparing(false);
                    }
                }
            }
        }
    }

    private boolean allItemsSkipped() {
        // Returns true for an empty list.
        boolean allSkipped = true;
        synchronized (playList) {
            for (AudioPlayListItem item : playList) {
                if (!item.isSkip()) {
                    allSkipped = false;
                    break;
                }
            }
        }
        return allSkipped;
    }

    private AudioPlayListItem findItemById(AudioPlayListItem item) {
        synchronized (playList) {
            for (AudioPlayListItem itm : playList) {
                // Returns the list's own instance for the id, not the one passed in.
                if (itm.getId() == item.getId()) {
                    return itm;
                }
            }
        }
        return null;
    }

    private void initAudioSession() {
        if (!audioSessionStarted) {
            audioSessionStarted = true;
            // Uses the application context so the start does not depend on any activity.
            AudioPlayerUtils.startPlayerService(getApplicationContext());
        }
    }

    private void cancelPlayListLoading() {
        if (playListLoader != null) {
            // Stops, abandons and resets the loader, then removes the listener, so no further
            // results are delivered.
            playListLoader.stopLoading();
            playListLoader.abandon();
            playListLoader.reset();
            playListLoader.unregisterListener(playListCallback);
        }
    }

    private void cancelPlayListNameLoading() {
        if (playListNameLoader != null) {
            playListNameLoader.stopLoading();
            playListNameLoader.abandon();
            playListNameLoader.reset();
            playListNameLoader.unregisterListener(playListNameCallback);
        }
    }

    private void loadPlayList(int playListId, int playListOffset) {
        cancelPlayListLoading();
        playListLoader = playListItemsHelper.createItemsLoader(playListId, playListOffset, plansHelper, serviceTypesHelper, this);
        // Listener ids 0 and 1 tell the two loaders apart.
        playListLoader.registerListener(0, playListCallback);
        playListLoader.startLoading();
        cancelPlayListNameLoading();
        playListNameLoader = playListItemsHelper.createTitleLoader(playListId, plansHelper, this);
        playListNameLoader.registerListener(1, playListNameCallback);
        playListNameLoader.startLoading();
    }

    // Async loader callbacks
    private Loader.OnLoadCompleteListener<List<AudioPlayListItem>> playListCallback =
            new Loader.OnLoadCompleteListener<List<AudioPlayListItem>>() {
                @Override
                public void onLoadComplete(
                        Loader<List<AudioPlayListItem>> loader, List<AudioPlayListItem> data) {
                    // Set before notifying, so observers added later through
                    // addPlayListObserver get the list right away.
                    playListLoaded = true;
                    replacePlayList(data);
                    notifyPlayListChanged();
                }
            };
    private Loader.OnLoadCompleteListener<String> playListNameCallback =
            new Loader.OnLoadCompleteListener<String>() {
                @Override
                public void onLoadComplete(Loader<String> loader, String data) {
                    // May be null if the title could not be loaded. Observers receive it
                    // unchanged.
                    playListName = data;
                    notifyPlayListNameChanged();
                }
            };


    private void downloadItemIfNeeded(AudioPlayListItem item, boolean force) {
        // Works on the list's own entry, so flags set during caching are the ones observers see.
        AudioPlayListItem foundItem = findItemById(item);
        if (foundItem != null) {
            new DownloadAudioPlayListItemTask(foundItem, force).execute();
        }
    }

    /**
     * Start playing the item at the given position of the playlist.
     */
    private synchronized void startItemAt(int position, boolean isChangingTracks) {
        // Only the upper end is guarded: with 3 items, positions 0 to 2 run and 3 is ignored.
        // Every caller passes a position of 0 or more.
        if (playList.size() >= position + 1) {
            AudioPlayListItem item = playList.get(position);
            // A skipped item is not played; the stopped state is reported without clearing the
            // current item.
            if (item.isSkip()) {
                // Playback status
                setStoppedState(true, false, true);
            } else if (!item.isPreparing()) {
                // The previous state is reported as stopped while still tied to the old item,
                // before the current item changes.
                setStoppedState(true, false, false);
                changeCurrentItem(item);
                initAudioSession();
                // A YouTube item goes to the attached player only when one is set. Otherwise it
                // falls through to the audio path, which plays the bundled resource.
                if (item.isYouTubeItem() && youTubePlayer != null) {
                    hideNotification();
                    setItemState(item, true, false);
                    youTubePlayer.loadVideo(item.getAttachment());
                } else {
                    // Marks the item as preparing, lets the subclass enter its preparing state,
                    // starts the resolve task and shows the buffering notification.
                    setItemState(item, false, true);
                    setPreparingState(true);
                    new PlayAudioPlayListItemTask(item, isChangingTracks).execute();
                    onPlaybackLoading();
                }
            }
        }
    }

    private void playItemAt(int position) {
        // Passes isChangingTracks false, so an unconverted rehearsal mix asks for confirmation.
        startItemAt(position, false);
    }

    private void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    private String getPlaybackUrl(Attachment attachment, Context context) {
        ApiUtils apiUtils = ApiUtils.getInstance();
        String url = apiUtils.getAttachmentUrl(attachment, attachmentApi, context);
        if (!AndroidRuntimeUtils.isHttpsSupported()) {
            url = url.replace("https", "http");
        }
        return url;
    }

    private synchronized void startPlayList(
            int playListId, int playListOffset, boolean autoAdvance, boolean forceReload) {

        // Each field is updated before the info is saved. If saving fires
        // onSharedPreferenceChanged, it sees matching values and does not reload again.
        boolean isNewPlayList = this.playListId != playListId || this.playListOffset != playListOffset;
        this.playListId = playListId;
        this.playListOffset = playListOffset;
        if (isNewPlayList) {
            loadPlayList(playListId, playListOffset);
        }
        AudioPlayerUtils.savePlaylistInfo(playListId, playListOffset, this);
        // Starts the session only when playback will start automatically.
        if (autoAdvance) {
            initAudioSession();
        }
        // Always runs, alongside the loaders. It makes its own load so it can decide whether to
        // start the first playable item.
        new StartPlayListTask(playListId, playListOffset, autoAdvance, forceReload).execute();
    }

}
