/*
 * Shows the full audio player in an expanding bottom sheet that holds two fragments, a list view
 * and a now-playing view. Both fragments are added once, and a saved list-mode flag decides which
 * one is shown. Between onStart and onStop the activity binds to the player service, attaches the
 * view model's playlist observer, sets itself as the service's YouTube player, and registers a
 * receiver that keeps the screen on while the device is plugged in. Videos open in
 * YouTubePlayerActivity, and its result code is stored as a pending action that runs when the
 * service connection next reports in. Lifecycle changes and the metronome button are posted as
 * events on the scoped bus.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.ui.MetronomeActivity;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.YouTubePlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIHiddenEvent;
import com.elrinix.planningcenteronline.audioplayer.events.AudioPlayerUIShowingEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ShowAlbumDetailEvent;
import com.elrinix.planningcenteronline.audioplayer.events.ShowMetronomeEvent;

import com.squareup.otto.Subscribe;

public class AudioPlayerActivity extends PlanningCenterOnlineBaseNonMenuActivity implements YouTubePlayerInterface {

    /**
     * Supplies the playlist observer that is attached to the service on connect and detached in
     * onStop. It is created in onSetupContent, before onStart can bind.
     */
    private AudioPlayerViewModel viewModel;

    /**
     * Set by the connection callbacks. Playback methods check it before touching audioPlayer,
     * which stays null until the first connection.
     */
    private boolean serviceBound = false;
    private AudioPlayerInterface audioPlayer;

    private AudioPlayerListFragment listFragment;
    private AudioPlayerNowPlayingFragment nowPlayingFragment;

    private View listIndicator;

    /**
     * A video result can arrive while the service is not connected, so the action is stored here
     * and run in onServiceConnected. pendingAction is -1 until something is set and only matters
     * while hasPendingAction is true.
     */
    private boolean hasPendingAction = false;
    private int pendingAction = -1;

    /**
     * Codes for the stored action: handleActivityResult maps result codes onto them, and
     * onServiceConnected switches on them.
     */
    private static class AudioPlayerActions {
        public static final int PAUSE = 0;
        public static final int RESUME = 1;
    }

    /**
     * Declared as a field initializer so it is registered before the activity reaches STARTED, as
     * the result API requires. Every result from loadVideo goes to handleActivityResult.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> handleActivityResult(result)
    );

    /**
     * The same connection object is used to bind and unbind. On connect it keeps the service,
     * attaches the playlist observer and sets this activity as the YouTube player. It then runs
     * any stored action once, clearing the flag before dispatching.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ILocalBinder binder = (ILocalBinder) service;
            audioPlayer = binder.getService();
            serviceBound = true;
            audioPlayer.addPlayListObserver(viewModel.getPlayListObserver());
            audioPlayer.setYouTubePlayer(AudioPlayerActivity.this);
            if (hasPendingAction) {
                hasPendingAction = false;
                switch (pendingAction) {
                    case AudioPlayerActions.PAUSE:
                        pausePlayback();
                        break;
                    case AudioPlayerActions.RESUME:
                        resumePlayback();
                        break;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Receives the plugged-state broadcasts registered in onStart. The window keeps the screen on
     * while the device is plugged in and allows it to turn off otherwise.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioPlayerUtils.isDevicePlugged(intent)) {
                AudioPlayerUtils.keepScreenOn(getWindow());
            } else {
                AudioPlayerUtils.allowScreenOff(getWindow());
            }
        }
    };

    /**
     * Both extras are read back in onSetupContent. A planId of -1 means no plan and skips the
     * list-mode check there.
     */
    public static Intent createIntent(Context context, boolean checkIfPlanIdSaved, int planId, int flags) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        intent.putExtra("check_for_plan_consistency", checkIfPlanIdSaved);
        intent.putExtra("initiated_from_plan_id", planId);
        intent.addFlags(flags);
        return intent;
    }

    @Override
    protected void onSetupContent(Bundle savedInstanceState) {
        setContentView(R.layout.audio_player_main);
        setToolbarTitle(R.string.audio_player_title);

        setupBottomSheet(findViewById(R.id.detail_container));

        boolean checkForPlanConsistency = getIntent().getBooleanExtra("check_for_plan_consistency", false);
        int intentPlanId = getIntent().getIntExtra("initiated_from_plan_id", -1);

        listIndicator = findViewById(R.id.list_view_enabled_indicator);
        updateListIndicator();

        // On first creation both fragments are built and added. After recreation the fragment
        // manager has already restored them, so they are found by tag instead of being added a
        // second time.
        if (savedInstanceState == null) {
            listFragment = AudioPlayerListFragment.newInstance(checkForPlanConsistency, intentPlanId);
            nowPlayingFragment = AudioPlayerNowPlayingFragment.newInstance(checkForPlanConsistency, intentPlanId);
            setupFragments();
        } else {
            listFragment = (AudioPlayerListFragment) getSupportFragmentManager().findFragmentByTag(AudioPlayerListFragment.TAG);
            nowPlayingFragment = (AudioPlayerNowPlayingFragment) getSupportFragmentManager().findFragmentByTag(AudioPlayerNowPlayingFragment.TAG);
        }

        // This registration lets the @Subscribe methods below receive bus events, including the
        // one onMetronomeClick posts.
        getScopedBus().register(this);

        findViewById(R.id.close_media_player_button).setOnClickListener(view -> onCloseClick(view));
        findViewById(R.id.metronome_button).setOnClickListener(view -> onMetronomeClick(view));
        findViewById(R.id.list_view_button).setOnClickListener(view -> onListButtonClick(view));
        // Must exist before onStart binds the service, because onServiceConnected and onStop read
        // its playlist observer.
        viewModel = new ViewModelProvider(this).get(AudioPlayerViewModel.class);

        // Switch to the list view when opened from a plan other than the saved one
        if (checkForPlanConsistency) {
            if (intentPlanId != -1) {
                int savedPlaylistIndex = AudioPlayerUtils.getSavedPlaylistIndex(this);
                boolean listViewEnabled = AudioPlayerUtils.isListViewShowing(this);
                // Example: opened for plan 42 while the saved playlist index is 17 and list mode
                // is off, the flag is flipped and the list fragment is shown. Both fragment fields
                // are assigned above, which toggleListMode needs.
                if (intentPlanId != savedPlaylistIndex && !listViewEnabled) {
                    toggleListMode();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only records an analytics event, and only when the intent came from the media
        // notification.
        if (intent.getBooleanExtra("media_player_notification", false)) {
            AnalyticsManager.getInstance().trackEventWithAttributes(this, "Open Media Player From Notification");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause posts a hidden event and each resume a showing event, so bus listeners can
        // track whether this UI is in front.
        getScopedBus().post(new AudioPlayerUIHiddenEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        getScopedBus().post(new AudioPlayerUIShowingEvent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unbind and unregister in onStop.
        bindAudioService();
        registerAudioReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches before unbinding. The YouTube player slot is cleared only if it still points at
        // this activity, so a player set by another instance is kept.
        if (audioPlayer != null) {
            audioPlayer.removePlayListObserver(viewModel.getPlayListObserver());
            if (audioPlayer.getYouTubePlayer() != null) {
                if (audioPlayer.getYouTubePlayer() == this) {
                    audioPlayer.setYouTubePlayer(null);
                }
            }
        }
        unbindAudioService();
        unregisterAudioReceiver();
        // Clears any keep-screen-on state the receiver set, since the receiver is no longer
        // registered and cannot clear it.
        AudioPlayerUtils.allowScreenOff(getWindow());
    }

    @Override
    public void loadVideo(Attachment attachment) {
        Intent intent = new Intent(this, YouTubePlayerActivity.class);
        intent.putExtra("attachment", attachment);

        // Going through the launcher sends the video activity's result code to
        // handleActivityResult. The fade replaces the default transition.
        activityResultLauncher.launch(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Adds both fragments to the same container and shows one of them, chosen by the saved
     * list-mode flag. toggleListMode later switches visibility without adding them again.
     */
    private void setupFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.audio_player_container, listFragment, AudioPlayerListFragment.TAG);
        transaction.add(R.id.audio_player_container, nowPlayingFragment, AudioPlayerNowPlayingFragment.TAG);

        if (AudioPlayerUtils.isListViewShowing(this)) {
            transaction.hide(nowPlayingFragment);
            transaction.show(listFragment);
        } else {
            transaction.hide(listFragment);
            transaction.show(nowPlayingFragment);
        }


        transaction.commit();
    }

    @Subscribe
    public void onShowAlbumDetail(ShowAlbumDetailEvent event) {
        throw new NullPointerException();
    }

    @Subscribe
    public void onShowMetronome(ShowMetronomeEvent event) {
        openMetronome();
    }

    private void openMetronome() {
        Intent intent = MetronomeActivity.createIntent(this);
        startActivity(intent);
    }

    /**
     * The sheet starts expanded and can be swiped away. Reaching the hidden state finishes the
     * activity with no exit animation.
     */
    private void setupBottomSheet(View bottomSheet) {
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setHideable(true);

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // no-op
            }
        });
    }

    // Result codes returned by the video player
    private void handleActivityResult(ActivityResult result) {
        // Codes 1 and 3 both store RESUME and 2 stores PAUSE. Any other code, including a
        // cancelled result, stores nothing and leaves an earlier stored action in place.
        switch (result.getResultCode()) {
            case 2:
                setPendingAction(AudioPlayerActions.PAUSE);
                break;
            case 1:
            case 3:
                setPendingAction(AudioPlayerActions.RESUME);
                break;
        }
    }

    private void onCloseClick(View view) {
        // The close button goes through the back handling rather than calling finish directly.
        onBackPressed();
    }


    private void onMetronomeClick(View v) {
        // Posted to the bus instead of opening the metronome directly; this activity's own
        // onShowMetronome receives it.
        getScopedBus().post(new ShowMetronomeEvent());
    }

    private void onListButtonClick(View view) {
        toggleListMode();
    }

    private void registerAudioReceiver() {
        AudioPlayerUtils.registerBatteryReceiver(this, broadcastReceiver);
    }

    private void unregisterAudioReceiver() {
        AudioPlayerUtils.unregisterBatteryReceiver(this, broadcastReceiver);
    }

    private void setPendingAction(int action) {
        hasPendingAction = true;
        pendingAction = action;
    }

    /**
     * The indicator uses INVISIBLE rather than GONE, so its space in the layout is kept when list
     * mode changes.
     */
    private void updateListIndicator() {
        if (AudioPlayerUtils.isListViewShowing(this)) {
            showListIndicator();
        } else {
            hideListIndicator();
        }
    }

    private void showListIndicator() {
        listIndicator.setVisibility(View.VISIBLE);
    }

    private void hideListIndicator() {
        listIndicator.setVisibility(View.INVISIBLE);
    }

    private void bindAudioService() {
        AudioPlayerUtils.bindPlayerService(this, serviceConnection);
    }

    private void unbindAudioService() {
        AudioPlayerUtils.unbindPlayerService(this, serviceConnection);
    }

    /**
     * Saves the flipped flag first, then reads it back to pick the fragment, so the stored flag
     * and the visible fragment agree. Example: false becomes true, the indicator appears, and the
     * list fragment replaces now-playing using the default animations.
     */
    private void toggleListMode() {
        AudioPlayerUtils.setListViewShowing(this, !AudioPlayerUtils.isListViewShowing(this));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation);
        if (AudioPlayerUtils.isListViewShowing(this)) {
            showListIndicator();
            transaction.hide(nowPlayingFragment);
            transaction.show(listFragment);
        } else {
            hideListIndicator();
            transaction.hide(listFragment);
            transaction.show(nowPlayingFragment);
        }
        transaction.commit();
    }

    /**
     * Called only from the stored-action dispatch in onServiceConnected. It does nothing while the
     * service is unbound.
     */
    private void resumePlayback() {
        if (serviceBound) {
            audioPlayer.skipToNextItem();
        }
    }

    /**
     * Called only from the stored-action dispatch in onServiceConnected. It does nothing while the
     * service is unbound.
     */
    private void pausePlayback() {
        if (serviceBound) {
            audioPlayer.skipToPreviousItem();
        }
    }

}
