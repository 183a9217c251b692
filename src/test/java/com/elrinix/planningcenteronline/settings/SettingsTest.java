/*
 * Robolectric tests of the settings screen. Each test starts signed in, with the side menu open
 * and its settings entry tapped, so the home activity has started SettingsActivity for a result.
 * settings() attaches to that started activity and lets it settle, and results travel back through
 * App.returnResult from each child screen to its parent, in order. The tests cover the theme
 * choice, the staging toggle and its scheduled WorkManager job, and the link to the system
 * notification settings. They also cover signing out, either directly or through linking another
 * account, and assertSignedOut checks both paths the same way.
 */
package com.elrinix.planningcenteronline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineAuthorizationActivity;
import com.elrinix.planningcenteronline.people.profile.linkedaccounts.LinkAnotherAccountActivity;
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Settings, reached from the side menu; signing out and linking another account, both
 * chosen in the settings.
 */
// a tall screen shows the whole settings list at once
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controller for the signed-in home activity; each settings screen in these tests is started
     * from it.
     */
    private ActivityController<PlanningCenterOnlineActivity> home;

    @Rule
    public final TestRule server = App.runningServerAndScreens();

    @Before
    public void openSettingsFromTheSideMenu() throws Exception {
        home = App.openSignedIn();
        App.openSideMenu(home.get());
        // Tapping the settings entry only records a started activity; settings() is what creates
        // it.
        App.tapText(home.get(), home.get().getString(R.string.navigation_menu_settings_label));
    }

    private ActivityController<SettingsActivity> settings() {
        // Builds SettingsActivity from the intent that home started for a result, then waits up to
        // 5 s for it to settle before any tap.
        ActivityController<SettingsActivity> settings = App.openStartedForResult(home.get(), SettingsActivity.class);
        App.settle(settings.get(), 5_000);
        return settings;
    }

    /** The sign-out ends on the sign-in screen, and the app opens there from now on. */
    private void assertSignedOut() {
        Context context = RuntimeEnvironment.getApplication();
        // Sign-out must drop the authorization, start the sign-in screen from home and finish
        // home.
        assertFalse(ApiUtils.getInstance().isAuthorized(context));
        App.nextStarted(home.get(), PlanningCenterOnlineAuthorizationActivity.class.getName());
        assertTrue(home.get().isFinishing());
        // A fresh launch from the launcher intent finishes at once, which shows the signed-out
        // state lasts beyond the screens already open.
        assertTrue(App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get().isFinishing());
    }

    @Test
    public void choosingTheDarkThemeSwitchesTheAppToNightMode() {
        ActivityController<SettingsActivity> settings = settings();
        App.print("Settings", settings.get());
        // the staging server is offered only to beta organizations (the seeded one is not)
        assertFalse(App.texts(settings.get()).contains(settings.get().getString(R.string.settings_staging_title)));
        // Theme and Dark are tapped by their shown text; the chosen mode is then checked both in
        // AppCompatDelegate and in the stored setting.
        App.tapText(settings.get(), "Theme");
        App.tapText(settings.get(), "Dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("dark", SettingsUtils.getThemeMode(settings.get()));
    }

    /** A beta organization may use the staging server, which switches itself off an hour after it is turned on. */
    @Test
    public void stagingIsSwitchedOffAnHourAfterItIsTurnedOn() throws Exception {
        // what the sign-in's sync keeps for a beta organization
        PreferenceManager.getDefaultSharedPreferences(home.get()).edit()
                .putBoolean("com.elrinix.pco.organization.current_beta", true).commit();
        // The flag is written with commit, which saves it synchronously before the settings screen
        // is opened.
        ActivityController<SettingsActivity> settings = settings();
        String staging = settings.get().getString(R.string.settings_staging_title);
        App.tapText(settings.get(), staging);
        // Turning staging on asks for confirmation; tapping continue must enable staging and leave
        // the unique DISABLE_STAGING work enqueued.
        App.tapText(settings.get(), settings.get().getString(R.string.settings_toggle_staging_continue));
        assertTrue(SettingsUtils.isStagingEnabled(settings.get()));
        assertEquals(WorkInfo.State.ENQUEUED, disableStagingWork());
        // A second tap on the title turns staging off, and the pending work must then read as
        // cancelled rather than still waiting to run.
        App.tapText(settings.get(), staging);
        assertFalse(SettingsUtils.isStagingEnabled(settings.get()));
        assertEquals(WorkInfo.State.CANCELLED, disableStagingWork());
    }

    /**
     * Blocks on WorkManager's future and returns the first entry's state, or null when none is
     * recorded, so a missing job fails the equality check instead of throwing.
     */
    private WorkInfo.State disableStagingWork() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("com.elrinix.planningcenteronline.settings.DISABLE_STAGING").get();
        return work.isEmpty() ? null : work.get(0).getState();
    }

    @Test
    public void systemNotificationSettingsOpenTheAppsPageOfTheSystemSettings() {
        ActivityController<SettingsActivity> settings = settings();
        // Clears earlier started screens so that the next started activity is the one the tap
        // opens.
        App.forgetStartedScreens();
        App.tapText(settings.get(), settings.get().getString(R.string.settings_open_system_notification_settings_title));
        Intent opened = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        // The package extra sends the system page to this app's own notification settings.
        assertEquals(settings.get().getPackageName(), opened.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void logOutSignsOutAndOpensTheSignInScreen() {
        ShortcutManager shortcuts = home.get().getSystemService(ShortcutManager.class);
        int person = PeopleDataHelperFactory.getInstance().getPeopleDataHelper().getCurrentPersonId(home.get());
        // Waits for the person's plan schedules to be stored and for the shortcuts to exist, so
        // the final emptiness check shows that sign-out removed them rather than that none were
        // ever made.
        App.waitFor("my schedule to be stored", 30_000, () -> !PlanDataHelperFactory.getInstance().getPlans()
                .loadPlanSchedules(person, false, true, true, null, home.get()).isEmpty());
        ShortcutHelper.updateShortcuts(home.get());
        App.waitFor("the launcher shortcuts", 30_000, () -> !shortcuts.getDynamicShortcuts().isEmpty());
        ActivityController<SettingsActivity> settings = settings();
        // Log Out is tapped by its text; returning the settings result to home is what leads to
        // the sign-out checks that follow.
        App.tapText(settings.get(), "Log Out");
        App.returnResult(home.get(), settings.get());
        assertSignedOut();
        // the signed-out app offers no shortcuts into the previous person's plans
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void linkAnotherAccountShowsThePersonAndLogsOutToLink() {
        ActivityController<SettingsActivity> settings = settings();
        App.tapText(settings.get(), "Link Another Account");
        ActivityController<LinkAnotherAccountActivity> link =
                App.openStartedForResult(settings.get(), LinkAnotherAccountActivity.class);
        // settle returns the screen's texts after waiting up to 20 s for the linked person's name
        // and email to load.
        List<String> texts = App.settle(link.get(), 20_000);
        App.print("Link another account", link.get());
        assertTrue(texts.toString(), texts.contains("Dana Reed"));
        assertTrue(texts.toString(), texts.contains("dana@example.org"));

        App.tapText(link.get(), "Log Out and Link");
        // Results go back from link to settings, then from settings to home, matching the order in
        // which each screen was started.
        App.returnResult(settings.get(), link.get());
        App.returnResult(home.get(), settings.get());
        assertSignedOut();
    }
}
