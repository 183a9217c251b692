/*
 * Plays audio from a URI through a lazily built ExoPlayer and fits it to the
 * BaseAudioPlayerService and AudioPlayerInterface contract for clients that bind to it.
 * startPlaybackFromUri clears the ready flag and prepares the player. The inner listener sets the
 * flag again at STATE_READY, and the position, duration, seek and start methods check it before
 * touching the player. A seek raises a transient-pause flag and records whether playback was on,
 * so isPlaying still reports playing and pause callbacks are held back until READY clears the
 * flag. At STATE_ENDED the listener jumps back to the loop start when looping, otherwise it
 * advances to the next item or clears state.
 */
package com.elrinix.planningcenteronline.audioplayer.exoplayer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.elrinix.pco.utils.MediaUtils
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface
import com.elrinix.planningcenteronline.audioplayer.BaseAudioPlayerService
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIHiddenEvent
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIShowingEvent

import com.squareup.otto.Subscribe

class ExoPlayerAudioPlayerService : BaseAudioPlayerService() {

    companion object {
        private val TAG = ExoPlayerAudioPlayerService::class.simpleName
    }

    /**
     * Local binder for player service
     */
    private val binder: IBinder = object : Binder(), ILocalBinder {
        // Returns the enclosing service, not the binder, so a bound client calls the player
        // methods directly.
        override fun getService(): AudioPlayerInterface {
            return this@ExoPlayerAudioPlayerService
        }
    }

    /**
     * Reported by isPreparing; it is set by setPreparingState and cleared by onPlayerPreparing,
     * onPlayerFailed, STATE_READY and player errors.
     */
    private var youTubeActive: Boolean = false
    /**
     * Passed with audio-focus handling enabled, so ExoPlayer pauses and resumes on focus changes
     * itself, while the focus hooks below stay empty.
     */
    private val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * True only from STATE_READY until the next startPlaybackFromUri, stop or error; while false,
     * position and duration read 0 and seeks and start are ignored.
     */
    private var playerReady = false

    /**
     * Kept from startPlaybackFromUri so start can reapply the same repeat mode.
     */
    private var repeatEnabled = false

    /**
     * Set while a seek is pending until the player
     * reports it is ready again; keeps the playing
     * state from before the seek
     */
    private var transientPause = false
    /**
     * Captured only at the first seek of a burst, before READY clears the transient flag.
     */
    private var playingBeforeTransient = false
    private val playerEventListener = PlayerEventListener()

    /**
     * Built on the first getPlayer call. Both seek increments are 15000 ms, so fastForward and
     * rewind move 15 s. playWhenReady starts false so nothing plays until a URI is started, and
     * noisy-audio handling is off, so unplugging an output does not make ExoPlayer pause.
     */
    private val player : Lazy<ExoPlayer> = lazy {
        val exoPlayer : ExoPlayer = ExoPlayer.Builder(this)
            .setSeekBackIncrementMs(15000L)
            .setSeekForwardIncrementMs(15000L)
            .build()
        exoPlayer.setAudioAttributes(audioAttributes, true)
        exoPlayer.setHandleAudioBecomingNoisy(false)
        exoPlayer.playWhenReady = false
        exoPlayer.addListener(playerEventListener)
        exoPlayer
    }

    override fun isPrepared(): Boolean {
        return playerReady
    }

    /**
     * Marks the player not ready before stopping, so position and duration reads return 0 at once.
     * Clearing the media items means playback needs a new startPlaybackFromUri.
     */
    override fun setStoppedState(
        playingChanged: Boolean,
        notifyCallbacks: Boolean,
        clearState: Boolean
    ) {
        super.setStoppedState(playingChanged, notifyCallbacks, clearState)
        setPlayerReady(false)
        getPlayer().stop()
        getPlayer().clearMediaItems()
        notifyCallbacksPlayingChanged(playingChanged)
        clearPlayingState(clearState)
    }

    override fun pauseForTransientLoss() {
    }

    override fun resumeAfterFocusGain() {
    }

    override fun onPlayerPreparing() {
        setYouTubeActive(false)
    }

    override fun onPlayerFailed() {
        setYouTubeActive(false)
    }

    override fun setPreparingState(preparing: Boolean) {
        setYouTubeActive(preparing)
    }

    override fun onPlayerStopped() {
        // Intentionally empty
    }

    /**
     * playWhenReady is true, so playback begins by itself once prepare reaches READY. Any
     * exception is only logged, and the fields set before it stay as they are.
     */
    override fun startPlaybackFromUri(uri: Uri, repeat: Boolean) {
        try {
            repeatEnabled = repeat
            setPlayerReady(false)
            val mediaItem : MediaItem = MediaItem.fromUri(uri)
            getPlayer().setMediaItem(mediaItem)
            setTransientPause(false)
            getPlayer().playWhenReady = true
            applyRepeatMode(getPlayer(), repeat)
            getPlayer().prepare()
        } catch (e: Exception) {
            Log.e(TAG, "Error playing media: $e")
        }
    }

    /**
     * With one media item, REPEAT_MODE_ALL restarts it, so STATE_ENDED is not reported while
     * repeat is on.
     */
    private fun applyRepeatMode(player: Player, repeat : Boolean) {
        if (player is ExoPlayer) {
            player.repeatMode = if (repeat) {
                Player.REPEAT_MODE_ALL
            } else {
                Player.REPEAT_MODE_OFF
            }
        }
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun getAudioSessionId(): Int {
        return if (getPlayer() is ExoPlayer) {
            (getPlayer() as ExoPlayer).audioSessionId
        } else {
            AudioManager.AUDIO_SESSION_ID_GENERATE
        }
    }

    override fun getBufferPercentage(): Int {
        return 100
    }

    /**
     * ExoPlayer position in milliseconds narrowed to Int; 0 until READY.
     */
    override fun getCurrentPosition(): Int {
        return when (isPrepared()) {
            true -> {
                getPlayer().currentPosition.toInt()
            }
            false -> {
                0
            }
        }
    }

    override fun getDuration(): Int {
        return when (isPrepared()) {
            true -> {
                getPlayer().duration.toInt()
            }
            else -> {
                0
            }
        }

    }

    /**
     * Example: playing, then a seek. transientPause and playingBeforeTransient are both true, so
     * this returns true while the player buffers and its own isPlaying is false. After READY
     * clears the flag, only the player's state counts.
     */
    override fun isPlaying(): Boolean {
        return when (isPrepared()) {
            true -> {
                getPlayer().isPlaying || isTransientPause() && wasPlayingBeforeTransient()
            }
            else -> {
                isTransientPause() && wasPlayingBeforeTransient()
            }
        }

    }

    /**
     * Setting playWhenReady to the state captured before the seek keeps a paused track paused and
     * a playing one playing. Repeated taps before READY keep the first captured state.
     */
    override fun fastForward() {
        when (isPrepared()) {
            true -> {
                if (!isTransientPause()) {
                    setTransientPause(true)
                    setPlayingBeforeTransient(getPlayer().isPlaying)
                    getPlayer().playWhenReady = wasPlayingBeforeTransient()
                }
                getPlayer().seekForward()
            }
            else -> {}
        }
    }

    /**
     * Same transient handling as fastForward, moving back 15 s.
     */
    override fun rewind() {
        when (isPrepared()) {
            true -> {
                if (!isTransientPause()) {
                    setTransientPause(true)
                    setPlayingBeforeTransient(getPlayer().isPlaying)
                    getPlayer().playWhenReady = wasPlayingBeforeTransient()
                }
                getPlayer().seekBack()
            }
            else -> {}
        }
    }

    private fun isTransientPause(): Boolean {
        return transientPause
    }

    private fun wasPlayingBeforeTransient(): Boolean {
        return playingBeforeTransient
    }

    private fun setPlayingBeforeTransient(playing: Boolean) {
        playingBeforeTransient = playing
    }


    private fun setTransientPause(paused: Boolean) {
        transientPause = paused
    }

    @Synchronized
    private fun setPlayerReady(ready: Boolean) {
        playerReady = ready
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        getPlayer().release()
        clearPlayingState(true)
    }

    /**
     * Only the volume key is handled here; the superclass receives every key first.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        super.onSharedPreferenceChanged(sharedPreferences, key)
        if (key == MediaUtils.getVolumeKey()) {
            getPlayer().volume = getVolumeLevel(this)
        }
    }

    private fun getPlayer(): Player {
        return player.value
    }

    private fun getVolumeLevel(context: Context): Float {
        return MediaUtils.getVolume(context)
    }

    /**
     * Loop tracking stops whether or not the player was playing; the paused handling runs only
     * when it actually was.
     */
    override fun pause() {
        stopLoopTracking()
        if (getPlayer().isPlaying) {
            getPlayer().pause()
            onPlaybackPaused()
        }
        notifyCallbacksTrackStarted()
    }

    /**
     * progress is in milliseconds. The broadcast goes out even when the player is not prepared and
     * the seek is skipped.
     */
    override fun seekTo(progress: Int) {
        broadcastPlayState(progress)
        when (isPrepared()) {
            true -> {
                if (!isTransientPause()) {
                    setTransientPause(true)
                    setPlayingBeforeTransient(getPlayer().isPlaying)
                    getPlayer().playWhenReady = wasPlayingBeforeTransient()
                }
                getPlayer().seekTo(progress.toLong())
            }
            else -> {}
        }

    }

    /**
     * Volume is reapplied from preferences on each start. When looping, the seek to the loop start
     * goes through seekTo, so it also raises the transient-pause flag.
     */
    override fun start() {
        when (isPrepared()) {
            true -> {
                getPlayer().setVolume(getVolumeLevel(this))
                if (!getPlayer().isPlaying) {
                    getPlayer().play()
                    if (isLooping()) {
                        seekTo(getLoopStart())
                        startLoopTracking()
                    }
                    onPlaybackPlaying()
                    applyRepeatMode(getPlayer(), repeatEnabled)
                    notifyCallbacksStopped()
                }
            }
            else -> {}
        }

    }

    @Synchronized
    override fun isPreparing(): Boolean {
        return youTubeActive
    }

    @Synchronized
    private fun setYouTubeActive(active: Boolean) {
        youTubeActive = active
    }

    /**
     * Starts or stops loop tracking right away to match the new value, which isLooping reads back.
     */
    override fun setLooping(looping: Boolean) {
        pausedByUser = looping
        if (isLooping()) {
            startLoopTracking()
        } else {
            stopLoopTracking()
        }
    }

    override fun isLooping(): Boolean {
        return pausedByUser
    }

    @Subscribe
    fun onAudioPlayerUIShowing(event: AudioPlayerUIShowingEvent) {
    }

    @Subscribe
    fun onAudioPlayerUIHidden(event: AudioPlayerUIHiddenEvent) {
    }

    private inner class PlayerEventListener() : Player.Listener {

        /**
         * The transient flag is cleared first, so isPlaying and onIsPlayingChanged reflect the
         * player again. playerReady is set before the playing branch runs.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    setTransientPause(false)
                    setPlayerReady(true)
                    setYouTubeActive(false)
                    when (getPlayer().isPlaying) {
                        true -> {
                            markCurrentItemPlaying()
                            getPlayer().volume = getVolumeLevel(this@ExoPlayerAudioPlayerService)

                            if (isLooping()) {
                                startLoopTracking()
                            }
                            saveLoopPoints()
                            notifyCallbacksSeekEnded()
                            onPlaybackPlaying()
                            notifyCallbacksBufferUpdate(100)
                            notifyCallbacksStopped()
                        }

                        else -> {
                            notifyCallbacksTrackStarted()
                        }
                    }
                }
                // The looping path needs play() because seekTo sets playWhenReady to the pre-seek
                // state, which is false once the item has ended. Without looping, state is cleared
                // only when playNextItem returns false.
                Player.STATE_ENDED -> {
                    if (isLooping()) {
                        seekTo(getLoopStart())
                        getPlayer().play()
                    } else {
                        notifyCallbacksTrackChanged()
                        if (!playNextItem()) {
                            clearPlayingState(false)
                        }
                    }
                }
            }
        }

        /**
         * Clears all playing state and the ready and preparing flags before stopping, so later
         * reads return the not-prepared defaults.
         */
        override fun onPlayerError(error: PlaybackException) {
            Toast.makeText(
                applicationContext, "Unable to play " + getCurrentItemTitle(),
                Toast.LENGTH_SHORT
            ).show()
            clearPlayingState(true)
            setPlayerReady(false)
            setYouTubeActive(false)
            getPlayer().stop()
            notifyPlaybackReset()
        }

        /**
         * A stop caused by a seek's buffering still ends loop tracking, but it skips the pause
         * callbacks while the transient flag is set.
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            when (isPlaying) {
                false -> {
                    stopLoopTracking()
                    if (!isTransientPause()) {
                        onPlaybackPaused()
                        notifyCallbacksTrackStarted()
                    }
                }
                else -> {}
            }
        }
    }

}
