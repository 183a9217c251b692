/*
 * Walks the add-song flow from the Songs tab. The tab shows three results, and the add button
 * opens the search screen. A catalogue hit is checked, then a new title offers Create New Song.
 * The add screen's tags page is checked for order and saved, and the new song must then be found
 * both through the songs API and on the tab. Each screen is opened over the one below with
 * SongsScreens.openOver and returned with back, which hands its result down; the add screen is
 * opened only after the search screen has finished.
 */
package com.elrinix.planningcenteronline.songs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Adding a new song from the Songs tab (search first, then create it with its tags). */
@RunWith(RobolectricTestRunner.class)
public class AddSongTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void aSongNotFoundInTheSearchIsCreatedAndListed() throws Exception {
        ActivityController<PlanningCenterOnlineActivity> home = SongsScreens.songsTab();
        // "3 Results" shows the library has loaded before the add button is tapped.
        SongsScreens.waitForText(home.get(), "3 Results");
        App.tap(home.get(), R.id.add_song_button);
        ActivityController<AddSongSearchActivity> search = SongsScreens.openOver(home, AddSongSearchActivity.class);

        // the CCLI catalogue is searched as the user types
        SearchView query = search.get().findViewById(R.id.search_view);
        // All Songs is chosen before typing, and the first query must list a known catalogue
        // title.
        App.tapText(search.get(), "All Songs");
        query.setQuery("Grace", false);
        // setQuery with false does not submit. Moving the main looper's clock on two seconds lets
        // the delayed query run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SongsScreens.waitForText(search.get(), "Amazing Grace (My Chains Are Gone)");

        query.setQuery("Morning Has Broken", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the search waits for a pause in typing
        App.waitFor("the search to offer a new song", 20_000,
                () -> search.get().findViewById(R.id.create_new_song_section).isShown());
        App.tapText(search.get(), "Create New Song");
        // The search screen must be finishing before back passes its result to the home screen,
        // which then starts the add screen.
        App.waitFor("the search screen to hand over", 20_000, search.get()::isFinishing);
        SongsScreens.back(home, search);

        ActivityController<AddSongActivity> add = SongsScreens.openOver(home, AddSongActivity.class);
        // next moves from the song's details to the tags page.
        SongsScreens.menu(add.get(), R.id.next);
        // the tags page: the song's tags, then the arrangement's
        List<String> tags = App.settle(add.get(), 10_000);
        // Each heading must come before its tags. For example, texts [Song Tags, Theme,
        // Arrangement Tags, Tempo] give indexes 0 < 1 < 2 < 3.
        assertTrue(tags.toString(), tags.indexOf("Song Tags") < tags.indexOf("Theme") && tags.indexOf("Theme") < tags.indexOf("Arrangement Tags")
                && tags.indexOf("Arrangement Tags") < tags.indexOf("Tempo"));
        SongsScreens.menu(add.get(), R.id.save);
        App.waitFor("the song to be saved", 20_000, add.get()::isFinishing);
        SongsScreens.back(home, add);

        List<String> stored = new ArrayList<>();
        // The songs API is queried directly for "Morning", so the saved song is checked on the
        // server as well as on the tab below.
        for (Song song : ApiFactory.getInstance().getSongsApi().searchSongs(RuntimeEnvironment.getApplication(), "Morning")) {
            stored.add(song.getTitle());
        }
        assertTrue(stored.toString(), stored.contains("Morning Has Broken"));
        SongsScreens.waitForText(home.get(), "Morning Has Broken");
    }
}
