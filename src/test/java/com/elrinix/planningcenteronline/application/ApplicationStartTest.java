/*
 * Robolectric tests that check what the application's start leaves in place: a Datadog log tree,
 * the remote-config defaults, the shared module's API host, four notification channels, both image
 * loaders and the stored theme. They also check two behaviours that persist while the app runs:
 * the staging preference switches the API host, and audio events on the shared bus bind and unbind
 * the player service. The API constants' staging flag is static, so it is cleared after every
 * test.
 */
package com.elrinix.planningcenteronline.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ServiceConnection;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.audioplayer.AlbumArtworkImageLoader;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioEvent;
import com.elrinix.planningcenteronline.audioplayer.events.StopAudioEvent;
import com.elrinix.planningcenteronline.logging.DatadogTree;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import shared.Platform;
import timber.log.Timber;

/** Platform services and start-up chores: what the application's start leaves in place. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /**
     * Robolectric creates this Application before each test, so its start-up has already run when
     * a test method begins.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stagingOff() {
        // The staging flag is static and outlives the test, so clearing it keeps the next test on
        // the production host "api.app.example" that the assertions expect.
        ApiConstants.setStaging(false);
    }

    @Test
    public void startSetsUpRemoteConfigurationLoggingAndTheSharedModule() {
        assertTrue(app instanceof PlanningCenterOnlineApplication);
        // Planted trees are filtered by type, so the check still passes when the start plants
        // other trees beside the Datadog one.
        List<Timber.Tree> datadog = Timber.forest().stream().filter(t -> t instanceof DatadogTree).collect(Collectors.toList());
        assertFalse("no Datadog log tree planted", datadog.isEmpty());
        // the in-app remote defaults are in place (they keep Datadog logging off)
        assertEquals("warn", FirebaseRemoteConfig.getInstance().getString("datadog_logging_level"));
        // The boolean default is checked separately because the level default alone does not show
        // whether logging is on.
        assertFalse(FirebaseRemoteConfig.getInstance().getBoolean("datadog_logging_enabled"));
        assertTrue(Platform.INSTANCE.isInitialized());
        // The shared module must get the same host that the API constants report while staging is
        // off.
        assertEquals("api.app.example", Platform.INSTANCE.getApiInfo().apiHost());
    }

    @Test
    public void startCreatesTheNotificationChannelsInitialisesImageLoadersAndAppliesTheTheme() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both id lists are sorted, so channel creation order does not matter, but a missing or
        // extra channel fails the comparison.
        List<String> channels = notifications.getNotificationChannels().stream().map(c -> c.getId()).sorted().collect(Collectors.toList());
        assertEquals(List.of(app.getString(R.string.default_notification_channel_id_v2), "file_upload_notification_channel_id",
                "media_player_notification_channel_id", "metronome_notification_channel_id").stream().sorted().collect(Collectors.toList()), channels);
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel(app.getString(R.string.default_notification_channel_id_v2)).getImportance());
        // Only the "_v2" default id is registered; no channel exists under the older default id.
        assertNull(notifications.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));

        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(AlbumArtworkImageLoader.getInstance().isInited());

        // first run: the default theme (follow the system) is stored and applied
        assertEquals(app.getString(R.string.theme_mode_default_value),
                PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.app_theme_key), null));
        // On first run the stored value is the default theme mode, and the delegate follows the
        // system night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theStagingSettingSwitchesTheApiHostWhileTheAppRuns() {
        assertEquals("api.app.example", ApiConstants.getApiHost());
        String key = app.getString(R.string.is_staging_key);
        // The commit is synchronous, so the host read on the next line already sees the
        // preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
        assertEquals("api-staging.app.example", ApiConstants.getApiHost());
        // Removing the key, rather than writing false, shows that a missing preference falls back
        // to the production host.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(key).commit();
        assertEquals("api.app.example", ApiConstants.getApiHost());
    }

    @Test
    public void playingAudioBindsThePlayerServiceAndStoppingUnbindsItOnce() {
        BusProvider.getBus().post(new PlayAudioEvent());
        // The bound connections are copied before the stop events run, so the comparison below
        // uses the list as it was right after binding.
        List<ServiceConnection> bound = List.copyOf(shadowOf(app).getBoundServiceConnections());
        assertEquals(1, bound.size());
        BusProvider.getBus().post(new StopAudioEvent());
        BusProvider.getBus().post(new StopAudioEvent());
        // Equality with the one bound connection shows that the second StopAudioEvent does not
        // unbind again; a repeat unbind would give a list of two.
        assertEquals(bound, shadowOf(app).getUnboundServiceConnections());
    }
}
