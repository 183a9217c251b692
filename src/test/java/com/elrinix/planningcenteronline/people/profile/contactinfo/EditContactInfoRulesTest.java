package com.elrinix.planningcenteronline.people.profile.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** G6 rules: the server refuses a person without a first name; the screen says so and stays. */
@RunWith(RobolectricTestRunner.class)
public class EditContactInfoRulesTest {

    @Before
    public void startServer() {
        StubServerProcess.ensureRunning();
        StubServerProcess.reset();
    }

    @After
    public void closeScreens() {
        App.closeAll();
    }

    private static EditContactInfoActivity openFor(PlanningCenterOnlineActivity home, int personId) {
        Person person = ApiFactory.getInstance().getPeopleApi().getPerson(home, personId);
        EditContactInfoActivity edit = App.open(EditContactInfoActivity.class, EditContactInfoActivity.newIntent(home, 1, person)).get();
        App.settle(edit, 10_000);
        App.print("Edit contact info", edit);
        return edit;
    }

    @Test
    public void anEmptyFirstNameIsNotSaved() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        EditContactInfoActivity edit = openFor(home, 3);
        ((EditText) edit.findViewById(R.id.first_name)).setText("");
        shadowOf(edit).clickMenuItem(R.id.save);
        String couldNotSave = edit.getString(R.string.contact_info_save_failure_message);
        App.waitFor("the save to be refused", 30_000, () -> couldNotSave.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the screen closed as if saved", !edit.isFinishing());
        assertEquals("Ana", ApiFactory.getInstance().getPeopleApi().getPerson(home, 3).getFirstName());
    }
}
