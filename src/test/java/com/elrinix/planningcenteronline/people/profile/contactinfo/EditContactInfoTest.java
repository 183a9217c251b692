/*
 * Edits person 2's contact info through the contact info screen and checks the outcome on the
 * server. One test saves two successive last names, reopening the screen each time so every save
 * starts from the server's current person. The other changes the existing phone number, adds a
 * second one, saves, then reopens the screen and checks the numbers in the format the server gives
 * them.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.PeopleScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Editing a person's contact info. */
@RunWith(RobolectricTestRunner.class)
public class EditContactInfoTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void savesANewLastNameTwice() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        // A second save over the first checks that an edited person can be edited again.
        for (String lastName : List.of("Lee-Park", "Park")) {
            // Reopened on each pass, so the screen holds the person as the server has them after
            // the previous save.
            EditContactInfoActivity edit = PeopleScreens.openContactInfo(home, 2);
            ((EditText) edit.findViewById(R.id.last_name)).setText(lastName);
            shadowOf(edit).clickMenuItem(R.id.save);
            // The screen finishes only once the save is done, and the server is read after that.
            App.waitFor("the save to finish", 20_000, edit::isFinishing);
            assertEquals(lastName, ApiFactory.getInstance().getPeopleApi().getPerson(home, 2).getLastName());
        }
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough to show both numbers
    public void savesAChangedAndANewPhoneNumber() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        EditContactInfoActivity edit = PeopleScreens.openContactInfo(home, 2);
        // Adding a phone adds a row after the existing one, so child 0 is the old number and child
        // 1 the new.
        App.tapText(edit, edit.getString(R.string.person_contact_add_phone));
        RecyclerView phones = edit.findViewById(R.id.phone_numbers_recycler_view);
        ((EditText) phones.getChildAt(0).findViewById(R.id.phone_number)).setText("555-010-0022");
        ((EditText) phones.getChildAt(1).findViewById(R.id.phone_number)).setText("555 010 0033");
        // A RecyclerView lays out only rows that fit, so the tall screen qualifier keeps both rows
        // present as children.
        shadowOf(edit).clickMenuItem(R.id.save);
        App.waitFor("the save to finish", 20_000, edit::isFinishing);
        // reopened, the screen shows both numbers as the server formats them
        List<String> texts = App.texts(PeopleScreens.openContactInfo(home, 2));
        assertTrue(texts.toString(), texts.containsAll(List.of("(555) 010-0022", "(555) 010-0033")));
    }
}
