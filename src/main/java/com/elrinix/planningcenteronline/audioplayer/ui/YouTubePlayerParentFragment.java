/*
 * Hosts a YouTube player in a child fragment, loads the video for the attachment passed in its
 * arguments, and re-posts the player's playback, state and fullscreen callbacks as event objects
 * on the fragment's scoped bus. Once the view exists, the player is initialized. On success the
 * player is stored, the three listeners are attached and, unless the player was restored, a loader
 * resolves the attachment. When the loader finishes, the video id is read from the URL's v
 * parameter and loaded into the stored player. The listeners only post events, so other components
 * follow playback through the bus rather than through the player.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.attachments.loaders.AttachmentUrlConversionLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.analytics.EventLogUtils;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnAdStartedEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnBufferingEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnErrorEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnFullscreenEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnLoadedEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnLoadingEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnPausedEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnPlayingEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnSeekToEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnStoppedEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerOnVideoStartedEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerVideoEndedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

public class YouTubePlayerParentFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = YouTubePlayerParentFragment.class.getSimpleName();

    /**
     * Obtained once when the fragment is constructed and handed to the attachment loader in
     * onCreateLoader.
     */
    protected RequestSigner requestSigner = OAuthHelperFactory.getInstance().getRequestSigner();

    /**
     * Stays null until initialization succeeds; onLoadFinished checks it and posts an error event
     * instead of loading when it is still null.
     */
    protected YouTubePlayer player;

    /**
     * Use this factory rather than the constructor, because onCreateLoader reads the attachment
     * back from the arguments under the same "attachment" key, so the two keys must stay in step.
     */
    public static YouTubePlayerParentFragment newInstance(Attachment attachment) {
        YouTubePlayerParentFragment frag = new YouTubePlayerParentFragment();
        Bundle args = new Bundle();
        args.putParcelable("attachment", attachment);
        frag.setArguments(args);
        return frag;
    }

    protected void trackScreen() {
        // Logs a screen view under this class with the screen name "YouTube Player" and null as
        // the third argument.
        EventLogUtils.getInstance().logScreenView(YouTubePlayerParentFragment.class, "YouTube Player", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the layout must contain the container id used in onViewCreated.
        return inflater.inflate(R.layout.you_tube_player_parent_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        YouTubePlayer.Provider provider;
        // On first creation the player fragment is added under its class-name tag; after
        // recreation the child fragment manager has already restored it, so it is looked up by
        // that same tag instead of being added a second time.
        if (savedInstanceState == null) {
            YouTubePlayerSupportFragment frag = YouTubePlayerSupportFragment.newInstance();
            provider = frag;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.you_tube_player_fragment_container, frag, YouTubePlayerSupportFragment.class.getSimpleName());
            ft.commit();
        } else {
            provider = (YouTubePlayer.Provider) getChildFragmentManager().findFragmentByTag(YouTubePlayerSupportFragment.class.getSimpleName());
        }
        // Runs on both branches, so the player is initialized again after recreation; the outcome
        // arrives in initializationListener.
        provider.initialize("YOUR_YOUTUBE_API_KEY", initializationListener);
    }

    /**
     * A field initializer, so it is assigned at construction, before onViewCreated can pass it to
     * initialize.
     */
    private final YouTubePlayer.OnInitializedListener initializationListener =
            new YouTubePlayer.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider,
                              YouTubePlayer youTubePlayer, boolean wasRestored) {
                    YouTubePlayerParentFragment.this.setYouTubePlayer(youTubePlayer);
                    youTubePlayer.addFullscreenControlFlag(8);
                    youTubePlayer.addFullscreenControlFlag(1);
                    youTubePlayer.addFullscreenControlFlag(2);
                    // The listeners are attached before the loader starts, so callbacks from the
                    // first loadVideo already reach the bus.
                    youTubePlayer.setPlaybackEventListener(YouTubePlayerParentFragment.this.playbackListener);
                    youTubePlayer.setPlayerStateChangeListener(YouTubePlayerParentFragment.this.stateChangeListener);
                    youTubePlayer.setOnFullscreenListener(YouTubePlayerParentFragment.this.fullscreenListener);
                    // A restored player is not handed a new video. initLoader with id 1 reuses an
                    // existing loader with that id rather than creating a second one.
                    if (!wasRestored) {
                        LoaderManager.getInstance(YouTubePlayerParentFragment.this).initLoader(
                                1,
                                null,
                                YouTubePlayerParentFragment.this.attachmentLoaderCallbacks);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider,
                              YouTubeInitializationResult result) {
                    // The result is not inspected; every failure shows the same alert.
                    YouTubePlayerParentFragment.this.showAlert(YouTubePlayerParentFragment.this.getString(R.string.you_tube_attachment_initialization_error_text), null);
                }
            };

    /**
     * Each callback posts a new event of the matching type and passes the callback's argument on
     * unchanged.
     */
    protected YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onBuffering(boolean isBuffering) {
            YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnBufferingEvent(isBuffering));
        }

        @Override
        public void onPaused() {
            YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnPausedEvent());
        }

        @Override
        public void onPlaying() {
            YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnPlayingEvent());
        }

        @Override
        public void onStopped() {
            YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnStoppedEvent());
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnSeekToEvent(newPositionMillis));
        }
    };


    /**
     * Same pattern as playbackListener; onError forwards the player's own reason, which is the
     * same event type onLoadFinished posts with UNKNOWN.
     */
    protected YouTubePlayer.PlayerStateChangeListener stateChangeListener =
            new YouTubePlayer.PlayerStateChangeListener() {

                @Override
                public void onAdStarted() {
                    YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnAdStartedEvent());
                }

                @Override
                public void onLoaded(String videoId) {
                    YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnLoadedEvent(videoId));
                }

                @Override
                public void onVideoStarted() {
                    YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnVideoStartedEvent());
                }

                @Override
                public void onVideoEnded() {
                    YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerVideoEndedEvent());
                }

                @Override
                public void onLoading() {
                    YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnLoadingEvent());
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnErrorEvent(errorReason));
                }
            };

    /**
     * Method reference, so each fullscreen change goes through postFullscreenEvent.
     */
    protected YouTubePlayer.OnFullscreenListener fullscreenListener = this::postFullscreenEvent;

    private void postFullscreenEvent(boolean fullscreen) {
        getScopedBus().post(new YouTubePlayerOnFullscreenEvent(fullscreen));
    }

    protected LoaderManager.LoaderCallbacks<Attachment> attachmentLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Attachment>() {

                @Override
                public @NonNull
                Loader<Attachment> onCreateLoader(int i,
                                                        Bundle bundle) {
                    // Builds the loader from the host activity, the shared request signer and the
                    // attachment stored by newInstance; the loader's result comes back in
                    // onLoadFinished.
                    return new AttachmentUrlConversionLoader(
                            YouTubePlayerParentFragment.this.getActivity(),
                            YouTubePlayerParentFragment.this.requestSigner,
                            (Attachment) YouTubePlayerParentFragment.this.getArguments().getParcelable("attachment"),
                            true,
                            false);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Attachment> loader,
                                           Attachment attachment) {
                    Attachment a = attachment;
                    // A null attachment or a null URL ends here without any alert or event.
                    if (a != null && a.getUrl() != null) {
                        Uri url = Uri.parse(a.getUrl());
                        // For example, a URL ending in watch?v=abc123 yields "abc123"; a URL
                        // without a v parameter yields null and takes the error branch below.
                        String videoId = url.getQueryParameter("v");
                        if (videoId != null && YouTubePlayerParentFragment.this.player != null) {
                            // Any exception from loadVideo is turned into the same alert used for
                            // initialization failure.
                            try {
                                YouTubePlayerParentFragment.this.player.loadVideo(videoId);
                            } catch (Exception e) {
                                YouTubePlayerParentFragment.this.showAlert(YouTubePlayerParentFragment.this.getString(R.string.you_tube_attachment_initialization_error_text), null);
                            }
                        } else {
                            // Reached when the URL has no video id or the player is not yet set;
                            // subscribers receive an error event with reason UNKNOWN.
                            YouTubePlayerParentFragment.this.getScopedBus().post(new YouTubePlayerOnErrorEvent(YouTubePlayer.ErrorReason.UNKNOWN));
                        }
                    }
                }

                // The attachment is only used inside onLoadFinished, so nothing is held that needs
                // releasing here.
                @Override
                public void onLoaderReset(@NonNull Loader<Attachment> loader) {

                }
            };

    /**
     * Called from onInitializationSuccess; a subclass can override it to react when the player
     * becomes available.
     */
    protected void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.player = youTubePlayer;
    }

}
