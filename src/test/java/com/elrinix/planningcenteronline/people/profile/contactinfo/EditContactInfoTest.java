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

import java.util.List;

/** Editing a person's contact info. */
@RunWith(RobolectricTestRunner.class)
public class EditContactInfoTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void savesANewLastNameTwice() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        for (String lastName : List.of("Lee-Park", "Park")) {
            EditContactInfoActivity edit = PeopleScreens.openContactInfo(home, 2);
            ((EditText) edit.findViewById(R.id.last_name)).setText(lastName);
            shadowOf(edit).clickMenuItem(R.id.save);
            App.waitFor("the save to finish", 20_000, edit::isFinishing);
            assertEquals(lastName, ApiFactory.getInstance().getPeopleApi().getPerson(home, 2).getLastName());
        }
    }
}
