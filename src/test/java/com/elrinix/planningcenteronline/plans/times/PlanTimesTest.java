/*
 * Tests PlanTimeActivity, opened through openTime with a PlanTime and an edit flag, as the plan
 * screen opens it. storedTime reads the plan's times back from the server by name. That lets each
 * test check what was saved, deleted or left alone after the screen finishes. deleteAndConfirm
 * clicks delete and confirms the dialog, idling so the dialog and then its action both run. The
 * tests cover: adding a named time and deleting it again; deleting a time that was never saved,
 * which only closes the screen; and moving a stored time one day earlier, which must shift its
 * start and end alike.
 */
package com.elrinix.planningcenteronline.plans.times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Plan times. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a phone tall enough to show the whole list
public class PlanTimesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by storedTime and every test; it reads the stub server that is reset before each
     * test.
     */
    private final PlansApi plansApi = ApiFactory.getInstance().getPlansApi();

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        PlanTestSupport.signInAndOpenPlan();
    }

    /** The intent the plan screen builds for a time (PlanFragment.startPlanTimeActivity). */
    private ActivityController<PlanTimeActivity> openTime(PlanTime time, boolean existing) {
        // in_edit_mode false means a new time; true opens one already on the server.
        Intent intent = new Intent(context, PlanTimeActivity.class)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID)
                .putExtra("plan_time", time)
                .putExtra("in_edit_mode", existing)
                .putExtra("service_times_disabled", false);
        ActivityController<PlanTimeActivity> screen = App.open(PlanTimeActivity.class, intent);
        // Waiting on "Tech" makes sure the screen has loaded its content before a test touches it.
        PlanTestSupport.waitForText(screen.get(), "Tech");
        return screen;
    }

    /**
     * Looks through every group in the map the API returns and gives the first time whose name
     * matches, or null; a time with a null name never matches.
     */
    private PlanTime storedTime(String name) {
        for (List<PlanTime> times : plansApi.fetchPlanTimesByType(context, PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID).values()) {
            for (PlanTime time : times) {
                if (name.equals(time.getName())) {
                    return time;
                }
            }
        }
        return null;
    }

    private static void deleteAndConfirm(ActivityController<PlanTimeActivity> screen) {
        // The delete item opens a confirmation dialog rather than deleting at once.
        shadowOf(screen.get()).clickMenuItem(R.id.delete);
        // Idling lets the dialog appear before it is fetched as the latest one.
        App.idle();
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // A second idle lets the confirmed delete run before the caller checks.
        App.idle();
    }

    @Test
    public void aNamedTimeIsAddedToThePlanAndCanBeDeletedAgain() throws Exception {
        // what the times section builds for "add" (PlanTimesParentFragment): a new service time
        PlanTime time = PlanTime.newPlanTime(PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, 1, null);
        ActivityController<PlanTimeActivity> screen = openTime(time, false);

        // The tap goes to the row containing the name view, which opens an editing dialog that is
        // then read as the latest dialog.
        App.tap((android.view.View) screen.get().findViewById(R.id.plan_time_name).getParent());
        App.idle();
        androidx.appcompat.app.AlertDialog editor = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.plan_time_name)).setText("Second service");
        // Confirming the dialog puts the name on the time; saving then sends it to the server.
        App.tap(editor.getButton(DialogInterface.BUTTON_POSITIVE));
        App.idle();
        shadowOf(screen.get()).clickMenuItem(R.id.save);
        PlanTestSupport.waitForFinish(screen.get());
        PlanTime saved = storedTime("Second service");
        assertNotNull(saved);

        // opened again from the times list, and deleted
        ActivityController<PlanTimeActivity> again = openTime(saved, true);
        deleteAndConfirm(again);
        PlanTestSupport.waitForFinish(again.get());
        assertNull(storedTime("Second service"));
    }

    @Test
    public void deletingATimeThatWasNeverSavedJustClosesTheScreen() throws Exception {
        ActivityController<PlanTimeActivity> unsaved = openTime(
                PlanTime.newPlanTime(PlanTestSupport.SERVICE_TYPE_ID, PlanTestSupport.PLAN_ID, 1, null), false);
        // A time that was never saved: confirming delete finishes the screen without waiting on
        // the server.
        deleteAndConfirm(unsaved);
        assertTrue(unsaved.get().isFinishing());
        // Both seeded times remain, so nothing on the server was deleted.
        assertNotNull(storedTime("Rehearsal"));
        assertNotNull(storedTime("Service"));
    }

    @Test
    public void aTimeMovedToAnotherDayKeepsItsHours() throws Exception {
        PlanTime rehearsal = storedTime("Rehearsal");
        // (read before the screen gets the time: under Robolectric the screen edits the very object it is handed)
        java.time.Instant startsAt = java.time.Instant.parse(rehearsal.getStartsAt());
        java.time.Instant endsAt = java.time.Instant.parse(rehearsal.getEndsAt());
        // Edit mode on, so the save updates the stored Rehearsal.
        ActivityController<PlanTimeActivity> screen = openTime(rehearsal, true);
        App.tap((android.view.View) screen.get().findViewById(R.id.plan_time_date).getParent());
        App.idle();
        // the date picker opens on the time's day; the day before is tapped and confirmed
        int day = startsAt.atZone(java.time.ZoneOffset.UTC).getDayOfMonth();
        App.tapText(screen.get(), String.valueOf(day - 1));
        // OK closes the picker and applies the new date to the time.
        App.tapText(screen.get(), "OK");
        shadowOf(screen.get()).clickMenuItem(R.id.save);
        PlanTestSupport.waitForFinish(screen.get());

        PlanTime moved = storedTime("Rehearsal");
        // Duration.ofDays(1) is exactly 86,400 seconds, so a 10:00–11:00 rehearsal must become
        // 10:00–11:00 the day before: the date moves and the hours stay the same.
        assertEquals(startsAt.minus(java.time.Duration.ofDays(1)), java.time.Instant.parse(moved.getStartsAt()));
        assertEquals(endsAt.minus(java.time.Duration.ofDays(1)), java.time.Instant.parse(moved.getEndsAt()));
    }
}
