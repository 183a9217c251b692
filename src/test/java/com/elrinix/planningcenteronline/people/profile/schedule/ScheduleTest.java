/*
 * Drives the schedule screen for organization 1 and person 1 in two tests. In the first, tapping
 * the "Dec 24" entry must finish the screen with result code 2 and plan id 101. In the second, the
 * subscribe button must offer "Open", which starts a view intent carrying the webcal link, and
 * "Copy Link", which puts the same link on the clipboard. Both tests sign in first and open the
 * screen through openSchedule.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A person's schedule, jumping to a plan; subscribing to it in a calendar. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public final TestRule server = App.runningServerAndScreens();

    /**
     * Builds the screen's intent by hand with organization and person ids both 1, then waits up to
     * 15 seconds so each test starts with the schedule settled.
     */
    private static ActivityController<ScheduleActivity> openSchedule() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("organization_id", 1).putExtra("person_id", 1);
        ActivityController<ScheduleActivity> schedule = App.open(ScheduleActivity.class, intent);
        App.settle(schedule.get(), 15_000);
        return schedule;
    }

    @Test
    public void picksAPlanFromThePersonsSchedule() throws Exception {
        App.openSignedIn();
        ActivityController<ScheduleActivity> schedule = openSchedule();
        List<String> texts = App.texts(schedule.get());
        App.print("Schedule", schedule.get());
        assertTrue(texts.toString(), texts.contains("Dec 20") && texts.contains("Dec 24"));
        App.tapText(schedule.get(), "Dec 24");

        // The pick is checked only through the finishing flag and the result the screen set; no
        // plan screen is opened here.
        assertTrue(schedule.get().isFinishing());
        assertEquals(2, shadowOf(schedule.get()).getResultCode());
        assertEquals(101, shadowOf(schedule.get()).getResultIntent().getIntExtra("plan_id", -1));
    }

    @Test
    public void subscribesToTheScheduleInACalendar() throws Exception {
        App.openSignedIn();
        ActivityController<ScheduleActivity> schedule = openSchedule();
        App.tap(schedule.get(), R.id.subscribe_to_calendar_button);
        App.print("Subscribe", schedule.get());
        App.tapText(schedule.get(), "Open");
        Intent calendar = shadowOf(schedule.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, calendar.getAction());
        // The data string is checked for the link in percent-encoded form, with the colon and
        // slashes escaped, so the webcal address travels inside the intent's URI and is not its
        // data as it stands.
        assertTrue(calendar.getDataString(), calendar.getDataString().contains("webcal%3A%2F%2Fcalendar.example%2Fical%2Fpnb%2Fical1"));

        // The subscribe button is tapped a second time to show the choices again before picking
        // Copy Link.
        App.tap(schedule.get(), R.id.subscribe_to_calendar_button);
        App.tapText(schedule.get(), "Copy Link");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Unlike the Open intent, the clipboard holds the plain, unencoded link.
        assertEquals("webcal://calendar.example/ical/pnb/ical1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
