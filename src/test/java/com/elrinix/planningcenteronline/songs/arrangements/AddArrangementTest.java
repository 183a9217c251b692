/*
 * Drives the add-arrangement flow through Robolectric. From an opened song it taps Add
 * Arrangement, names the new arrangement on the popular-recordings screen, steps on to the tags
 * page with Next, and saves. Each screen is opened over the one before with SongsScreens.openOver
 * and closed with back, so the controllers are handed on in that order. The result is checked
 * twice: through the songs API and in the texts of the song screen.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.widget.SearchView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.songs.SongActivity;
import com.elrinix.planningcenteronline.songs.SongsScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Adding an arrangement to a song (the popular recordings first, then a blank one by name). */
@RunWith(RobolectricTestRunner.class)
public class AddArrangementTest {

    /**
     * The rule comes from App.freshServerAndScreens, and JUnit runs the signIn method below inside
     * it.
     */
    @Rule
    public final TestRule server = App.freshServerAndScreens();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        SongsScreens.signIn();
    }

    @Test
    public void aNamedBlankArrangementIsAddedToTheSong() throws Exception {
        // Song 201 is opened by id and waited on by its title; the same id is used in the API
        // check at the end.
        ActivityController<SongActivity> song = SongsScreens.openSong(201, "How Great Thou Art");
        SongsScreens.tapRow(song.get(), "Add Arrangement");
        ActivityController<AddArrangementActivity> add = SongsScreens.openOver(song, AddArrangementActivity.class);

        // a song from the CCLI catalogue first offers its popular recordings
        ActivityController<AddArrangementPopularRecordingsActivity> recordings =
                SongsScreens.openOver(add, AddArrangementPopularRecordingsActivity.class);
        ((SearchView) recordings.get().findViewById(R.id.arrangement_name)).setQuery("Live", false);
        // The name comes from typing the query Live and tapping Create; both final checks look for
        // that same name.
        App.tapText(recordings.get(), "Create");
        SongsScreens.back(add, recordings);

        // the organization has arrangement tags: Next leads to them, then Save
        SongsScreens.menu(add.get(), R.id.next);
        // Tempo on screen marks the tags page before Save. The message of each assertTrue is the
        // full text list, so a failure shows what was on screen.
        assertTrue(App.texts(add.get()).toString(), App.texts(add.get()).contains("Tempo"));
        SongsScreens.menu(add.get(), R.id.save);
        // Saving does not finish at the tap, so the test polls isFinishing for up to 20 seconds
        // (20_000 ms).
        App.waitFor("the arrangement to be saved", 20_000, add.get()::isFinishing);
        SongsScreens.back(song, add);

        List<String> names = new ArrayList<>();
        // The false flag is passed to getArrangements as given. The loop keeps only the names, so
        // the check does not depend on order or ids.
        for (Arrangement arrangement : ApiFactory.getInstance().getSongsApi().getArrangements(context, 201, false)) {
            names.add(arrangement.getName());
        }
        assertTrue(names.toString(), names.contains("Live"));
        assertTrue(App.texts(song.get()).toString(), App.texts(song.get()).contains("Live"));
    }
}
