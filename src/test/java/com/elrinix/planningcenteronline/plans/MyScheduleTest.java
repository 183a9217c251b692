/*
 * Exercises My Schedule on the home screen. The tests cover showing plans and blockouts, accepting
 * all requests, asking schedule permission for a household member, including a member's schedule,
 * declining a member's request with a reason, and signing a member up on a signup sheet. Each test
 * resets the stub server, signs in through openMySchedule, and checks results on screen and on the
 * server through MyScheduleScreens. Those checks poll with waitFor, since the server changes
 * follow the taps only later. The home field lets close settle that screen before every screen is
 * closed.
 */
package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.plans.signupsheets.SignupSheetsActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** My Schedule (tab 0), accepting and declining requests from it, and its household filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a phone tall enough to show every section
public class MyScheduleTest {

    @Before
    public void resetServer() {
        // Resetting before each test keeps statuses changed by one test, such as accepted,
        // declined or requested, from carrying into the next.
        StubServerProcess.reset();
    }

    /**
     * Set by openMySchedule and left null when a test fails before signing in, which close checks.
     * Each test's local home hides this field but holds the same activity.
     */
    private PlanningCenterOnlineActivity home;

    @After
    public void close() {
        if (home != null) {
            App.settle(home, 10_000); // the work the test started ends before the next test's app starts
        }
        App.closeAll();
    }

    /** Signs in and waits for My Schedule to show the person's requests and household. */
    private PlanningCenterOnlineActivity openMySchedule() throws Exception {
        home = App.openSignedIn().get();
        // Waits until both "Dana" and "Requests" are shown, so the requests and household have
        // loaded.
        App.waitFor("My Schedule", 20_000, () -> App.texts(home).containsAll(List.of("Dana", "Requests")));
        return home;
    }

    @Test
    public void showsPendingAndConfirmedPlansAndBlockouts() throws Exception {
        PlanningCenterOnlineActivity home = openMySchedule();
        List<String> texts = App.settle(home, 20_000);
        App.print("My Schedule", home);
        assertTrue(texts.toString(), texts.contains("Dec 20") && texts.contains("Dec 24"));
        assertTrue(texts.toString(), texts.contains("Vacation"));
    }

    @Test
    public void acceptsAllPendingRequests() throws Exception {
        PlanningCenterOnlineActivity home = openMySchedule();
        App.tap(home, R.id.my_schedule_accept_all_button);
        assertTrue(App.texts(home).contains("Accept all of your pending requests?"));
        PlanScreens.answerDialog(null, DialogInterface.BUTTON_POSITIVE);

        // The status is checked on the server, not on screen, so the test proves the accept was
        // sent: person 1 on plan 100 must reach "C".
        App.waitFor("the request to be accepted on the server", 15_000, () -> "C".equals(MyScheduleScreens.statusOnServer(100, 1)));
        App.print("After accept all", home);
    }

    @Test
    public void requestsPermissionForAHouseholdMember() throws Exception {
        PlanningCenterOnlineActivity home = openMySchedule();
        App.tap(home, R.id.household_filter_selection_section);
        App.tapInPopup("Jo Reed");
        App.print("Request permission?", home);
        PlanScreens.answerDialog(null, DialogInterface.BUTTON_POSITIVE);

        // Settling lets the permission request finish before the filter is opened again to read
        // "Already Requested".
        App.settle(home, 10_000);
        App.tap(home, R.id.household_filter_selection_section);
        App.tapInPopup("Jo Reed");
        App.print("Requested", home);
        assertTrue(App.texts(home).toString(), App.texts(home).contains("Already Requested"));
        // Person 4 is the member the test picked as "Jo Reed"; the server must now give
        // "requested".
        assertEquals("requested", MyScheduleScreens.permissionOnServer(4));
    }

    @Test
    public void showsAHouseholdMembersScheduleWhenIncluded() throws Exception {
        PlanningCenterOnlineActivity home = openMySchedule();
        App.tap(home, R.id.household_filter_selection_section);
        App.tapInPopup("Sam Lee");
        List<String> texts = App.settle(home, 15_000);
        App.print("With Sam", home);
        // With Sam included, an entry must name both people as "Dana, Sam".
        assertTrue(texts.toString(), texts.contains("Dana, Sam"));
    }

    @Test
    public void declinesAHouseholdMembersRequestWithAReason() throws Exception {
        PlanningCenterOnlineActivity home = openMySchedule();
        App.tap(home, R.id.household_filter_selection_section);
        App.tapInPopup("Sam Lee");
        App.settle(home, 15_000);
        View root = home.getWindow().getDecorView();
        App.tapText(home, "Split");
        // Several rows have decline buttons, so the wait looks for the one tagged with Sam's plan
        // person rather than any decline button.
        App.waitFor("Sam's own answer buttons", 5_000, () -> samsDeclineButton(root) != null);
        App.print("Sam's request", home);
        // App.tap returns whether the tap happened, and the assertion fails when it did not.
        assertTrue(App.tap(samsDeclineButton(root)));
        App.idle();
        App.print("Decline?", home);
        // Unlike the accept-all dialog, this answer passes a reason with the positive button.
        PlanScreens.answerDialog("Out of town that weekend", DialogInterface.BUTTON_POSITIVE);

        // Person 2 on plan 101 must reach "D" on the server.
        App.waitFor("the decline on the server", 15_000, () -> "D".equals(MyScheduleScreens.statusOnServer(101, 2)));
    }

    @Test
    public void signsUpAHouseholdMemberForHisOwnOpenSignups() throws Exception {
        PlanningCenterOnlineActivity home = openMySchedule();
        App.tap(home, R.id.household_filter_selection_section);
        App.tapInPopup("Sam Lee");
        // Youth Night is hidden behind "Show 1 more" until that entry is tapped.
        App.waitFor("Sam's signups", 15_000, () -> App.texts(home).contains("Show 1 more"));
        App.tapText(home, "Show 1 more");
        App.tapText(home, "Youth Night");
        ActivityController<SignupSheetsActivity> sheets = App.openStarted(home, SignupSheetsActivity.class);
        PlanTestSupport.waitForText(sheets.get(), "Bass");
        App.print("Sam's sheets", sheets.get());
        // "Signing up Sam" shows the sheets act for Sam, not for the signed-in Dana.
        assertTrue(App.texts(sheets.get()).contains("Signing up Sam"));
        App.tap(sheets.get().findViewById(R.id.selected));
        shadowOf(sheets.get()).clickMenuItem(R.id.sign_up);
        PlanTestSupport.waitForFinish(sheets.get());

        // Sam, not the signed-in Dana, is on the plan, and My Schedule shows his position
        List<PlanPerson> team = ApiFactory.getInstance().getPlansApi().fetchTeamMembers(home, 21, 102);
        // The team is fetched from service type 21, plan 102, and must hold person 2 in the Bass
        // position.
        assertTrue(team.stream().anyMatch(p -> p.getPersonId() == 2 && "Bass".equals(p.getPosition())));
        assertFalse(team.stream().anyMatch(p -> p.getPersonId() == 1));
        // The text must match exactly, double space included, between the position and the team.
        App.waitFor("Sam's position in My Schedule", 15_000, () -> App.texts(home).contains("Bass  Youth Band"));
    }

    /**
     * Searches depth first through visible views only and returns the first decline button whose
     * plan-person tag has person id 2. It returns null when none is shown yet, which the wait
     * above polls on.
     */
    private static View samsDeclineButton(View root) {
        return MyScheduleScreens.shownView(root, R.id.decline_button,
                v -> v.getTag(R.id.MY_SCHEDULE_PLAN_PERSON) instanceof PlanPerson
                        && ((PlanPerson) v.getTag(R.id.MY_SCHEDULE_PLAN_PERSON)).getPersonId() == 2);
    }
}
