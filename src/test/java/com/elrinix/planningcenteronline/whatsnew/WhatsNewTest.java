/*
 * Signs in, then asks the 5.7.0 processor whether its page should show and which address it uses.
 * The address must carry the platform, the version and the signed-in person's permission level.
 */
package com.elrinix.planningcenteronline.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The 5.7.0 "What's new" page is addressed for the signed-in person's permission level. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    /**
     * Uses App.runningServerAndScreens, not the fresh variant used elsewhere; this test only reads
     * the signed-in person.
     */
    @Rule
    public final TestRule server = App.runningServerAndScreens();

    @Test
    public void thePageAddressCarriesTheVersionAndTheSignedInPersonsPermissionLevel() throws Exception {
        ActivityController<PlanningCenterOnlineActivity> home = App.openSignedIn();
        WhatsNewProcessor processor = new WhatsNewProcessor_5_7_0();
        // shouldShow must be true for this signed-in home screen before the address is checked.
        assertTrue(processor.shouldShow(home.get()));
        // the seeded person is an Administrator: level 7
        assertEquals("https://whats-new.example?p=android&a=services&v=5.7.0&mp=7", processor.getWhatsNewUrl(home.get()));
    }
}
