/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer of Google's YouTube Android Player API
 * (a jar from Google's site, never published to a Maven registry). Only the members the app calls;
 * YouTubePlayerSupportFragment implements it on top of the served android-youtube-player library.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** The app handles the fullscreen layout itself. */
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;
    /** The player turns the screen to landscape for fullscreen. */
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    /** The player hides the system bars in fullscreen. */
    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;

    /** Something that can create a player: the player fragment. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    enum ErrorReason {
        EMBEDDING_DISABLED,
        NOT_PLAYABLE,
        NETWORK_ERROR,
        INTERNAL_ERROR,
        UNKNOWN
    }

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void addFullscreenControlFlag(int controlFlag);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);
}
