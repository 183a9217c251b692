/*
 * Robolectric tests of adding a person from the People tab against the stub server. The search
 * helper goes from the home screen to the add-person search screen, types a name and moves the
 * clock past the typing pause so that the search runs. One test picks a person who is already
 * there and expects the existing-person alert. The other creates a new person: the search screen's
 * result comes back to home, which opens the add screen prefilled with the name. There the test
 * adds an email and saves, then checks both the server and the People tab.
 */
package com.elrinix.planningcenteronline.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import androidx.appcompat.widget.SearchView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.SearchPeoplePerson;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Adding a person: search first, then a new person's contact info, saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class AddPersonTest {

    /**
     * Rule from App that every test here runs under; each test then signs in itself through
     * App.openSignedIn.
     */
    @Rule
    public final TestRule server = App.freshServerAndScreens();

    /** People → Add, and a name typed into the search. */
    private static AddPersonSearchActivity search(PlanningCenterOnlineActivity home, String name) {
        PeopleScreens.showPeopleTab(home);
        // The add button is shown only once the People tab is up.
        App.waitFor("the add person button", 15_000, () -> home.findViewById(R.id.add_person_button).isShown());
        // Clears earlier starts so that openStartedForResult below finds the search screen.
        App.forgetStartedScreens();
        App.tap(home, R.id.add_person_button);
        AddPersonSearchActivity search = App.openStartedForResult(home, AddPersonSearchActivity.class).get();

        SearchView searchView = search.findViewById(R.id.search_view);
        // Passing false sets only the query text without submitting it, so the search must come
        // from the typing pause.
        searchView.setQuery(name, false);
        // the screen searches once typing pauses for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The create-new-person section shows once the search has started.
        App.waitFor("the search to start", 15_000, () -> search.findViewById(R.id.create_new_person_section).isShown());
        App.settle(search, 10_000);
        App.print("Add person search", search);
        return search;
    }

    @Test
    public void someoneAlreadyInServicesIsNotAddedAgain() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        AddPersonSearchActivity search = search(home, "Sam");
        // Sam Lee is found by the search; tapping him must bring up the existing-person alert, not
        // the add screen.
        App.tapText(search, "Sam Lee");
        List<String> texts = App.settle(search, 5_000);
        App.print("Sam found", search);
        assertTrue(texts.toString(), texts.contains(search.getString(R.string.add_existing_person_alert_dialog_title)));
    }

    @Test
    public void searchesThenAddsANewPerson() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        AddPersonSearchActivity search = search(home, "Pat Kim");
        App.tap(search, R.id.create_new_person_button);
        // The search screen finishes to hand its result back; returnResult then delivers it to
        // home.
        App.waitFor("the search screen to hand over the new person", 15_000, search::isFinishing);
        App.returnResult(home, search);

        AddPersonActivity add = App.openStartedForResult(home, AddPersonActivity.class).get();
        List<String> texts = App.settle(add, 10_000);
        App.print("Add person", add);
        // "Pat Kim" is split into a first name "Pat" and a last name "Kim" in the add screen.
        assertTrue(texts.toString(), texts.contains("Pat") && texts.contains("Kim"));
        // Tapping "Add Email" shows the email field that is filled in next.
        App.tapText(add, "Add Email");
        ((EditText) add.findViewById(R.id.email_address)).setText("pat@example.org");
        shadowOf(add).clickMenuItem(R.id.save);
        App.waitFor("the person to be saved", 20_000, add::isFinishing);
        App.returnResult(home, add);
        // Searches the server for "Pat Kim" (the third argument is 1); exactly one match must come
        // back, carrying the email that was entered.
        List<SearchPeoplePerson> found = ApiFactory.getInstance().getPeopleApi().searchPeopleByName(home, "Pat Kim", 1);
        assertEquals(1, found.size());
        assertEquals("pat@example.org", found.get(0).getEmailAddress());
        List<String> people = App.settle(home, 10_000);
        App.print("People tab after adding", home);
        assertTrue(people.toString(), people.contains("Pat Kim"));
    }
}
