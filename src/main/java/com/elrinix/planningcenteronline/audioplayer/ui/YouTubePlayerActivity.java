/*
 * Plays the video behind an attachment in an embedded YouTube player and reports back to the
 * caller through result codes. onCreateContent binds the views, takes the attachment from the
 * intent extra "attachment" and starts the player. Once the player reports ready, a loader
 * converts the attachment into a URL, the v query parameter is used as the video id, and playback
 * begins at the saved second. The position is tracked in currentSecond and kept across re-creation
 * through the saved instance state. The activity finishes with result 1 when the video ends, 2 for
 * skip previous and 3 for skip next.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.attachments.loaders.AttachmentUrlConversionLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.audioplayer.ui.events.YouTubePlayerVideoEndedEvent;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YouTubePlayerActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    @BindView(R.id.main_container)
    protected View mainContainer;

    @BindView(R.id.title)
    protected TextView title;

    @BindView(R.id.youtube_player_view)
    protected YouTubePlayerView youTubePlayerView;

    @BindView(R.id.full_screen_view_container)
    protected FrameLayout fullScreenViewContainer;

    @BindView(R.id.control_section)
    protected View controlSection;

    @BindView(R.id.skip_previous)
    protected View skipPreviousButton;

    @BindView(R.id.skip_next)
    protected View skipNextButton;

    /**
     * Set from the launching intent in onCreateContent and handed to the loader once the player is
     * ready; it is null if the intent has no such extra.
     */
    private Attachment attachment;
    /**
     * Null until onReady supplies it; onLoadFinished checks it before loading a video.
     */
    private YouTubePlayer youTubePlayer;

    /**
     * Last reported playback position in seconds. onCurrentSecond updates it, onSaveInstanceState
     * saves it, and loadVideo uses it as the start point, so a re-created activity resumes from
     * there instead of from zero.
     */
    private float currentSecond = 0;

    private final RequestSigner requestSigner = OAuthHelperFactory.getInstance().getRequestSigner();

    private final YouTubePlayerListener playerListener = new AbstractYouTubePlayerListener() {

        @Override
        public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
            currentSecond = second;
        }

        // The loader starts only after the player is ready, so youTubePlayer is normally set by
        // the time a URL arrives. initLoader with id 1 reuses an existing loader of that id if
        // there is one.
        @Override
        public void onReady(@NonNull YouTubePlayer youTubePlayer) {
            YouTubePlayerActivity.this.youTubePlayer = youTubePlayer;
            Bundle args = new Bundle();
            args.putParcelable("attachment", attachment);
            LoaderManager.getInstance(YouTubePlayerActivity.this).initLoader(
                    1, args,
                    attachmentLoaderCallbacks);
        }

        @Override
        public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerState state) {
            // Only the ENDED state is acted on: the end is announced on the event bus and result 1
            // is handed to the caller before the activity closes.
            if (state == PlayerState.ENDED) {
                YouTubePlayerActivity.this.getEventBus().post(new YouTubePlayerVideoEndedEvent());
                YouTubePlayerActivity.this.setResult(1);
                YouTubePlayerActivity.this.finish();
            }
        }

        @Override
        public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerError error) {
            // Player errors only show an alert; the activity stays open.
            UserAlertUtils.showAlert(YouTubePlayerActivity.this, getString(R.string.you_tube_attachment_initialization_error_text), null);
        }
    };

    private final FullscreenListener fullScreenListener =
            new FullscreenListener() {
                @Override
                public void onEnterFullscreen(@NonNull View view, @NonNull Function0<Unit> callback) {
                    // The player hands over its own full-screen view, which goes into the
                    // dedicated container. The normal player, title and controls are hidden, and
                    // the system bars are hidden in sticky immersive mode.
                    fullScreenViewContainer.addView(view);
                    youTubePlayerView.setVisibility(View.GONE);
                    fullScreenViewContainer.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    controlSection.setVisibility(View.GONE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }

                @Override
                public void onExitFullscreen() {
                    // Reverses onEnterFullscreen: the borrowed view is removed, and the normal
                    // layout and the system bars come back.
                    fullScreenViewContainer.removeAllViews();
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    fullScreenViewContainer.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    controlSection.setVisibility(View.VISIBLE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            };

    private final LoaderManager.LoaderCallbacks<Attachment> attachmentLoaderCallbacks = new LoaderManager.LoaderCallbacks<Attachment>() {

        @NonNull
        @Override
        public Loader<Attachment> onCreateLoader(int id, @Nullable Bundle args) {
            // In this activity the loader is started only from onReady, so args holds the
            // attachment under the key written there; the two boolean flags pass straight to
            // AttachmentUrlConversionLoader.
            return new AttachmentUrlConversionLoader(
                    YouTubePlayerActivity.this,
                    requestSigner,
                    args.getParcelable("attachment"),
                    true, false);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Attachment> loader, Attachment attachment) {
            // A null result or a null URL ends the callback with no alert and no playback.
            // Otherwise the id is the v query parameter: a URL ending in watch?v=abc123&t=5 yields
            // abc123. A URL without v, or a player that is not ready yet, shows the initialization
            // alert instead.
            if (attachment != null && attachment.getUrl() != null) {
                Uri url = Uri.parse(attachment.getUrl());
                String videoId = url.getQueryParameter("v");
                if (videoId != null && youTubePlayer != null) {
                    try {
                        // Starts at currentSecond, which is 0 on a fresh launch or the restored
                        // value after re-creation.
                        youTubePlayer.loadVideo(videoId, currentSecond);
                    } catch (Exception e) {
                        UserAlertUtils.showAlert(YouTubePlayerActivity.this, getString(R.string.you_tube_attachment_initialization_error_text), null);
                    }
                } else {
                    UserAlertUtils.showAlert(YouTubePlayerActivity.this, getString(R.string.you_tube_attachment_initialization_error_text), null);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Attachment> loader) {
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.you_tube_player);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        attachment = intent.getParcelableExtra("attachment");

        // Restores the position written by onSaveInstanceState; the key must match the one used
        // there.
        if (savedInstanceState != null) {
            currentSecond = savedInstanceState.getFloat("SAVED_CURRENT_SECOND");
        }

        String videoTitle = attachment != null ?
                attachment.getFilenameWithoutExtension() : null;


        title.setText(videoTitle);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (AndroidRuntimeUtils.isAtLeastLollipop()) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.content_viewer_status_bar_color));
        }

        skipPreviousButton.setOnClickListener(view -> onSkipPreviousClicked(view));
        skipNextButton.setOnClickListener(view -> onSkipNextClicked(view));

        // Registering the view as a lifecycle observer lets it react to the activity's lifecycle
        // events on its own.
        getLifecycle().addObserver(youTubePlayerView);

        // Enables the player's own controls and its full-screen button; that button is what
        // triggers fullScreenListener.
        IFramePlayerOptions options = new IFramePlayerOptions.Builder()
                .controls(1).fullscreen(1)
                .build();
        youTubePlayerView.initialize(playerListener, true, options);

        youTubePlayerView.addFullscreenListener(fullScreenListener);

    }

    /**
     * Result 2 marks a skip-previous press and 3 a skip-next press. Together with 1 for a finished
     * video, these are the codes the caller has to tell apart.
     */
    private void onSkipPreviousClicked(View view) {
        YouTubePlayerActivity.this.setResult(2);
        YouTubePlayerActivity.this.finish();
    }

    private void onSkipNextClicked(View view) {
        YouTubePlayerActivity.this.setResult(3);
        YouTubePlayerActivity.this.finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the latest position so onCreateContent can restore it into currentSecond after
        // re-creation.
        outState.putFloat("SAVED_CURRENT_SECOND", currentSecond);
    }

}
