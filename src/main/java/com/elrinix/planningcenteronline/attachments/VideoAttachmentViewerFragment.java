/*
 * Plays a video attachment whose playable URL is fetched by a background loader, showing a loading
 * indicator until the player is ready or fails. onCreate reads the attachment from the arguments,
 * and onViewCreated starts loader 0. When that loader finishes, the fragment requests audio focus
 * and hands the URL to the VideoView; the player callbacks then clear the loading state and show
 * the controls. The loadingVideo flag is saved with the instance state, and onPause and onStop
 * record the position and a stopped flag, which onPrepared uses to restore the playback point
 * after the player is prepared again.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.attachments.loaders.AttachmentUrlConversionLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

public class VideoAttachmentViewerFragment extends PlanningCenterOnlineBaseFragment
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = "VideoAttachmentViewerFragment";

    private static final String PARAM_ATTACHMENT = "attachment";
    private static final String STATE_LOADING_VIDEO = "loading_video";

    @BindView(R.id.video_view)
    protected VideoView videoView;
    @BindView(R.id.loading_indicator)
    protected View loadingIndicator;

    private Attachment attachment;

    private MediaController mediaController;

    /**
     * Set by onStop and cleared by onPrepared; while set, the next prepare seeks to savedPosition
     * (recorded in onPause) and stays paused instead of playing from the start.
     */
    private boolean stoppedPlayback;
    private int savedPosition;

    /**
     * True from onCreateLoader until the player is prepared, fails, completes, or the load fails;
     * it is saved in onSaveInstanceState so a recreated view shows the indicator again.
     */
    private boolean loadingVideo = false;

    /**
     * Set once the URL loader has delivered; onViewCreated reads it to skip a second load when the
     * view is rebuilt without saved state.
     */
    private boolean loaderFinished = false;

    protected RequestSigner requestSigner = OAuthHelperFactory.getInstance().getRequestSigner();

    /**
     * The attachment travels as a Parcelable argument so it is restored with the fragment, and
     * onCreate requires it to be present.
     */
    public static VideoAttachmentViewerFragment newInstance(Attachment attachment) {
        VideoAttachmentViewerFragment attachmentViewerFragment = new VideoAttachmentViewerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(PARAM_ATTACHMENT, attachment);
        attachmentViewerFragment.setArguments(arguments);
        return attachmentViewerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachment = requireArguments().getParcelable(PARAM_ATTACHMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved flag is read before the views are set up so the indicator branch below
        // reflects a load that was still running.
        if (savedInstanceState != null) {
            loadingVideo = savedInstanceState.getBoolean(STATE_LOADING_VIDEO);
        }
        View view = inflater.inflate(R.layout.video_attachment_viewer, container, false);
        ButterKnife.bind(this, view);

        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        // The controller is anchored to the VideoView; the show and hide helpers below check it
        // for null because they may run before this point.
        mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        if (loadingVideo) {
            showLoadingIndicator();
        } else {
            hideLoadingIndicator();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored fragment always reloads, because loader 0 is destroyed after each delivery; a
        // fresh view only loads if no result has arrived yet.
        if (savedInstanceState != null || !loaderFinished) {
            LoaderManager.getInstance(this).initLoader(0, null, attachmentLoaderCallbacks);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.video_attachment_viewer_title);
        }
        // Re-shows the indicator after the fragment comes back to the foreground, since the load
        // may still be pending.
        if (loadingVideo) {
            showLoadingIndicator();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOADING_VIDEO, loadingVideo);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        loadingVideo = false;
        hideLoadingIndicator();
        // Stopped-and-restarted case: start, jump to the position saved in onPause, then pause so
        // the user resumes manually; otherwise playback starts at once with the controls shown.
        if (stoppedPlayback) {
            stoppedPlayback = false;
            player.start();
            player.seekTo(savedPosition);
            player.pause();
            showMediaControlsBriefly();
        } else {
            player.start();
            showMediaControls();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        loadingVideo = false;
        hideLoadingIndicator();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        loadingVideo = false;
        hideLoadingIndicator();
        // Rewinds to the start after the video ends so pressing play replays it.
        player.seekTo(0);
        showMediaControlsBriefly();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Each kind of focus loss, whether permanent, transient, or duckable, pauses the video;
        // any other value leaves playback unchanged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                videoView.pause();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the current position for onPrepared before pausing; any exception from the
        // player is only logged so that pausing the fragment never fails.
        try {
            if (videoView != null) {
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the player's surface is going away, so the next onPrepared restores
        // savedPosition instead of starting fresh.
        stoppedPlayback = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives back the audio focus that onLoadFinished requested for this fragment.
        ((AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
    }

    public void hideMediaControls() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    private void showMediaControls() {
        if (mediaController != null) {
            mediaController.show();
        }
    }

    /**
     * show(0) passes no timeout, so the controls stay visible until hideMediaControls or the user
     * hides them.
     */
    private void showMediaControlsBriefly() {
        if (mediaController != null) {
            mediaController.show(0);
        }
    }

    private void showLoadingIndicator() {
        PCOAnimationUtils.showLoading(loadingIndicator);
    }

    private void hideLoadingIndicator() {
        PCOAnimationUtils.hideLoading(loadingIndicator);
    }

    private final LoaderManager.LoaderCallbacks<Attachment> attachmentLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Attachment>() {
        @Override
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
            // The loading state begins here rather than in onViewCreated, so it is set only when a
            // new loader is actually created.
            loadingVideo = true;
            showLoadingIndicator();
            return new AttachmentUrlConversionLoader(getActivity(), requestSigner,
                    attachment, true, false);
        }

        @Override
        public void onLoadFinished(Loader<Attachment> loader, Attachment data) {
            loaderFinished = true;
            // A null result or a result without a URL ends the load with the generic playback
            // error toast.
            if (data != null && data.getUrl() != null) {
                String dataUrl = data.getUrl();
                if (!AndroidRuntimeUtils.supportsSecureConnections()) {
                    dataUrl = dataUrl.replace("https", "http");
                }
                AudioManager audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
                // Request audio focus for playback
                int audioFocusResult = audioManager.requestAudioFocus(VideoAttachmentViewerFragment.this,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);
                // Playback starts only if focus is granted; when it is refused, the loading state
                // is cleared and a focus-specific error toast is shown.
                if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Uri uri = Uri.parse(dataUrl);
                    videoView.setVideoURI(uri);
                    videoView.start();
                } else {
                    loadingVideo = false;
                    hideLoadingIndicator();
                    Toast.makeText(getActivity(), getResources().getString(R.string.video_player_audio_focus_error_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                loadingVideo = false;
                hideLoadingIndicator();
                Toast.makeText(getActivity(), getResources().getString(R.string.video_player_error_text), Toast.LENGTH_SHORT).show();
            }
            // Destroying loader 0 stops the same result from being delivered again, which is why
            // onViewCreated must create it anew on restore.
            LoaderManager.getInstance(VideoAttachmentViewerFragment.this)
                    .destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Attachment> loader) {
        }
    };
}
