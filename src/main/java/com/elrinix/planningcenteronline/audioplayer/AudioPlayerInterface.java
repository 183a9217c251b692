package com.elrinix.planningcenteronline.audioplayer;

import android.widget.MediaController;

import com.elrinix.pco.models.media.AudioPlayListItem;

/**
 * Extends MediaPlayerControl so a MediaController can drive the player directly.
 */
public interface AudioPlayerInterface extends MediaController.MediaPlayerControl {
    void setSkip(AudioPlayListItem audioPlayListItem, boolean skip);
    void setLoopStart(int position, boolean save);
    void setLoopEnd(int position, boolean save);
    void playPrevious();
    void rewind();
    void fastForward();
    void releasePlayer();
    void setYouTubePlayer(YouTubePlayerInterface youTubePlayerInterface);
    YouTubePlayerInterface getYouTubePlayer();
    void addPlayListObserver(AudioPlayerPlayListObserver audioPlayerPlayListObserver);
    void removePlayListObserver(AudioPlayerPlayListObserver audioPlayerPlayListObserver);
    /**
     * A playListOffset of -1 means no saved position, as AudioPlayerUtils passes when starting an
     * item.
     */
    void setPlaylistInfo(int playListId, int playListOffset, boolean autoPlay);
    int getLoopEnd();
    void playItem(AudioPlayListItem audioPlayListItem);
    void startSingleItemPlayList(AudioPlayListItem audioPlayListItem, boolean autoStart);
    void downloadItemIfNeeded(AudioPlayListItem audioPlayListItem);
    boolean isPrepared();
    int getLoopStart();
    boolean isLooping();
    void stopPlayback();
    void addCallback(AudioPlayerCallback callback);
    void removeCallback(AudioPlayerCallback callback);
    boolean isPreparing();
    boolean playNextItem();
    void setLooping(boolean looping);
    /**
     * Plays the playlist from its first playable item.
     */
    void startPlaylist();
    /**
     * Moves on to the next playable item (after a YouTube item ended or was skipped forward).
     */
    void skipToNextItem();
    /**
     * Goes back to the previous playable item (a YouTube item was skipped backward).
     */
    void skipToPreviousItem();
    /**
     * Downloads every item of the playlist for offline use.
     */
    void downloadAll();
}
