/*
 * Checks switching to a linked account. From a signed-in home screen the test opens the
 * linked-accounts list, taps "Hillside Church", and follows the authorization screen that tap
 * starts until it starts a home screen. That home screen is then opened from the captured intent.
 * The test asserts the current person id is 9 and the tabs are only My Schedule, Plans and Songs.
 * Finally it reopens the accounts list and checks that only the Hillside Church row shows its
 * active indicator.
 */
package com.elrinix.planningcenteronline.people.profile.linkedaccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineAuthorizationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Switching to a linked account (another organization) signs in as that account, with the tabs its person may use. */
@RunWith(RobolectricTestRunner.class)
public class LinkedAccountsTest {

    @Rule
    public final TestRule server = App.runningServerAndScreens();

    @Test
    public void choosingTheLinkedAccountSignsInAsItAndShowsItsHomeScreen() throws Exception {
        ActivityController<PlanningCenterOnlineActivity> home = App.openSignedIn();

        // the profile's "switch accounts" opens this screen
        ActivityController<LinkedAccountsActivity> accounts =
                App.open(LinkedAccountsActivity.class, LinkedAccountsActivity.createIntent(home.get()));
        List<String> texts = App.settle(accounts.get(), 20_000);
        App.print("Linked accounts", accounts.get());
        assertTrue(texts.toString(), texts.contains("Hillside Church"));

        // Clears earlier started screens so openStarted picks up the screen this tap starts and no
        // other.
        App.forgetStartedScreens();
        App.tapText(accounts.get(), "Hillside Church");
        ActivityController<PlanningCenterOnlineAuthorizationActivity> switching =
                App.openStarted(accounts.get(), PlanningCenterOnlineAuthorizationActivity.class);
        // Waits up to 60 seconds for the authorization screen to start the home activity and keeps
        // that exact intent. Opening it on the next line, rather than building a new one, gives
        // the linked home screen whatever that intent carries.
        Intent homeIntent = App.waitForStarted(switching.get(), PlanningCenterOnlineActivity.class.getName(), 60_000);

        ActivityController<PlanningCenterOnlineActivity> linkedHome = App.open(PlanningCenterOnlineActivity.class, homeIntent);
        List<String> linked = App.settle(linkedHome.get(), 30_000);
        App.print("Home screen of the linked account", linkedHome.get());
        // The person id comes from the people data helper, not from the screen's text, so the
        // check covers the signed-in state after the switch.
        assertEquals(9, PeopleDataHelperFactory.getInstance().getPeopleDataHelper().getCurrentPersonId(linkedHome.get()));
        // that account's person may not see the Media and People tabs
        assertTrue(linked.toString(), linked.contains("[tabs] My Schedule* | Plans | Songs |"));

        // its organization is now the active account
        ActivityController<LinkedAccountsActivity> after =
                App.open(LinkedAccountsActivity.class, LinkedAccountsActivity.createIntent(linkedHome.get()));
        App.settle(after.get(), 20_000);
        App.print("Linked accounts after switching", after.get());
        RecyclerView rows = App.findView(after.get().getWindow().getDecorView(), RecyclerView.class);
        List<String> active = new ArrayList<>();
        // getChildCount counts only the rows the RecyclerView has laid out, so only those rows are
        // checked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            // isShown is true only when the indicator and every ancestor are visible, so rows with
            // a hidden indicator add nothing.
            if (rows.getChildAt(i).findViewById(R.id.account_active_indicator).isShown()) {
                active.addAll(App.texts(rows.getChildAt(i)));
            }
        }
        // Comparing with a one-element list checks both that Hillside Church is active and that no
        // other row is.
        assertEquals(List.of("Hillside Church"), active);
    }
}
