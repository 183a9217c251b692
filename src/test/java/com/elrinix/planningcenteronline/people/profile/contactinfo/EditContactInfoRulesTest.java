/*
 * Checks that clearing a person's first name and saving fails. The screen shows the save failure
 * toast and stays open, and the server still has the old first name.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Editing contact info, its rules: the server refuses a person without a first name; the screen says so and stays. */
@RunWith(RobolectricTestRunner.class)
public class EditContactInfoRulesTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void anEmptyFirstNameIsNotSaved() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        EditContactInfoActivity edit = PeopleScreens.openContactInfo(home, 3);
        ((EditText) edit.findViewById(R.id.first_name)).setText("");
        // Saving goes to the server, whose refusal comes back asynchronously.
        shadowOf(edit).clickMenuItem(R.id.save);
        String couldNotSave = edit.getString(R.string.contact_info_save_failure_message);
        // The failure toast's text is compared with the app's own message resource and polled for.
        App.waitFor("the save to be refused", 30_000, () -> couldNotSave.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the screen closed as if saved", !edit.isFinishing());
        // Reading person 3 back from the server proves nothing was written.
        assertEquals("Ana", ApiFactory.getInstance().getPeopleApi().getPerson(home, 3).getFirstName());
    }
}
