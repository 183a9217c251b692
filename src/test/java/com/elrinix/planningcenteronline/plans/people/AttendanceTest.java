/*
 * Takes attendance for one of a plan's times in the Teams section and checks both the server
 * record and the icons shown afterwards. The test opens Teams and switches the list to attendance
 * mode through the floating action menu. It picks the service time, ticks one person's box and
 * waits for the server to store the record. It then leaves attendance mode and expects the row to
 * show an icon, on the same screen and on a newly opened one. rowOf finds a row by the text of its
 * name view.
 */
package com.elrinix.planningcenteronline.plans.people;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanActivity;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Taking a plan's team attendance for one of its times. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a phone tall enough to show the first team's rows under the attendance time
public class AttendanceTest {

    /**
     * Application context for intents and API calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the sign-in step and passed to the plan screen.
     */
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    /** The row of the list that shows the person's name. */
    private static View rowOf(View view, String name) {
        // Matches only a name view with exactly this text, then climbs to the ancestor that sits
        // directly in a RecyclerView, which is the list row.
        if (view.getId() == R.id.person_name && view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Searches children depth-first and returns the first match in child order, or null when
        // no row shows the name.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the plan's Teams section. */
    private ActivityController<PlanActivity> openTeams() {
        // The plan screen is given the organization, service type and plan ids in its intent.
        ActivityController<PlanActivity> plan = App.open(PlanActivity.class, new Intent(context, PlanActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID));
        // Waiting for the Teams tab before tapping it, and for the person's name afterwards, keeps
        // the taps off a screen that is still loading.
        PlanTestSupport.waitForText(plan.get(), "Teams");
        App.tapText(plan.get(), "Teams");
        PlanTestSupport.waitForText(plan.get(), "Sam Lee");
        return plan;
    }

    /** Waits until Sam Lee's row shows an attendance icon. */
    private static void waitForAttendanceIcon(ActivityController<PlanActivity> plan) {
        App.waitFor("the attendance icon", 30_000, () -> {
            View row = rowOf(plan.get().getWindow().getDecorView(), "Sam Lee");
            // The row is looked up again on each check, because the list may rebind or replace its
            // rows when it changes mode.
            return row != null && row.findViewById(R.id.attendance_status_1).isShown();
        });
    }

    @Test
    public void attendanceTickedForAServiceTimeIsStored() throws Exception {
        ActivityController<PlanActivity> plan = openTeams();

        // The container tap opens the floating action menu, whose take-attendance button is tapped
        // next.
        App.tap(plan.get(), R.id.fab_container);
        App.tap(plan.get(), R.id.plan_people_floating_action_menu_button_take_attendance);
        // the plan has a service and a rehearsal time: the app asks which one
        PlanTestSupport.waitForText(plan.get(), "Rehearsal");
        App.tapText(plan.get(), "Service");

        App.waitFor("the attendance boxes", 30_000, () -> {
            View row = rowOf(plan.get().getWindow().getDecorView(), "Sam Lee");
            return row != null && row.findViewById(R.id.attendance_checkbox).isShown();
        });
        // The checkbox comes from a new lookup of the row once the wait has shown it.
        android.widget.CheckBox box = rowOf(plan.get().getWindow().getDecorView(), "Sam Lee").findViewById(R.id.attendance_checkbox);
        App.tap(box);
        try {
            // The server must hold a record with plan person 1014 and plan time 1011 for the
            // ticked box.
            App.waitFor("the attendance on the server", 30_000, () -> ApiFactory.getInstance().getPlansApi()
                    .fetchAttendances(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID).stream()
                    .anyMatch(a -> a.getPlanPersonId() == 1014 && a.getPlanTimeId() == 1011));
        } catch (AssertionError e) {
            // When the wait fails, the error is rebuilt with the checkbox state and every stored
            // pair as person/time, for example "1014/1012 ", so a wrong time or a missing record
            // shows in the report.
            StringBuilder stored = new StringBuilder();
            ApiFactory.getInstance().getPlansApi().fetchAttendances(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID)
                    .forEach(a -> stored.append(a.getPlanPersonId()).append('/').append(a.getPlanTimeId()).append(' '));
            throw new AssertionError(e.getMessage() + "; box checked " + box.isChecked() + ", enabled " + box.isEnabled()
                    + "; stored: " + stored);
        }

        // Done: the list leaves attendance mode and shows the attendance, also when the section opens again
        App.tap(plan.get(), R.id.fab_container);
        // Tapping the container again ends attendance mode, and the icon must appear on the same
        // screen first.
        waitForAttendanceIcon(plan);
        plan.pause().stop().destroy();
        // A new plan screen shows the attendance is read back and not only held in the first
        // screen's state.
        waitForAttendanceIcon(openTeams());
    }
}
