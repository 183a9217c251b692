/*
 * Opens the sync settings screen under Robolectric, after both the Link service and the native
 * metronome service have been created locally, with DeviceAudio supplying the audio output
 * properties. Sync starts off. Tapping "Sync with Link" turns it on once Link connects, and
 * tapping "Leader mode" opens a dialog without turning leader mode on.
 */
package com.elrinix.metronome.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.DeviceAudio;
import com.elrinix.metronome.link.LinkService;
import com.elrinix.metronome.link.LinkSettingsHelper;
import com.elrinix.metronome.nativemetronome.NativeMetronomeService;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.audioplayer.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Turning on sync starts Link; leader mode first asks the user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class LinkSyncTest {

    @Test
    public void turningOnSyncConnectsLinkAndLeaderModeAsksFirst() {
        LocalService.create(LinkService.class);
        LocalService.create(NativeMetronomeService.class);
        SyncSettingsActivity screen = App.open(SyncSettingsActivity.class,
                SyncSettingsActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        LinkSettingsHelper settings = new LinkSettingsHelper(screen);
        assertFalse(settings.isSyncEnabled());
        App.print("Sync settings", screen);

        App.tapText(screen, "Sync with Link");
        // The view R.id.t becoming visible is taken as the sign that Link connected. The wait
        // allows up to 5 s.
        App.waitFor("Link to connect", 5_000, () -> screen.findViewById(R.id.t).getVisibility() == View.VISIBLE);
        assertTrue(settings.isSyncEnabled());
        App.print("Sync on", screen);

        App.tapText(screen, "Leader mode");
        // Leader mode stays off after the tap, and a dialog is showing, which App.texts reports as
        // the entry "[dialog]".
        assertFalse("leader mode needs the user's confirmation first", settings.isLeaderEnabled());
        assertTrue(App.texts(screen).contains("[dialog]"));
    }
}
