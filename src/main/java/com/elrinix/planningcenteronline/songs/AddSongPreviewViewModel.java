/*
 * Plays a short preview of one rehearsal mix search result at a time and reports its state to
 * observers. playPreview stops any earlier preview, requests audio focus and prepares a
 * MediaPlayer asynchronously from the result's preview URL; the prepared listener then starts
 * playback. Progress is written into the result's preparing and playing flags, and that same
 * object is posted through the LiveData, with null posted once a preview stops. Focus changes
 * pause and resume playback, while completion and clearing of the view model stop it.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class AddSongPreviewViewModel extends BaseViewModel {

    private static final String TAG = AddSongPreviewViewModel.class.getSimpleName();

    /**
     * The result being previewed; its flags are changed in place and it is the value posted to
     * observers, or null after stopPreview.
     */
    private RehearsalMixSearchResult previewResult;

    /**
     * Built only on Oreo and later and read only on those branches, so it stays null on older
     * versions.
     */
    private AudioAttributes audioAttributes;
    private AudioManager audioManager;

    private MediaPlayer mediaPlayer;
    /**
     * Set once preparation completes and cleared by stopPreview; the resume paths in playPreview
     * and the focus listener call start() only while it is true, so they never start a player that
     * is still preparing.
     */
    private boolean prepared;
    /** True only while playback is paused because audio focus was lost. */
    private boolean pausedForFocusLoss;

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // The preparing flag is cleared and the playing flag set before posting, so observers
            // see both changes in one update.
            if(previewResult != null) {
                previewResult.setPreparingPreview(false);
                previewResult.setPlayingPreview(true);
            }
            prepared = true;
            mediaPlayer.start();
            previewLiveData.postValue(previewResult);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Reaching the end of the clip is handled like a stop: focus is abandoned, the player
            // released and null posted.
            stopPreview();
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            UserAlertUtils.showAlert(getApplication(),
                    getApplication().getString(R.string.add_song_unable_to_play_rehearsal_mix_preview_text), null);
            // Returning false tells MediaPlayer the error was not handled, which makes it call the
            // completion listener next, so an error also ends in stopPreview.
            return false;
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Regaining focus resumes only a prepared player that a focus loss paused. Every kind
            // of loss, including a duckable one, pauses instead of lowering the volume.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (isPlayerReady() && pausedForFocusLoss) {
                    pausedForFocusLoss = false;
                    mediaPlayer.start();
                    if (previewResult != null) {
                        previewResult.setPlayingPreview(true);
                    }
                    previewLiveData.postValue(previewResult);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (isMediaPlaying()) {
                    mediaPlayer.pause();
                    pausedForFocusLoss = true;
                    if (previewResult != null) {
                        previewResult.setPlayingPreview(false);
                    }
                    previewLiveData.postValue(previewResult);
                }
            }
            else {
                Log.d(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
            }
        }
    };

    private MutableLiveData<RehearsalMixSearchResult> previewLiveData = new MutableLiveData<>();

    public AddSongPreviewViewModel(Application application) {
        super(application);
        // Fetched once and reused both for requesting focus and for abandoning it in stopPreview.
        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        if (AndroidRuntimeUtils.isAtLeastOreo()) {
            audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
        }
    }

    /**
     * Uses an AudioFocusRequest on Oreo and later and the stream-based call before that; both ask
     * for AUDIOFOCUS_GAIN with the same listener, and playPreview compares the result with
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private int requestAudioFocus() {
        int focusResult;
        if (AndroidRuntimeUtils.isAtLeastOreo()) {
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
            focusResult = audioManager.requestAudioFocus(audioFocusRequest);
        }
        else {
            focusResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return focusResult;
    }

    private boolean isMediaPlaying() {
        boolean isMediaPlaying = false;
        // Any exception from isPlaying, such as on a player already released by stopPreview, is
        // logged and counted as not playing.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                isMediaPlaying = true;
            }
        } catch(Exception e) {
            Log.e(TAG, "Error encountered: " + e);
        }
        return isMediaPlaying;
    }

    private boolean isPlayerReady() {
        return mediaPlayer != null && prepared;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopPreview();
    }

    public LiveData<RehearsalMixSearchResult> getPreviewLiveData() {
        return previewLiveData;
    }

    public void pausePreview() {
        // A user pause clears the focus-loss flag so that a later focus gain does not restart
        // audio the user paused.
        pausedForFocusLoss = false;
        if (isMediaPlaying()) {
            mediaPlayer.pause();
            if (previewResult != null) {
                previewResult.setPlayingPreview(false);
            }
            previewLiveData.postValue(previewResult);
        }
    }

    public void playPreview(RehearsalMixSearchResult rehearsalMixSearchResult) {
        // Same preview: only a prepared, paused player is resumed; while it is still preparing the
        // call does nothing, and onPrepared starts it later.
        if (previewResult != null && previewResult.isPreviewEqual(rehearsalMixSearchResult)) {
            if (isPlayerReady() && !isMediaPlaying()) {
                pausedForFocusLoss = false;
                mediaPlayer.start();
                previewResult.setPlayingPreview(true);
                previewLiveData.postValue(previewResult);
            }
        }
        else {
            // Different preview: the old player is released and null posted first. The new result
            // is then posted before the focus request, so observers see it even when focus is
            // refused.
            stopPreview();
            previewResult = rehearsalMixSearchResult;
            previewLiveData.postValue(previewResult);
            try {
                int focusRequestResult = requestAudioFocus();
                // With focus refused, no player is created; the new result stays current without
                // its preparing or playing flag set, and an alert is shown.
                if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(rehearsalMixSearchResult.getPreviewUrl());
                    mediaPlayer.setOnPreparedListener(preparedListener);
                    mediaPlayer.setOnCompletionListener(completionListener);
                    mediaPlayer.setOnErrorListener(errorListener);
                    if (AndroidRuntimeUtils.isAtLeastOreo()) {
                        mediaPlayer.setAudioAttributes(audioAttributes);
                    }
                    else {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    // Preparation runs in the background and preparedListener starts playback; the
                    // preparing flag is set right after so observers can show progress meanwhile.
                    mediaPlayer.prepareAsync();
                    previewResult.setPreparingPreview(true);
                    previewLiveData.postValue(previewResult);
                }
                else {
                    UserAlertUtils.showAlert(getApplication(),
                            getApplication().getString(R.string.add_song_unable_to_play_rehearsal_mix_preview_text),
                            null);
                }
            }
            catch (Exception e) {
                // A failure such as a bad data source releases the half-built player and clears
                // the result before the alert is shown.
                Log.e(TAG, "Error encountered: " + e);
                stopPreview();
                UserAlertUtils.showAlert(getApplication(),
                        getApplication().getString(R.string.add_song_unable_to_play_rehearsal_mix_preview_text),
                        null);
            }
        }
    }

    public void stopPreview() {
        // Only the player reference gates the cleanup, so calling this before any preview was ever
        // started does nothing.
        if (mediaPlayer != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            mediaPlayer.release();
            prepared = false;
            pausedForFocusLoss = false;
            previewResult = null;
            previewLiveData.postValue(null);
        }
    }

}
