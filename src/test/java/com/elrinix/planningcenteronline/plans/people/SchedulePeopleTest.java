/*
 * Robolectric tests that drive SchedulePeopleActivity by tapping the text it shows, then read the
 * result back through the API layer against the stub server. Each test first signs in and opens a
 * plan through PlanTestSupport, which also yields the organization id; that must happen before
 * scheduleIntent is built, because the intent reads the field at call time. One test schedules a
 * person straight onto a position. The other checks that a blocked-out person is sent through
 * SchedulePeopleConflictsActivity and is saved only once that screen's result comes back to the
 * scheduling screen.
 */
package com.elrinix.planningcenteronline.plans.people;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.planningcenteronline.plans.people.schedule.SchedulePeopleActivity;
import com.elrinix.planningcenteronline.plans.people.schedule.SchedulePeopleConflictsActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Scheduling people on a plan; a person with a conflict goes through the conflicts screen. */
@RunWith(RobolectricTestRunner.class)
public class SchedulePeopleTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test from signInAndOpenPlan; until then it is 0, and that is what scheduleIntent
     * would put in the intent.
     */
    private int organizationId;

    @Before
    public void resetServer() {
        // Resetting before every test keeps a person scheduled by one test from making isScheduled
        // pass in another.
        StubServerProcess.reset();
    }

    /** The intent the people section's "schedule" builds (PlanPeopleParentFragment -> PlanFragment). */
    private Intent scheduleIntent(int planId) {
        // Only the plan id varies between tests; every other extra is fixed, and the organization
        // id is taken from the field when this runs.
        return new Intent(context, SchedulePeopleActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", planId)
                .putExtra("category_id", 0)
                .putExtra("category_name", "")
                .putExtra("initiated_from_code", 0)
                .putExtra("is_multi_day", false)
                .putExtra("is_multi_time", false)
                .putExtra("time_id", -1);
    }

    /**
     * Waiting first keeps the tap from firing before the screen has loaded the text from the
     * server.
     */
    private static void tapWhenShown(ActivityController<?> screen, String text) {
        PlanTestSupport.waitForText(screen.get(), text);
        App.tapText(screen.get(), text);
    }

    /**
     * True only when one team member matches both the person id and the exact position; calling
     * equals on the given position also copes with a member whose position is null.
     */
    private boolean isScheduled(int planId, int personId, String position) {
        return ApiFactory.getInstance().getPlansApi().fetchTeamMembers(context, PlanTestSupport.SERVICE_TYPE_ID, planId)
                .stream().anyMatch(p -> p.getPersonId() == personId && position.equals(p.getPosition()));
    }

    @Test
    public void aPersonIsScheduledOnATeamPosition() throws Exception {
        organizationId = PlanTestSupport.signInAndOpenPlan();
        ActivityController<SchedulePeopleActivity> screen = App.open(SchedulePeopleActivity.class, scheduleIntent(PlanTestSupport.PLAN_ID));
        // The person, then the team, then the position, in that order; each tap waits for the next
        // list to show.
        tapWhenShown(screen, "Sam Lee");
        tapWhenShown(screen, "Band");
        tapWhenShown(screen, "Guitar");
        // With no conflict, picking the position ends the screen, so the server is checked only
        // after it finishes.
        PlanTestSupport.waitForFinish(screen.get());
        assertTrue(isScheduled(PlanTestSupport.PLAN_ID, 2, "Guitar"));
        // Sam's schedule has the position, as his household's My Schedule reads it
        assertTrue(ApiFactory.getInstance().getPeopleApi().getPlans(context, 1, 2).stream().anyMatch(plan -> plan.getId() == PlanTestSupport.PLAN_ID
                && plan.getPlanPeople().stream().anyMatch(p -> "Guitar".equals(p.getPosition()))));
    }

    @Test
    public void aBlockedOutPersonIsScheduledOnlyAfterTheConflictIsAccepted() throws Exception {
        // Ana Cruz is out of town on Advent Sunday's date
        organizationId = PlanTestSupport.signInAndOpenPlan(100);
        // Plan 100 is the plan that signInAndOpenPlan(100) opened, so the intent has to name it
        // too.
        ActivityController<SchedulePeopleActivity> screen = App.open(SchedulePeopleActivity.class, scheduleIntent(100));
        tapWhenShown(screen, "Ana Cruz");
        tapWhenShown(screen, "Tech");
        tapWhenShown(screen, "Slides");
        // Instead of finishing, the screen starts the conflicts activity for a result; this polls
        // for up to 30 seconds until that pending intent exists.
        App.waitFor("the conflicts screen", 30_000, () -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        // Turns that pending intent into a running conflicts screen whose result can later be
        // handed back.
        ActivityController<SchedulePeopleConflictsActivity> conflicts =
                App.openStartedForResult(screen.get(), SchedulePeopleConflictsActivity.class);
        PlanTestSupport.waitForText(conflicts.get(), "Out of town");
        // Checked while the conflicts screen is up, so it shows the person is held back until the
        // conflict is accepted.
        assertTrue("not scheduled before the conflict is accepted", !isScheduled(100, 3, "Slides"));

        // Accepting happens through the conflicts screen's schedule menu item; returnResult then
        // passes its result to the scheduling screen, which saves and finishes.
        shadowOf(conflicts.get()).clickMenuItem(R.id.schedule);
        App.returnResult(screen.get(), conflicts.get());
        PlanTestSupport.waitForFinish(screen.get());
        assertTrue(isScheduled(100, 3, "Slides"));
    }
}
