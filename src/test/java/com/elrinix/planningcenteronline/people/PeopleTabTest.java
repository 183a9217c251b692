/*
 * Exercises the People tab end to end: it signs in, opens the tab, checks the listed names,
 * changes the sort twice through the list's sort popup, then taps a row and expects an
 * administrator's profile in place of the list. chooseSort finds a popup row by its text and taps
 * it. inOrder checks the relative order of names in the screen's texts, and App.waitFor polls it
 * until the new order lands.
 */
package com.elrinix.planningcenteronline.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Browsing and sorting people (People tab) and opening a person's profile from the list. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTabTest {

    /**
     * An instance field, so JUnit applies the rule anew around each test method.
     */
    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void listsAndSortsThePeopleAndOpensAProfile() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        // showPeopleTab returns the texts once the screen settles, so the names can be asserted at
        // once.
        List<String> texts = PeopleScreens.showPeopleTab(home);
        App.print("People tab", home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Sam Lee", "Ana Cruz", "Jo Reed")));

        // sorting: Z to A (by first name), then by last name
        chooseSort(home, home.getString(R.string.sort_popup_sort_direction_z_a_text));
        // The new order arrives after a reload, so the check is polled rather than asserted once;
        // Z to A by first name expects S before J before A.
        App.waitFor("first names from Z to A", 20_000, () -> inOrder(App.texts(home), "Sam Lee", "Jo Reed", "Ana Cruz"));
        chooseSort(home, home.getString(R.string.sort_popup_sort_by_last_name_text));
        // Only the sort field changes, and the Z to A direction stays, so last names run R, L, C.
        App.waitFor("last names from Z to A", 20_000, () -> inOrder(App.texts(home), "Jo Reed", "Sam Lee", "Ana Cruz"));
        App.print("People by last name, Z to A", home);

        App.forgetStartedScreens();
        App.tapText(home, "Sam Lee");
        // an administrator sees the profile in place of the list: its header and its tabs
        App.waitFor("Sam's profile", 20_000, () -> App.texts(home).containsAll(List.of("Profile", "Editor", "Schedule", "Blockouts", "Messages")));
        App.print("Sam's profile", home);
        // The list's rows are gone once the profile takes their place.
        assertFalse(App.texts(home).contains("Ana Cruz"));
    }

    /** Opens the list's sort popup and taps the choice. */
    private static void chooseSort(Activity home, String choice) {
        App.tap(home, R.id.sort_action_section);
        // Robolectric's shadow application keeps the most recently shown popup window, so this is
        // the one the sort button just opened, or null if none opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no sort popup is showing", popup != null && popup.isShowing());
        ListView rows = App.findView(popup.getContentView(), ListView.class);
        // getChildCount counts only the rows the ListView has laid out, so only visible choices
        // can be found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (App.texts(rows.getChildAt(i)).contains(choice)) {
                assertTrue(App.tap(rows.getChildAt(i)));
                popup.dismiss();
                return;
            }
        }
        // The message lists the rows' texts so a renamed or missing choice shows what was there.
        throw new AssertionError("\"" + choice + "\" is not in the sort popup: " + App.texts(rows));
    }

    /**
     * Returns false unless each name is present and no name comes after the one that follows it.
     * Only first occurrences count. An absent later name has index -1, so the check fails: for
     * texts [S, J] and names S, J, A, A gives -1 < 1. With fewer than two names the loop never
     * runs and the result is true.
     */
    private static boolean inOrder(List<String> texts, String... names) {
        for (int i = 1; i < names.length; i++) {
            if (texts.indexOf(names[i - 1]) < 0 || texts.indexOf(names[i - 1]) > texts.indexOf(names[i])) {
                return false;
            }
        }
        return true;
    }
}
