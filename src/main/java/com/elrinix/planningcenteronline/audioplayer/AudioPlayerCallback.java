/*
 * Callback through which the audio player reports preparation, completion, stop, pause, play
 * state, playlist, track and buffering changes.
 */
package com.elrinix.planningcenteronline.audioplayer;

import com.elrinix.pco.models.media.AudioPlayListItem;

public interface AudioPlayerCallback {
    void onPlaybackPrepared();
    void onPlaybackComplete();
    void onPlaybackStopped();
    void onPlayStateChanged(boolean isPlaying);
    void onPlaylistChanged();
    /**
     * Receives the item that has become the current track.
     */
    void onTrackChanged(AudioPlayListItem audioPlayListItem);
    void onBufferUpdate(int bufferPercentage);
    void onPlaybackPaused();
}
