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

import java.util.List;

/** G6 edit a person's contact info. */
@RunWith(RobolectricTestRunner.class)
public class EditContactInfoTest {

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
    public void savesANewLastNameTwice() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        for (String lastName : List.of("Lee-Park", "Park")) {
            EditContactInfoActivity edit = openFor(home, 2);
            ((EditText) edit.findViewById(R.id.last_name)).setText(lastName);
            shadowOf(edit).clickMenuItem(R.id.save);
            App.waitFor("the save to finish", 20_000, edit::isFinishing);
            assertEquals(lastName, ApiFactory.getInstance().getPeopleApi().getPerson(home, 2).getLastName());
        }
    }
}
