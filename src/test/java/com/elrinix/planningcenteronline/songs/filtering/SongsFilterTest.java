/*
 * Checks the Songs tab's filter sheet. Three songs are listed with no filter, and the archived Old
 * Hundredth appears only on request. Each test starts on the tab with 3 Results shown and the
 * sheet opened by Add Filter, and all screens are closed afterwards. titles keeps only known song
 * titles from the screen's texts, so lists can be compared exactly.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.songs.SongsScreens;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Filtering the song library from the Songs tab's filter sheet. */
@RunWith(RobolectricTestRunner.class)
public class SongsFilterTest {

    /**
     * The Songs tab activity, shared by the setup, the helper and the test of one run.
     */
    private Activity home;

    @Before
    public void openSongsTab() throws Exception {
        StubServerProcess.ensureRunning();
        home = SongsScreens.songsTab().get();
        SongsScreens.waitForText(home, "3 Results");
        App.tapText(home, "Add Filter");
    }

    @After
    public void closeScreens() {
        App.closeAll();
    }

    private List<String> titles() {
        // The texts are copied first, so retainAll does not change the list that App.texts
        // returned.
        List<String> texts = new ArrayList<>(App.texts(home));
        texts.retainAll(List.of("Amazing Grace", "Be Thou My Vision", "How Great Thou Art", "Old Hundredth"));
        return texts;
    }

    @Test
    public void anAuthorNarrowsTheListUntilTheFilterIsReset() {
        App.tapText(home, "Content");
        // The author row's detail view opens a dialog whose property_value field takes the author
        // name.
        App.tap(home.findViewById(R.id.author_song_filter_property).findViewById(R.id.detail_info));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.property_value)).setText("Newton");
        App.tapText(home, "OK");
        SongsScreens.waitForText(home, "1 Result");
        // The count comes from the fetch's metadata; the paged list follows from the database.
        App.waitFor("only Amazing Grace listed", 20_000, () -> titles().equals(List.of("Amazing Grace")));
        assertTrue(App.texts(home).toString(), App.texts(home).stream().anyMatch(t -> t.contains("Newton")));

        // Reset clears the author filter, and the count returns to 3 Results.
        App.tapText(home, "Reset");
        SongsScreens.waitForText(home, "3 Results");
    }

    @Test
    public void archivedSongsAreListedOnlyWhenAsked() {
        // Old Hundredth is absent by default; turning on Show archived songs under History lists
        // it.
        assertTrue(titles().toString(), !titles().contains("Old Hundredth"));
        App.tapText(home, "History");
        App.tapText(home, "Show archived songs");
        App.waitFor("the archived song", 20_000, () -> titles().contains("Old Hundredth"));
    }
}
