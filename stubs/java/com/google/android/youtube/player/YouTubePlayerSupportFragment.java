/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerSupportFragment of Google's YouTube
 * Android Player API (never published to a Maven registry). Only the members the app calls. The
 * player itself is the served android-youtube-player library's YouTubePlayerView
 * (com.pierfrancescosoffritti.androidyoutubeplayer:core), whose events are passed on to the Google
 * API's listeners.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private FrameLayout root;
    private YouTubePlayerView playerView;
    private YouTubePlayer.OnInitializedListener pendingListener;
    private boolean initialized;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The developer key is ignored in this stub, unlike Google's API, which hands it to the
     * YouTube service when it initializes the player.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (playerView != null) {
            startPlayer();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        playerView = new YouTubePlayerView(inflater.getContext());
        playerView.setEnableAutomaticInitialization(false);
        root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getViewLifecycleOwner().getLifecycle().addObserver(playerView);
        initialized = false;
        if (pendingListener != null) {
            startPlayer();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (playerView != null) {
            playerView.release();
        }
        playerView = null;
        root = null;
        super.onDestroyView();
    }

    private void startPlayer() {
        if (initialized) {
            return;
        }
        initialized = true;
        final PlayerAdapter adapter = new PlayerAdapter();
        playerView.addFullscreenListener(adapter);
        IFramePlayerOptions options = new IFramePlayerOptions.Builder().controls(1).fullscreen(1).build();
        playerView.initialize(adapter, true, options);
    }

    /** The Google API's player, driven by the android-youtube-player library's player. */
    private class PlayerAdapter extends AbstractYouTubePlayerListener implements YouTubePlayer, FullscreenListener {

        private com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer player;
        private PlaybackEventListener playbackEventListener;
        private PlayerStateChangeListener stateChangeListener;
        private OnFullscreenListener fullscreenListener;
        private int fullscreenFlags;
        private boolean buffering;
        private boolean videoStarted;
        private String videoId;
        private float currentSecond;
        private View fullscreenView;

        // ---- android-youtube-player events

        @Override
        public void onReady(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
            player = youTubePlayer;
            if (pendingListener != null) {
                // wasRestored is always false in this stub, while Google's fragment passes true
                // when the player comes back from saved state.
                pendingListener.onInitializationSuccess(YouTubePlayerSupportFragment.this, this, false);
            }
        }

        /**
         * No state here leads to onAdStarted, which Google's player calls when an ad starts
         * playing.
         */
        @Override
        public void onStateChange(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer,
                                  @NonNull PlayerConstants.PlayerState state) {
            if (buffering && state != PlayerConstants.PlayerState.BUFFERING) {
                buffering = false;
                if (playbackEventListener != null) playbackEventListener.onBuffering(false);
            }
            switch (state) {
                case BUFFERING:
                    buffering = true;
                    if (playbackEventListener != null) playbackEventListener.onBuffering(true);
                    break;
                case VIDEO_CUED:
                    if (stateChangeListener != null) stateChangeListener.onLoaded(videoId);
                    break;
                case PLAYING:
                    if (!videoStarted) {
                        videoStarted = true;
                        if (stateChangeListener != null) stateChangeListener.onVideoStarted();
                    }
                    if (playbackEventListener != null) playbackEventListener.onPlaying();
                    break;
                case PAUSED:
                    if (playbackEventListener != null) playbackEventListener.onPaused();
                    break;
                case ENDED:
                    if (playbackEventListener != null) playbackEventListener.onStopped();
                    if (stateChangeListener != null) stateChangeListener.onVideoEnded();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onVideoId(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer,
                              @NonNull String id) {
            videoId = id;
        }

        @Override
        public void onCurrentSecond(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer,
                                    float second) {
            // a jump of more than a second and a half is a seek
            if (Math.abs(second - currentSecond) > 1.5f && playbackEventListener != null) {
                playbackEventListener.onSeekTo((int) (second * 1000));
            }
            currentSecond = second;
        }

        @Override
        public void onError(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer,
                            @NonNull PlayerConstants.PlayerError error) {
            if (stateChangeListener == null) {
                return;
            }
            ErrorReason reason;
            switch (error) {
                case VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER:
                    reason = ErrorReason.EMBEDDING_DISABLED;
                    break;
                case VIDEO_NOT_FOUND:
                case INVALID_PARAMETER_IN_REQUEST:
                    reason = ErrorReason.NOT_PLAYABLE;
                    break;
                case HTML_5_PLAYER:
                    reason = ErrorReason.INTERNAL_ERROR;
                    break;
                default:
                    reason = ErrorReason.UNKNOWN;
                    break;
            }
            stateChangeListener.onError(reason);
        }

        @Override
        public void onEnterFullscreen(@NonNull View view, @NonNull Function0<Unit> exitFullscreen) {
            if (root != null && playerView != null) {
                fullscreenView = view;
                playerView.setVisibility(View.GONE);
                root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (fullscreenListener != null) fullscreenListener.onFullscreen(true);
        }

        @Override
        public void onExitFullscreen() {
            if (root != null && fullscreenView != null) {
                root.removeView(fullscreenView);
            }
            fullscreenView = null;
            if (playerView != null) {
                playerView.setVisibility(View.VISIBLE);
            }
            if (fullscreenListener != null) fullscreenListener.onFullscreen(false);
        }

        // ---- the Google API's player

        @Override
        public void loadVideo(String id) {
            videoId = id;
            videoStarted = false;
            currentSecond = 0;
            if (stateChangeListener != null) stateChangeListener.onLoading();
            player.loadVideo(id, 0f);
            // onLoaded fires right after the load request in this stub, before the video has
            // loaded, whereas Google's player calls it once the video is actually loaded.
            if (stateChangeListener != null) stateChangeListener.onLoaded(id);
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            videoStarted = false;
            currentSecond = 0;
            if (stateChangeListener != null) stateChangeListener.onLoading();
            player.cueVideo(id, 0f);
        }

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
            // The flags are only stored and never read in this stub, so fullscreen neither turns
            // the screen nor hides the system bars, unlike Google's player, which acts on
            // FULLSCREEN_FLAG_CONTROL_ORIENTATION and FULLSCREEN_FLAG_CONTROL_SYSTEM_UI.
            fullscreenFlags |= controlFlag;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateChangeListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
