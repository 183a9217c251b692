package com.elrinix.planningcenteronline.audioplayer.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.BaseAudioPlayerService;
import com.elrinix.planningcenteronline.audioplayer.DeviceCodecs;
import com.elrinix.planningcenteronline.audioplayer.LocalService;
import com.elrinix.planningcenteronline.audioplayer.MediaIntentReceiver;
import com.elrinix.planningcenteronline.audioplayer.exoplayer.ExoPlayerAudioPlayerService;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.media.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A plan's audio plays as a playlist in the player service (paused on screen, resumed by the
 * headset button); the playlist's YouTube item opens in the YouTube screen, and skipping it
 * there moves the playlist on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanAudioTest {

    private PlanningCenterOnlineActivity home;
    private BaseAudioPlayerService player;

    @Before
    public void signIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage holds the audio cache
        home = SignedIn.openHome();
        DeviceCodecs.addMp3Decoder();
        player = LocalService.create(ExoPlayerAudioPlayerService.class);
    }

    @Test
    public void thePlaylistStartsWithTheVideoThenPlaysTheAudioTrack() throws Exception {
        // what My Schedule's play button does for plan 100 (service type 20, organization 1)
        AudioPlayerUtils.playPlaylistItem(100, 20, 1, home, ApiFactory.getInstance().getServiceHelper());
        BusProvider.getBus().post(new ShowMediaPlayerEvent());
        ActivityController<AudioPlayerActivity> controller = App.openStarted(home, AudioPlayerActivity.class);
        AudioPlayerActivity screen = controller.get();
        App.tap(screen, R.id.list_view_button);
        List<String> texts = App.settle(screen, 20_000);
        App.print("Playlist", screen);
        assertTrue(texts.toString(), texts.contains("Amazing Grace (Live)"));
        assertTrue(texts.toString(), texts.contains("amazing-grace"));

        // back on the now-playing page, the first track is the arrangement's YouTube video: it opens in the YouTube screen
        App.tap(screen, R.id.list_view_button);
        App.waitFor("Start playlist", 20_000, () -> App.texts(screen).contains("Start playlist"));
        App.tapText(screen, "Start playlist");
        Intent video = nextStarted(screen, YouTubePlayerActivity.class);
        controller.pause().stop();
        YouTubePlayerActivity youTube = App.open(YouTubePlayerActivity.class, video).get();
        assertTrue(App.texts(youTube).toString(), App.texts(youTube).contains("Amazing Grace (Live)"));
        App.tap(youTube, R.id.skip_next);
        assertTrue(youTube.isFinishing());

        // back in the player, the playlist moves on to the audio file
        shadowOf(screen).receiveResult(video, shadowOf(youTube).getResultCode(), null);
        controller.start().resume();
        whilePlayerRuns("the audio track to play", player::isPlaying);
        App.print("Playing", screen);

        App.tap(screen.getSupportFragmentManager().findFragmentByTag(AudioPlayerNowPlayingFragment.TAG).requireView().findViewById(R.id.playPause));
        whilePlayerRuns("pause", () -> !player.isPlaying());

        // the headset's play/pause button resumes it
        pressHeadsetButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        whilePlayerRuns("the headset to resume playback", player::isPlaying);
    }

    /** What the system does with a headset button press: the app's receiver, then the service it starts. */
    private void pressHeadsetButton(int keyCode) {
        Context app = RuntimeEnvironment.getApplication();
        new MediaIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Intent command;
        do { // services started earlier (the player itself) are not the button's command
            command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the button started no service command", command);
        } while (command.getAction() == null || !command.getAction().startsWith("com.elrinix.planningcenteronline.audioplayer.ACTION_"));
        player.onStartCommand(command, 0, 1);
        App.idle();
    }

    /** The intent of the screen {@code from} started (for a result), skipping earlier ones of other screens. */
    private static Intent nextStarted(android.app.Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (screen.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " was not started", null);
        return null;
    }

    /** Waits while the device clock runs on: the player's thread schedules its work by that clock. */
    static void whilePlayerRuns(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
