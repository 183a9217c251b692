/*
 * Checks the Songs tab's list against the stub server's library. It covers the three starting
 * titles, a search that narrows them to one and clearing it, the sort popup's orders, and the view
 * option that toggles dates. titles reads the RecyclerView's rows in adapter order and keeps only
 * known titles; datesShown counts "Dec 6" texts in the list. Each test ensures the stub server is
 * running, opens the tab through SongsScreens and polls with App.waitFor; closeScreens closes the
 * screens after each test.
 */
package com.elrinix.planningcenteronline.songs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The Songs tab lists the library; a search narrows it; the sort popup re-orders it and changes the view. */
@RunWith(RobolectricTestRunner.class)
public class SongLibraryTest {

    /**
     * Filter for row texts. Old Hundredth is in the filter but in no expected list, so a row
     * showing it fails every equality check.
     */
    static final List<String> TITLES = List.of("Amazing Grace", "Be Thou My Vision", "How Great Thou Art", "Old Hundredth");

    /**
     * The three titles in ascending order.
     */
    static final List<String> LIBRARY = List.of("Amazing Grace", "Be Thou My Vision", "How Great Thou Art");

    @After
    public void closeScreens() {
        App.closeAll();
    }

    /** The song titles the list shows, in list order (row views may be moved, not re-added). */
    static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Child order is layout order, which can differ from adapter order after a re-sort, so
        // rows are sorted by adapter position: children at positions 2, 0, 1 read as 0, 1, 2. Rows
        // at NO_POSITION (-1) sort first and are skipped below.
        rows.sort(Comparator.comparingInt(list::getChildAdapterPosition));
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            if (list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION) {
                List<String> texts = App.texts(row);
                // retainAll keeps only known titles, so dates and other row texts drop out.
                texts.retainAll(TITLES);
                titles.addAll(texts);
            }
        }
        return titles;
    }

    @Test
    public void aSearchNarrowsTheListAndClearingItBringsTheLibraryBack() throws Exception {
        StubServerProcess.ensureRunning();
        Activity home = SongsScreens.songsTab().get();
        SongsScreens.waitForText(home, "3 Results");
        App.waitFor("the library", 20_000,
                () -> titles(home).equals(List.of("Amazing Grace", "Be Thou My Vision", "How Great Thou Art")));

        EditText search = home.findViewById(R.id.index_search_text);
        search.setText("grace");
        // a keyboard's Done key comes with no key event and does not search
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search action runs the query; "1 Result" and the single row show it took effect.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SongsScreens.waitForText(home, "1 Result");
        App.waitFor("the one song found", 20_000, () -> titles(home).equals(List.of("Amazing Grace")));

        // Clearing the text alone brings the full library back, with no editor action.
        search.setText("");
        App.waitFor("the whole library again", 20_000,
                () -> titles(home).equals(List.of("Amazing Grace", "Be Thou My Vision", "How Great Thou Art")));
    }

    /** How many rows of the list show the songs' last scheduled date (all three songs: Dec 6). */
    static int datesShown(Activity activity) {
        // Exact "Dec 6" strings among the list's texts: 0 while dates are hidden, 3 when every row
        // shows one.
        return Collections.frequency(App.texts(activity.findViewById(android.R.id.list)), "Dec 6");
    }

    @Test
    public void choosingASortInThePopupReordersTheList() throws Exception {
        StubServerProcess.ensureRunning();
        Activity home = SongsScreens.songsTab().get();
        App.waitFor("the library", 20_000, () -> titles(home).equals(LIBRARY));

        App.tap(home, R.id.sort_action_section);
        // Descending reverses the title order.
        App.tapInPopup("Descending");
        App.waitFor("the library from Z to A", 20_000,
                () -> titles(home).equals(List.of("How Great Thou Art", "Be Thou My Vision", "Amazing Grace")));

        // By last scheduled: the latest first (all three on Dec 6, so by title), the dates shown
        App.tapInPopup("Last Scheduled");
        // Order and dates are checked in one poll, since they may update at different moments.
        App.waitFor("the library by last scheduled date", 20_000,
                () -> titles(home).equals(LIBRARY) && datesShown(home) == 3);
    }

    @Test
    public void theViewChoiceShowsAndHidesTheLastScheduledDates() throws Exception {
        StubServerProcess.ensureRunning();
        Activity home = SongsScreens.songsTab().get();
        App.waitFor("the library", 20_000, () -> titles(home).equals(LIBRARY));
        // Dates start hidden in the default view.
        assertEquals(0, datesShown(home));

        App.tap(home, R.id.sort_action_section);
        App.tapInPopup("Last Scheduled Date");
        App.waitFor("the dates on every row", 20_000, () -> datesShown(home) == 3);

        // Choosing the same option again hides the dates, and the title order must stay as it was.
        App.tapInPopup("Last Scheduled Date");
        App.waitFor("the dates gone", 20_000, () -> datesShown(home) == 0);
        assertEquals(LIBRARY, titles(home));
    }
}
