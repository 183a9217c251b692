package com.elrinix.planningcenteronline.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Browsing people (People tab) and opening a person's profile from the list. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTabTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void listsThePeopleAndOpensAProfile() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        List<String> texts = PeopleScreens.showPeopleTab(home);
        App.print("People tab", home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Sam Lee", "Ana Cruz", "Jo Reed")));

        App.forgetStartedScreens();
        App.tapText(home, "Sam Lee");
        // an administrator sees the profile in place of the list: its header and its tabs
        App.waitFor("Sam's profile", 20_000, () -> App.texts(home).containsAll(List.of("Profile", "Editor", "Schedule", "Blockouts", "Messages")));
        App.print("Sam's profile", home);
        assertFalse(App.texts(home).contains("Ana Cruz"));
    }
}
