/*
 * Checks that a link from a scheduling email, handed over by the browser, opens the right screen
 * or an error dialog. Each test starts signed in on the home screen. follow() asks the package
 * manager which screen takes the link, opens that screen and waits for it to finish or show a
 * dialog. It then returns the screen that was started, which is null when a dialog was shown
 * instead. openHome() opens the home screen with that intent, so any further screen the home
 * screen starts can be checked there.
 */
package com.elrinix.planningcenteronline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.SendBlockoutNotificationsNoneConfirmationActivity;
import com.elrinix.planningcenteronline.plans.PartialAcceptDeclineActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Links from scheduling emails open the matching screen through AppLinkingActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkingTest {

    /**
     * Shared by the package-manager lookups, the string resources the tests expect and the
     * permission grant.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensureRunning();
        // Granted up front so the home screen opened in openSignedIn() is not held back by a
        // notification permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The signup-sheet test taps this screen's household filter before following its links.
        signedIn = App.openSignedIn().get();
    }

    private Activity signedIn;

    /** The browser hands the link to the app; returns the screen the link screen opened, if any. */
    private Intent follow(String link, AppLinkingActivity[] linking) {
        // The browsable category makes the lookup match only screens the manifest declares as
        // reachable from a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Null here means no intent filter in the manifest matches this link.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("the system hands " + link + " to no screen of the app", handler);
        // Makes the intent explicit, so the screen that opens is the one the system chose.
        view.setClassName(app, handler.activityInfo.name);
        App.forgetStartedScreens();
        AppLinkingActivity activity = App.open(AppLinkingActivity.class, view).get();
        // Hands the link screen back through the array, since the method already returns an
        // intent. Tests then read its texts and tap its dialog buttons.
        linking[0] = activity;
        App.waitFor("the link to be handled", 30_000,
                () -> activity.isFinishing() || !App.texts(activity).stream().noneMatch(t -> t.equals("[dialog]")));
        // Returns null when the screen showed a dialog and started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Activity openHome(Intent fromLink) {
        assertNotNull("the link opened no screen", fromLink);
        // Every link that succeeds is routed through the home screen, which then acts on the
        // intent's extras.
        assertEquals(PlanningCenterOnlineActivity.class.getName(), fromLink.getComponent().getClassName());
        App.forgetStartedScreens();
        Activity home = App.open(PlanningCenterOnlineActivity.class, fromLink).get();
        App.settle(home, 5_000);
        return home;
    }

    @Test
    public void aYesLinkAsksToAcceptThatScheduleAndANoLinkOpensTheResponse() {
        AppLinkingActivity[] linking = new AppLinkingActivity[1];
        // Access code s100 exists, so the yes link ends on the home screen asking to accept that
        // single request.
        Activity home = openHome(follow("https://yes.links.example/s100", linking));
        List<String> texts = App.texts(home);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.plan_request_accept_message_single)));

        // The same code with the no link goes further: the home screen itself starts the response
        // screen.
        Activity home2 = openHome(follow("https://no.links.example/s100", linking));
        Intent respond = shadowOf(home2).getNextStartedActivity();
        assertNotNull("the response screen did not open", respond);
        assertEquals(PartialAcceptDeclineActivity.class.getName(), respond.getComponent().getClassName());
    }

    @Test
    public void anUnknownAccessCodeShowsTheLinkErrorAndThenTheHomeScreen() {
        AppLinkingActivity[] linking = new AppLinkingActivity[1];
        // An unknown code starts nothing; the link screen shows the access-code error, and its
        // positive button leads home.
        assertEquals(null, follow("https://yes.links.example/no-such-code", linking));
        assertTrue(App.texts(linking[0]).contains(app.getString(R.string.schedule_with_access_code_error_title)));
        App.tapText(linking[0], app.getString(R.string.standalone_activity_error_positive_label));
        Intent main = shadowOf(linking[0]).getNextStartedActivity();
        assertEquals(PlanningCenterOnlineActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aPlanLinkWithoutAPlanNumberShowsTheLinkErrorAndThenTheHomeScreen() {
        AppLinkingActivity[] linking = new AppLinkingActivity[1];
        // A non-numeric plan id is rejected before anything opens.
        assertEquals(null, follow("https://services.app.example/plans/abc", linking));
        assertTrue(App.texts(linking[0]).contains(app.getString(R.string.schedule_email_link_error_message)));
        App.tapText(linking[0], app.getString(R.string.standalone_activity_error_positive_label));
        Intent main = shadowOf(linking[0]).getNextStartedActivity();
        assertEquals(PlanningCenterOnlineActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aPlanLinkOpensThatPlanOnThePlansTab() {
        AppLinkingActivity[] linking = new AppLinkingActivity[1];
        Intent toPlan = follow("https://services.app.example/plans/100", linking);
        assertNotNull(App.texts(linking[0]).toString(), toPlan);
        // Index 1 is the Plans tab. Plan 100 comes from the link, while service type 20 is not in
        // the link and comes from the server's answer.
        assertEquals(1, toPlan.getIntExtra("navigation_index_to_show", -1));
        Bundle args = toPlan.getBundleExtra("navigation_args_to_show");
        assertEquals(100, args.getInt("plan_id"));
        assertEquals(20, args.getInt("service_type_id"));
    }

    @Test
    public void aNoBlockoutRemindersLinkWorksOnlyForThePersonItWasSentTo() {
        AppLinkingActivity[] linking = new AppLinkingActivity[1];
        // The link is addressed to team member AC3, who is not the signed-in person, so it ends in
        // the error dialog.
        assertEquals(null, follow("https://services.app.example/blockout_notifications/none?scheduler_id=AC2&team_member_id=AC3", linking));
        assertTrue(App.texts(linking[0]).contains(app.getString(R.string.blockout_notifications_none_error_title)));

        Activity home = openHome(follow("https://services.app.example/blockout_notifications/none?scheduler_id=AC2&team_member_id=AC1", linking));
        // The confirmation is started for a result. The link's scheduler_id AC2 is expected to
        // arrive as "2".
        Intent confirm = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SendBlockoutNotificationsNoneConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("2", confirm.getStringExtra("scheduler_id"));
    }

    @Test
    public void aSignupSheetLinkOpensOnlyTheSignedInPersonsOwnSignups() {
        // the household's signups are shown: Youth Night's open signups are Sam's, not the signed-in person's
        App.waitFor("My Schedule", 20_000, () -> App.texts(signedIn).contains("Requests"));
        // The filter is switched to Sam so that Sam's signups for service type 21 are on screen.
        // Even so, the link for 21 must still be refused, because it does not belong to the
        // signed-in person.
        App.tap(signedIn, R.id.household_filter_selection_section);
        App.tapInPopup("Sam Lee");
        App.waitFor("Sam's signups", 15_000, () -> App.texts(signedIn).contains("Show 1 more"));
        AppLinkingActivity[] linking = new AppLinkingActivity[1];
        assertEquals(null, follow("https://services.app.example/service_types/21/signup_sheet", linking));
        assertTrue(App.texts(linking[0]).contains(app.getString(R.string.schedule_email_link_error_message)));

        // Service type 20 belongs to the signed-in person, so the link passes that signup on.
        Intent own = follow("https://services.app.example/service_types/20/signup_sheet", linking);
        assertNotNull(App.texts(linking[0]).toString(), own);
        assertEquals(20, ((AvailableSignup) own.getParcelableExtra(AppLinkingActivity.SCHEDULE_REQUEST_AVAILABLE_SIGNUP)).getServiceTypeId());
    }
}
