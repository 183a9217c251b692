/*
 * Drives the signed-in home screen through its side drawer and checks what the drawer shows and
 * where its entries lead. One test reads the drawer's texts for the person and two plan dates,
 * then finds plan 100 in the schedule list and clicks its row to reach the plan. The other
 * registers a browser with the shadow package manager, taps Help and inspects the outgoing view
 * intent. Both tests follow the same order through App helpers: open signed in, open the side
 * menu, then settle or wait before asserting.
 */
package com.elrinix.planningcenteronline.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The side menu and help: reached from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Both tests run inside the rule App supplies, and they rely on it for the person and plans
     * they check.
     */
    @Rule
    public final TestRule server = App.runningServerAndScreens();

    @Test
    public void showsThePersonAndTheirUpcomingPlansAndOpensAPlan() throws Exception {
        ActivityController<PlanningCenterOnlineActivity> home = App.openSignedIn();
        App.openSideMenu(home.get());
        // settle returns the screen's texts, waiting up to 30 seconds. The list's toString is each
        // assertion's message, so a failing run shows what was on screen.
        List<String> texts = App.settle(home.get(), 30_000);
        App.print("Side menu", home.get());

        assertTrue(texts.toString(), texts.contains("Dana Reed"));
        assertTrue(texts.toString(), texts.contains("Dec 20"));
        assertTrue(texts.toString(), texts.contains("Dec 24"));

        // The adapter can hold items that are not Plan, so each item is type-checked before its id
        // is compared. The loop keeps the last matching position, and row stays -1 when nothing
        // matches, which the assertion turns into a readable failure.
        ListView plans = home.get().findViewById(R.id.my_schedule_list);
        int row = -1;
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            if (plans.getAdapter().getItem(i) instanceof com.elrinix.pco.models.plans.Plan
                    && ((com.elrinix.pco.models.plans.Plan) plans.getAdapter().getItem(i)).getId() == 100) {
                row = i;
            }
        }
        assertTrue("plan 100 is not in the side menu", row >= 0);
        // The click passes the row's view, its position and its adapter id, as a real tap would.
        // getChildAt counts drawn children, so the row's index is used as a child index here.
        plans.performItemClick(plans.getChildAt(row), row, plans.getAdapter().getItemId(row));
        texts = App.settle(home.get(), 30_000);
        App.print("Plan opened from the side menu", home.get());
        // "Advent Sunday" is expected on the screen that plan 100 opens.
        assertTrue(texts.toString(), texts.contains("Advent Sunday"));
    }

    @Test
    public void helpOpensTheHelpCenterWithThePersonsSupportIdentifier() throws Exception {
        // a browser is installed
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        // The shadow package manager starts with no activities. The filter below makes this
        // browser match ACTION_VIEW with the DEFAULT category and the https scheme, so the help
        // link has an activity to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        ActivityController<PlanningCenterOnlineActivity> home = App.openSignedIn();
        App.openSideMenu(home.get());
        App.tapText(home.get(), home.get().getString(R.string.navigation_menu_help_label));

        // A one-element array lets the lambda record the intent, because locals captured by a
        // lambda must be effectively final.
        Intent[] opened = new Intent[1];
        App.waitFor("the help center to open", 20_000, () -> {
            // Each poll drains every started intent and keeps the last ACTION_VIEW one; other
            // started activities are dropped.
            for (Intent i; (i = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    opened[0] = i;
                }
            }
            return opened[0] != null;
        });
        Intent help = opened[0];
        Uri page = help.getData();
        // getQueryParameter returns null when the parameter is absent, so assertNotNull catches a
        // missing jwt before isEmpty is called on it.
        assertTrue(page.toString(), page.toString().startsWith(home.get().getString(R.string.help_center_url)));
        assertNotNull(page.toString(), page.getQueryParameter("jwt"));
        assertFalse(page.getQueryParameter("jwt").isEmpty());
    }
}
