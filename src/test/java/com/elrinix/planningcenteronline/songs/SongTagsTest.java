/*
 * Assigns a tag to a song. Sign-in runs before the test, then song 200 opens and its first tab
 * under All Arrangements shows the Theme field holding Grace. Tapping Theme opens the assignment
 * screen over the paused song screen; Hope is chosen and saved. Once the tags screen is finishing,
 * SongsScreens.close brings the song screen back, and the field must read "Grace, Hope".
 */
package com.elrinix.planningcenteronline.songs;

import static org.junit.Assert.assertTrue;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Tagging a song (its custom fields) from the song screen. */
@RunWith(RobolectricTestRunner.class)
public class SongTagsTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Before
    public void signIn() throws Exception {
        // Signing in leaves the home screen stopped; the test opens the song screen directly.
        SongsScreens.signIn();
    }

    @Test
    public void aChosenTagIsAssignedToTheSong() {
        ActivityController<SongActivity> song = SongsScreens.openSong(200, "Amazing Grace");
        SongsScreens.tapRow(song.get(), "All Arrangements");
        // The first tab is selected to show the song's fields.
        App.findView(song.get().getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
        App.settle(song.get(), 5_000);
        assertTrue(App.texts(song.get()).toString(), App.texts(song.get()).containsAll(List.of("Theme", "Grace")));

        App.tapText(song.get(), "Theme");
        ActivityController<SongAssignCustomPropertiesActivity> tags =
                SongsScreens.openStartedOver(song, SongAssignCustomPropertiesActivity.class);
        App.tapText(tags.get(), "Hope");
        SongsScreens.menu(tags.get(), R.id.save);
        App.waitFor("the tags to be saved", 20_000, tags.get()::isFinishing);
        SongsScreens.close(song, tags);

        List<String> texts = App.settle(song.get(), 10_000);
        // The saved tags appear joined by a comma and a space.
        assertTrue(texts.toString(), texts.contains("Grace, Hope"));
    }
}
