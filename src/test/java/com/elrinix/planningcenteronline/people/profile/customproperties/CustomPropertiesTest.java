/*
 * Checks that a tag assigned to a person is kept. The test opens the tags screen for ids 1 and 2
 * with the name "Sam" and asserts "Leader" is absent. It then goes through "Assign" and the
 * "Skills" group to the assignment screen, picks "Leader" and saves. A new tags screen, opened
 * after every screen is closed, must show "Leader", so the tag is read back and not just seen on
 * the screen that saved it.
 */
package com.elrinix.planningcenteronline.people.profile.customproperties;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Setting a person's tags: Sam gets the "Leader" tag of the person tag group "Skills". */
@RunWith(RobolectricTestRunner.class)
public class CustomPropertiesTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void assignsATagToAPerson() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        CustomPropertiesActivity tags = App.open(CustomPropertiesActivity.class, CustomPropertiesActivity.createIntent(home, 1, 2, "Sam")).get();
        List<String> texts = App.settle(tags, 15_000);
        App.print("Sam's tags", tags);
        // The assertion message is the whole text list, so a failure shows what the screen held.
        assertFalse(texts.toString(), texts.contains("Leader"));

        App.tapText(tags, "Assign");
        App.waitFor("the person's tag groups", 15_000, () -> App.texts(tags).contains("Skills"));
        // Clearing the record of started screens before tapping "Skills" means the wait below ends
        // only on the screen this tap starts. An earlier start would end the wait at once.
        App.forgetStartedScreens();
        App.tapText(tags, "Skills");
        App.waitFor("the Skills tag group to open", 15_000, () -> shadowOf(tags).peekNextStartedActivity() != null);
        PersonAssignCustomPropertiesActivity assign = App.openStarted(tags, PersonAssignCustomPropertiesActivity.class).get();
        App.settle(assign, 10_000);
        App.print("Skills", assign);
        App.tapText(assign, "Leader");
        shadowOf(assign).clickMenuItem(R.id.save);
        // The assignment screen finishing is taken as the sign that the save completed, within 20
        // seconds.
        App.waitFor("the tag to be saved", 20_000, assign::isFinishing);
        App.closeAll();

        CustomPropertiesActivity again = App.open(CustomPropertiesActivity.class, CustomPropertiesActivity.createIntent(home, 1, 2, "Sam")).get();
        App.waitFor("Sam's new tag", 20_000, () -> App.texts(again).contains("Leader"));
        App.print("Sam's tags after assigning", again);
    }
}
