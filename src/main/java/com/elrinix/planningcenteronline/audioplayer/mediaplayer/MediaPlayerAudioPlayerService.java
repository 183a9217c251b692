/*
 * Android bound service that plays playlist audio through one MediaPlayer, extending a base
 * service that owns the playlist, audio focus and loop logic. startPlaybackFromUri builds a fresh
 * player, registers this class for its callbacks, prepares it asynchronously and starts a watchdog
 * that reposts itself every second; onPrepared or onError ends the wait, and onCompletion advances
 * to the next item. Callbacks from any player other than the current mediaPlayer field come from a
 * replaced instance, and that player is released. The prepared flag gates every query to the
 * player, and a Wi-Fi lock is acquired for streamed sources and released in onPlayerStopped. Otto
 * bus events trigger download, play, skip, play/pause and logout cleanup.
 */
package com.elrinix.planningcenteronline.audioplayer.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.pco.utils.MediaUtils;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.BaseAudioPlayerService;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIHiddenEvent;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.planningcenteronline.audioplayer.events.DownloadAudioPlayListItemConfirmationEvent;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioPlayListItemConfirmationEvent;
import com.elrinix.planningcenteronline.audioplayer.events.SkipAudioPlayListItemConfirmationEvent;
import com.elrinix.planningcenteronline.events.TogglePlayPauseAudioEvent;
import com.elrinix.planningcenteronline.sidemenu.events.LogoutCleanupEvent;

import java.io.IOException;

import com.squareup.otto.Subscribe;

public class MediaPlayerAudioPlayerService extends BaseAudioPlayerService
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private String tag = MediaPlayerAudioPlayerService.class.getSimpleName();

    /**
     * Single binder returned by every onBind; clients call getService on it to reach this service
     * as an AudioPlayerInterface.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Current player, replaced by a new instance on each startPlaybackFromUri and nulled on start
     * failure, error or destroy. After setStoppedState or the watchdog reset, the released
     * instance stays referenced with prepared false.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set true only in onPrepared; together with a non-null player it is what isPrepared reports.
     */
    private boolean prepared = false;
    /**
     * Reported by isPreparing; the base class sets it through setPreparingState, and it is cleared
     * when preparation ends or fails.
     */
    private boolean loading = false;
    /**
     * Whether the current source is remote; decides what getBufferPercentage reports and whether
     * the Wi-Fi lock is taken.
     */
    private boolean streaming;
    /**
     * Last value from onBufferingUpdate; reset to 0 on each new start and on stop.
     */
    private int bufferPercent = 0;
    /**
     * Created in onCreate; the start paths and onPlayerStopped use it without a null check.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Watchdog switch: checkPlayerAlive reschedules itself only while this is true.
     */
    private boolean checkingPlayer = false;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the service, so
     * watchdog ticks run there.
     */
    private final Handler handler = new Handler();

    /**
     * Consecutive watchdog ticks without buffering progress; onBufferingUpdate resets it to 0.
     */
    private int deadPlayerChecks = 0;


    /**
     * Service binder
     * Used to communicate with clients
     */
    private class LocalBinder extends Binder implements ILocalBinder {
        @Override
        public AudioPlayerInterface getService() {
            return MediaPlayerAudioPlayerService.this;
        }
    }

    /**
     * Looping state is kept in the base-class field pausedByUser, which setLooping writes; this
     * class keeps no other loop flag.
     */
    @Override
    public boolean isLooping() {
        return pausedByUser;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }


    // Re-checks every second while preparing; gives up after 15 checks without buffering progress
    private void checkPlayerAlive() {
        if (checkingPlayer) {
            // The count is tested before it is incremented: the first call runs at once, then one
            // tick every 1000 ms raises it 1, 2 … 16, and the tick at about 16 s sees 16 > 15 and
            // resets playback, unless buffering updates keep zeroing it first.
            if (deadPlayerChecks > 15 ) {
                checkingPlayer = false;
                Log.e(tag, "Media player appears to be dead! Resetting audio player UI.");
                Toast.makeText(getApplicationContext(), "Unable to play " + getCurrentItemTitle(), Toast.LENGTH_SHORT).show();
                setPrepared(false);
                setLoading(false);
                // The released player stays in the field, but with prepared now false isPrepared
                // returns false, so guarded calls skip it.
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.release();
                    } catch (Exception ex) {
                        Log.d(tag, "Error while releasing audio player: " + ex.getMessage());
                    }
                }
                notifyPlaybackReset();
                clearPlayingState(true);
                stopPlaybackSession();
            } else {
                deadPlayerChecks++;
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        checkPlayerAlive();
                    }
                };
                // Each tick posts exactly one new Runnable, so a single chain of checks runs until
                // the flag is cleared or the limit is hit.
                handler.postDelayed(r, 1000);
            }
        }
    }

    /**
     * Read from MediaUtils on every call, so a changed volume setting applies on the next start,
     * focus regain or preference change.
     */
    private float getPlaybackVolume(Context context) {
        return MediaUtils.getVolume(context);
    }

    /**
     * With looping on, jumps to the base-class loop start; otherwise the position is left alone.
     * seekTo forwards to the player only when prepared.
     */
    private void restoreSeekPosition() {
        if (isLooping()) {
            seekTo(getLoopStart());
        }
    }

    /**
     * Synchronized so these writes pair with the synchronized isPrepared and isPreparing reads
     * made from other threads.
     */
    private synchronized void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    private synchronized void setLoading(boolean loading) { this.loading = loading; }

    private void startPlayerCheck() {
        // Clearing every pending callback first keeps a restart from leaving an earlier tick chain
        // running next to the new one.
        handler.removeCallbacksAndMessages(null);
        deadPlayerChecks = 0;
        checkingPlayer = true;
        checkPlayerAlive();
    }

    private void stopPlayerCheck() {
        // Only clears the flag; an already-posted tick still runs once, sees false and does
        // nothing.
        checkingPlayer = false;
    }

    private void handleStartPlaybackError() {
        // Nulling the field after release makes any later callback from this player fail the mp ==
        // mediaPlayer checks.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ex) {
                Log.d(tag, "Error while releasing audio player: " + ex.getMessage());
            }
            mediaPlayer = null;
        }
        setPrepared(false);
        setLoading(false);
        clearPlayingState(true);
        notifyPlaybackReset();
        stopPlaybackSession();
        showUnableToPlayToast();
    }

    @Override
    protected void onPlayerPreparing() {
        // Base-class hook; here it only clears the loading flag, the same as onPlayerFailed.
        setLoading(false);
    }

    @Override
    protected void onPlayerFailed() {
        setLoading(false);
    }

    @Override
    protected void setPreparingState(boolean preparing) {
        // The base class drives the loading flag through this hook, and isPreparing reports it.
        setLoading(preparing);
    }

    @Override
    protected void onPlayerStopped() {
        // Checking isHeld first avoids releasing a lock that is not held, which a
        // reference-counted WifiLock rejects with an exception.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    protected void startPlaybackFromUri(Uri uri, boolean streaming) {
        try {
            // Without audio focus no player is created and state is left untouched; the user only
            // sees the unable-to-play toast.
            if (tryGainAudioFocus()) {
                this.streaming = streaming;
                // Per-item state is reset before the new player exists, so isPrepared and
                // getBufferPercentage don't report the previous item.
                setPrepared(false);
                bufferPercent = 0;
                // Replacing the field makes callbacks from any earlier player fail the mp ==
                // mediaPlayer checks, and those handlers then release it.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnBufferingUpdateListener(MediaPlayerAudioPlayerService.this);
                mediaPlayer.setOnErrorListener(MediaPlayerAudioPlayerService.this);
                mediaPlayer.setOnPreparedListener(MediaPlayerAudioPlayerService.this);
                mediaPlayer.setOnCompletionListener(MediaPlayerAudioPlayerService.this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(MediaPlayerAudioPlayerService.this);

                // Stream type and data source must be set before prepareAsync, which returns at
                // once and ends later in onPrepared or onError.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(MediaPlayerAudioPlayerService.this, uri);
                mediaPlayer.prepareAsync();
                mediaPlayer.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);

                // Starts the watchdog only after prepareAsync returned without throwing; it resets
                // playback if neither onPrepared nor onError arrives within about 16 seconds.
                startPlayerCheck();

                // Streams keep Wi-Fi awake while buffering; local files never take the lock.
                if (streaming) {
                    if (!wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }
                }
            } else {
                showUnableToPlayToast();
            }
        } catch (IllegalArgumentException e) {
            Log.e(tag, "Error: ", e);
            handleStartPlaybackError();
        } catch (SecurityException e) {
            Log.e(tag, "Error: ", e);
            handleStartPlaybackError();
        } catch (IllegalStateException e) {
            Log.e(tag, "Error: ", e);
            handleStartPlaybackError();
        } catch (IOException e) {
            Log.e(tag, "Error: ", e);
            handleStartPlaybackError();
        } catch (Exception e) {
            Log.e(tag, "Error: ", e);
            handleStartPlaybackError();
        }
    }


    @Override @TargetApi(9)
    public int getAudioSessionId() {
        // Returns 0 when there is no player.
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // Local files report 100 regardless of state; streams report the last onBufferingUpdate
        // value, which is 0 right after a new start.
        if (streaming) {
            return bufferPercent;
        }
        return 100;

    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 whenever isPrepared is false, so the player is never queried before
        // onPrepared.
        if (isPrepared()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Returns 0 whenever isPrepared is false, so the player is never queried before
        // onPrepared.
        if (isPrepared()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }


    @Override
    public void rewind() {
    }

    @Override
    protected void pauseForTransientLoss() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // Ducks instead of pausing: volume drops to 10% of the stored level, e.g. 0.8
                    // becomes 0.08, and playback goes on; resumeAfterFocusGain restores the full
                    // value.
                    float vol = getPlaybackVolume(this) * 0.10f;
                    mediaPlayer.setVolume(vol, vol);
                }
            }
        } catch (IllegalStateException ise) {
            Log.w(tag, "Media player is not initialized or has already been released...skipping volume change.");
        }
    }

    @Override
    public boolean isPlaying() {
        // False when not prepared, or when the player throws IllegalStateException because it was
        // released.
        if (isPrepared()) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException ise) {
                Log.w(tag, "Media player is not initialized or has already been released!");
            }
        }
        return false;
    }


    @Override
    public void fastForward() {

    }

    @Override
    protected void setStoppedState(boolean immediate, boolean stop, boolean lost) {
        // Base-class state is updated first; stop and reset run only when prepared, while release
        // runs for any non-null player.
        super.setStoppedState(immediate, stop, lost);
        if (isPrepared()) {
            setPrepared(false);
            bufferPercent = 0;
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (IllegalStateException ise) {
                Log.w(tag, "Media player is not initialized or has already been released...skipping stop.");
            }

        }
        stopLoopTracking();
        // The field is not nulled after release; prepared is already false, so isPrepared stays
        // false for the stale reference.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ex) {
                Log.w(tag, "Error while releasing audio player: " + ex);
            }
        }
        // stop set to true ends the playback session; immediate is passed to listeners and lost to
        // clearPlayingState.
        if (stop) {
            stopPlaybackSession();
        }
        notifyCallbacksPlayingChanged(immediate);
        clearPlayingState(lost);
    }

    @Override
    public synchronized boolean isPreparing() {
        return loading;
    }


    @Override
    protected void resumeAfterFocusGain() {
        try {
            if (mediaPlayer != null) {
                // Restores the full stored volume undone by pauseForTransientLoss, only while the
                // player is actually playing.
                if (mediaPlayer.isPlaying()) {
                    float vol = getPlaybackVolume(this);
                    mediaPlayer.setVolume(vol, vol);
                }
            }
        } catch (IllegalStateException ise) {
            Log.w(tag, "Media player is not initialized or has already been released...skipping volume change.");
        }
    }

    @Subscribe
    public void onAudioPlayerUIHidden(AudioPlayerUIHiddenEvent event) {
    }

    @Subscribe
    public void onAudioPlayerUIShowing(AudioPlayerUIShowingEvent event) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Any buffering report from the current player counts as liveness: zeroing
        // deadPlayerChecks restarts the 16-second watchdog window.
        if (mp == mediaPlayer) {
            deadPlayerChecks = 0;
            bufferPercent = percent;
            notifyCallbacksBufferUpdate(bufferPercent);
        } else {
            try {
                mp.release();
            } catch (Exception ex) {
                Log.d(tag, "Error while releasing audio player: " + ex.getMessage());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Listeners hear of the track change first; playNextItem returning false means no next
        // item started, so playing state is cleared with lost false and the session ends.
        if (mp == mediaPlayer) {
            notifyCallbacksTrackChanged();
            if (!playNextItem()) {
                clearPlayingState(false);
                stopPlaybackSession();
            }
        } else {
            try {
                mp.release();
            } catch (Exception ex) {
                Log.d(tag, "Error while releasing audio player: " + ex.getMessage());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // High-performance mode is chosen when the runtime supports it; otherwise the full Wi-Fi
        // mode is used.
        int wifiLockType = WifiManager.WIFI_MODE_FULL;
        if (AndroidRuntimeUtils.supportsHighPerfWifiLock()) {
            wifiLockType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(wifiLockType, "services_audioplayer_wifi_lock");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoopTracking();
        // The session is stopped only when a player existed; clearPlayingState(true) runs either
        // way.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ex) {
                Log.w(tag, "Error while releasing audio player: " + ex.getMessage());
            }
            mediaPlayer = null;
            stopPlaybackSession();
        }
        clearPlayingState(true);
    }

    @Subscribe
    public void onDownloadAudioPlayListItemConfirmationEvent(DownloadAudioPlayListItemConfirmationEvent confirmationEvent) {
        downloadItem(confirmationEvent.audioPlayListItem);
    }

    @Override
    public boolean onError(MediaPlayer mp, int whatError, int extra) {
        // Loop tracking stops for errors from any player, current or stale.
        stopLoopTracking();
        if (mp == mediaPlayer) {
            String errorMessage = "Error occurred during media playback: " + whatError + ", " + extra;
            Log.e(tag, errorMessage);
            Toast.makeText(
                    getApplicationContext(),
                    "Unable to play " + getCurrentItemTitle(),
                    Toast.LENGTH_SHORT).show();
            // clean up and stop playing
            mediaPlayer = null;
            // The field is nulled above and the watchdog switched off, so no later tick or
            // callback acts on the failed player.
            stopPlayerCheck();
            clearPlayingState(true);
            setPrepared(false);
            setLoading(false);
            notifyPlaybackReset();
            stopPlaybackSession();

        }
        // The failing player is released whether or not it was current.
        try {
            mp.release();
        } catch (Exception ex) {
            Log.d(tag, "Error while releasing audio player: " + ex.getMessage());
        }
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
        return false;
    }


    @Subscribe
    public void onLogoutCleanup(LogoutCleanupEvent event) {
        deletePlayListAndRelease();
    }


    @Subscribe
    public void onPlayAudioPlayListItemConfirmation(PlayAudioPlayListItemConfirmationEvent confirmationEvent) {
        playItemNow(confirmationEvent.audioPlayListItem);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            // Preparation finished, so the watchdog is switched off before playback state is set.
            stopPlayerCheck();
            markCurrentItemPlaying();
            // Must come before restoreSeekPosition below, since seekTo forwards to the player only
            // when isPrepared is true.
            setPrepared(true);
            setLoading(false);
            // Playback starts only while audio focus is held; with AUDIOFOCUS_NONE the player
            // stays prepared but silent, and the branch at the end reports it as paused.
            if (audioFocusState != AudioManager.AUDIOFOCUS_NONE) {
                float vol = getPlaybackVolume(MediaPlayerAudioPlayerService.this);
                mp.setVolume(vol, vol);
                mp.start();
            }
            // Applied here because setLooping skips the player until it is prepared, so a toggle
            // made while loading takes effect now.
            mp.setLooping(isLooping());

            if (isLooping()) {
                startLoopTracking();
            }
            saveLoopPoints();

            // notify
            notifyCallbacksSeekEnded();

            // seek
            restoreSeekPosition();

            onPlaybackPlaying();

            // Local files produce no buffering updates, so listeners get 100% at once.
            if (!streaming) {
                notifyCallbacksBufferUpdate(100);
                notifyCallbacksStopped();
            }

            // Without focus, the playing report is undone: loop tracking stops and the item is
            // reported paused.
            if (audioFocusState == AudioManager.AUDIOFOCUS_NONE) {
                stopLoopTracking();
                onPlaybackPaused();
                notifyCallbacksTrackStarted();
            }
        } else {
            try {
                mp.release();
            } catch (Exception ex) {
                Log.d(tag, "Error while releasing audio player: " + ex.getMessage());
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only the volume key is handled; the full stored volume is applied to any non-null
        // player, whether or not it is currently ducked.
        if (key.equals(MediaUtils.getVolumeKey())) {
            if (mediaPlayer != null) {
                try {
                    float vol = getPlaybackVolume(this);
                    mediaPlayer.setVolume(vol, vol);
                } catch (IllegalStateException ise) {
                    Log.w(tag, "Media player is not initialized or has already been released...skipping volume change.");
                }
            }
        }
    }

    @Subscribe
    public void onSkipAudioPlayListItem(SkipAudioPlayListItemConfirmationEvent confirmationEvent) {
        skipItem(confirmationEvent.audioPlayListItem);
    }

    @Subscribe
    public void onTogglePlayPauseAudioEvent(TogglePlayPauseAudioEvent togglePlayPauseAudioEvent) {
        // Decided by isPlaying, so a player that is still preparing goes to start(), which does
        // nothing until prepared.
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }


    @Override
    public void pause() {
        stopLoopTracking();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    onPlaybackPaused();
                }
            } catch (IllegalStateException ise) {
                Log.w(tag, "Media player is not initialized or has already been released...skipping pause.");
            }
        }
        // Runs even when nothing was paused, so listeners refresh after every pause request.
        notifyCallbacksTrackStarted();
    }


    @Override
    public void seekTo(int position) {
        // The position is broadcast before the isPrepared check, so listeners learn of a seek even
        // when the player ignores it.
        broadcastPlayState(position);
        if (isPrepared()) {
            try {
                mediaPlayer.seekTo(position);
            } catch (IllegalStateException ise) {
                Log.w(tag, "Media player is not initialized or has already been released...skipping seek.");
            }
        }
    }


    @Override
    public void start() {
        // Does nothing before onPrepared.
        if (isPrepared()) {
            try {
                // Marks that playback should resume when focus returns; it is set even if the
                // focus request below fails.
                resumeOnFocus = true;
                float vol = getPlaybackVolume(this);
                // Resets to the full stored volume on every start, undoing any ducking.
                mediaPlayer.setVolume(vol, vol);
                if (!mediaPlayer.isPlaying()) {
                    if (tryGainAudioFocus()) {
                        mediaPlayer.start();
                        restoreSeekPosition();
                        onPlaybackPlaying();
                        if (streaming) {
                            if (!wifiLock.isHeld()) {
                                // The lock is taken only while the stream is still buffering; at
                                // 100% the stream is fully buffered.
                                if (getBufferPercentage() < 100) {
                                    wifiLock.acquire();
                                }
                            }
                        }
                        if (isLooping()) {
                            startLoopTracking();
                        }
                        notifyCallbacksStopped();
                    } else {
                        showUnableToPlayToast();
                    }
                }
            } catch (IllegalStateException ise) {
                Log.w(tag, "Media player is not initialized or has already been released...skipping start.");
                showUnableToPlayToast();
            }
        }
    }

    @Override
    public synchronized void setLooping(boolean looping) {
        // The flag is stored even with no player; loop tracking changes only when a player exists,
        // and the player's own flag only once it is prepared.
        pausedByUser = looping;
        if (mediaPlayer != null) {
            if (isPrepared()) {
                mediaPlayer.setLooping(isLooping());
            }
            if (looping) {
                startLoopTracking();
            } else {
                stopLoopTracking();
            }
        }
    }

    @Override
    public synchronized boolean isPrepared() {
        // Both conditions are needed: prepared alone could outlive a player nulled by onError.
        return mediaPlayer != null && prepared;
    }

}
