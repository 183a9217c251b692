/*
 * Robolectric tests of the launcher shortcuts and of plan shortcut intents. Each intent is fed to
 * ShortcutActivity, which must finish after starting a screen, and launch returns that started
 * intent. setUp signs in on a device that reports telephony. Before signing in, it queues a task
 * on the People executor that waits until the UPDATE_SHORTCUTS unique work has finished. The tests
 * check the next-plan and text-team shortcuts, a plan shortcut within the signed-in organization,
 * and one for another organization that first goes through the linked account's sign-in.
 */
package com.elrinix.planningcenteronline.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.work.WorkManager;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineAuthorizationActivity;
import com.elrinix.planningcenteronline.activities.ShortcutActivity;
import com.elrinix.planningcenteronline.plans.people.sendmessages.PlanPeopleMessageFilterActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The launcher shortcuts to the next plan, and the plan shortcuts the widgets use. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in home activity; launch drains its started queue before each shortcut runs.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensureRunning();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a phone: the launcher offers to text the team
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // a slow first sync: the schedule is stored only after the sign-in's own shortcut rebuild has run
        ExecutorProvider.getInstance().namedExecutor("People").execute(() -> {
            // Keeps this executor task busy for at most 300 × 100 ms = 30 s, stopping early once
            // shortcutsRebuilt sees a finished UPDATE_SHORTCUTS entry.
            for (int i = 0; i < 300 && !shortcutsRebuilt(); i++) {
                SystemClock.sleep(100);
            }
        });
        home = App.openSignedIn().get();
    }

    /**
     * Any error while querying WorkManager counts as not rebuilt, so the polling loop keeps going
     * until its limit.
     */
    private boolean shortcutsRebuilt() {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.elrinix.planningcenteronline.shortcut.UPDATE_SHORTCUTS")
                    .get().stream().anyMatch(work -> work.getState().isFinished());
        } catch (Exception e) {
            return false;
        }
    }

    /** The launcher starts the shortcut's intent; returns the screen the shortcut screen opened. */
    private Intent launch(Intent shortcut) {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // only what the shortcut starts counts
        }
        // The shortcut's intent opens ShortcutActivity directly, as the launcher would; waiting
        // for it to finish makes sure it has started its target before the queue is read.
        ShortcutActivity activity = App.open(ShortcutActivity.class, shortcut).get();
        App.waitFor("the shortcut to open a screen", 30_000, activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theDynamicShortcutsLeadToTheNextPlan() {
        // the sign-in builds them from the stored schedule
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // At least three shortcuts are awaited; the ids are sorted only so that the failure
        // message reads the same each time.
        App.waitFor("the shortcuts", 30_000, () -> shortcuts.getDynamicShortcuts().size() >= 3);
        List<String> ids = shortcuts.getDynamicShortcuts().stream().map(ShortcutInfo::getId).sorted().collect(Collectors.toList());
        assertTrue(ids.toString(), ids.containsAll(List.of("media_player", "next_plan", "text_next_team")));

        ShortcutInfo nextPlan = shortcuts.getDynamicShortcuts().stream().filter(s -> s.getId().equals("next_plan")).findFirst().get();
        Intent opened = launch(nextPlan.getIntent());
        assertNotNull(opened);
        assertEquals(PlanningCenterOnlineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.elrinix.planningcenteronline.intent_action_next_plan_shortcut", opened.getAction());
        // The next plan in the stored schedule is plan 100, passed in the navigation_args_to_show
        // bundle.
        assertEquals(100, opened.getBundleExtra("navigation_args_to_show").getInt("plan_id"));

        // "Text Team" opens the next plan on its message screen
        ShortcutInfo textTeam = shortcuts.getDynamicShortcuts().stream().filter(s -> s.getId().equals("text_next_team")).findFirst().get();
        // The text-team target is opened as home, which must then start the plan people message
        // screen for plan 100 with send_message set.
        Activity plan = App.open(PlanningCenterOnlineActivity.class, launch(textTeam.getIntent())).get();
        Intent message = App.waitForStarted(plan, PlanPeopleMessageFilterActivity.class.getName(), 30_000);
        assertEquals(100, message.getIntExtra("plan_id", -1));
        assertTrue(message.getBooleanExtra("send_message", false));
    }

    @Test
    public void aPlanShortcutOfThisOrganizationOpensThatPlanSection() {
        // The intent names service type 20 and plan 101, and both must reach home's navigation
        // args along with the order-of-service flag.
        Intent opened = launch(ShortcutHelper.createOrderOfServiceIntent(app, 1, 20, 101));
        assertEquals(PlanningCenterOnlineActivity.class.getName(), opened.getComponent().getClassName());
        Bundle args = opened.getBundleExtra("navigation_args_to_show");
        assertEquals(101, args.getInt("plan_id"));
        assertEquals(20, args.getInt("service_type_id"));
        assertTrue(args.getBoolean("show_order_of_service"));
    }

    @Test
    public void aPlanShortcutOfAnotherOrganizationSignsInAsItsLinkedAccountFirst() {
        // the sign-in's sync has stored the person's linked accounts
        App.waitFor("the linked accounts", 30_000, () -> OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper()
                .getLinkedAccounts(app, OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper())
                .stream().anyMatch(a -> a.getOrganizationId() == 2));
        // Organization 2 is the one the stored linked account belongs to, so the shortcut opens
        // sign-in instead of the plan, switching to linked user 9 and carrying plan 300's teams
        // view in the navigation args.
        Intent opened = launch(ShortcutHelper.createPlanTeamsIntent(app, 2, 40, 300));
        assertNotNull(opened);
        assertEquals(PlanningCenterOnlineAuthorizationActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("switching_accounts", false));
        assertEquals(9, opened.getIntExtra("linked_account_user_id", -1));
        Bundle args = opened.getBundleExtra("navigation_args_to_show");
        assertEquals(300, args.getInt("plan_id"));
        assertTrue(args.getBoolean("show_teams"));
    }
}
