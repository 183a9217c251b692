/*
 * Covers blockout dates for the signed-in person, whose id is 1. Adding goes through the home
 * screen's Add Blockout button and, over a scheduled date, a conflicts screen in the same editor.
 * Deleting opens a blockout from the person's blockout list and confirms the delete. A household
 * blockout is refused with no member selected and saved once one is chosen. Stopping reminder
 * emails runs a confirmation screen to a RESULT_OK finish. Outcomes are checked on the server
 * through the people API, mostly via reasonsOnServer.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.plans.PlanScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Blockout dates (add from My Schedule, for the household, delete from the list) and stopping blockout reminder emails. */
@RunWith(RobolectricTestRunner.class)
public class BlockoutDatesTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    /**
     * Reads person 1's blockout conflicts from the server on each call and returns their reasons
     * in the server's order; assertions that also print it make two requests.
     */
    static List<String> reasonsOnServer() {
        List<String> out = new ArrayList<>();
        for (AvailabilityConflict c : ApiFactory.getInstance().getPeopleApi().getBlockoutConflicts(RuntimeEnvironment.getApplication(), 1)) {
            out.add(c.getReason());
        }
        return out;
    }

    @Test
    public void addsABlockoutFromMySchedule() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        // The home screen offers Add Blockout directly, without going through the profile.
        App.tapText(home, "Add Blockout");
        // openStarted builds the editor from the intent the tap just started.
        ActivityController<BlockoutDateActivity> editor = App.openStarted(home, BlockoutDateActivity.class);
        App.settle(editor.get(), 10_000);
        App.print("New blockout", editor.get());
        ((EditText) editor.get().findViewById(R.id.reason)).setText("Conference");
        // over Christmas Eve, when Dana is confirmed to sing
        App.tap(editor.get(), R.id.start_date_container);
        // Taps day 24 in the picker the date container opens; the day matches a date the person is
        // scheduled to sing.
        App.tapText(editor.get(), "24");
        App.tapText(editor.get(), "OK");
        shadowOf(editor.get()).clickMenuItem(R.id.save);

        // Saving over a scheduled date switches the same editor to a conflicts list, which shows
        // the conflicting date.
        App.waitFor("the conflicts screen", 20_000, () -> App.texts(editor.get()).contains("Dec 24"));
        App.print("Conflicts", editor.get());
        // Done accepts the conflict and goes on with the save.
        shadowOf(editor.get()).clickMenuItem(R.id.done);
        // The editor finishes once the server has accepted the blockout.
        App.waitFor("the blockout to be saved", 20_000, () -> editor.get().isFinishing());
        assertTrue(reasonsOnServer().toString(), reasonsOnServer().contains("Conference"));
        // it opens again on the day it was given
        ActivityController<BlockoutDateActivity> saved = openFromTheList("Conference");
        App.print("Saved blockout", saved.get());
        // Reopening it shows the chosen start day with weekday and year, which proves the date
        // went to the server and not just the screen.
        assertTrue(App.texts(saved.get()).toString(), App.texts(saved.get()).contains("Thu Dec 24, 2026"));
    }

    /** Opens a blockout from the person's blockout list (as an app link opens the list). */
    private static ActivityController<BlockoutDateActivity> openFromTheList(String reason) {
        App.forgetStartedScreens();
        // The list screen is opened straight from its intent with person and ids 1, 1.
        ActivityController<BlockoutDatesActivity> list = App.open(BlockoutDatesActivity.class,
                BlockoutDatesActivity.createIntent(RuntimeEnvironment.getApplication(), 1, 1));
        // The list loads from the server, so the reason is polled for.
        App.waitFor("the blockout dates", 15_000, () -> App.texts(list.get()).contains(reason));
        App.print("Blockout dates", list.get());
        App.tapText(list.get(), reason);
        ActivityController<BlockoutDateActivity> editor = App.openStarted(list.get(), BlockoutDateActivity.class);
        App.settle(editor.get(), 10_000);
        return editor;
    }

    /** Opens the Vacation blockout from the list and asks to delete it. */
    private static ActivityController<BlockoutDateActivity> deleteVacation() {
        ActivityController<BlockoutDateActivity> editor = openFromTheList("Vacation");
        shadowOf(editor.get()).clickMenuItem(R.id.delete);
        App.idle();
        App.print("Delete?", editor.get());
        // Accepts the delete confirmation through the plan screens' dialog helper.
        PlanScreens.answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        return editor;
    }

    @Test
    public void deletesABlockoutFromTheList() throws Exception {
        // The controller returned by openSignedIn is not needed; the sign-in is.
        App.openSignedIn();
        ActivityController<BlockoutDateActivity> editor = deleteVacation();
        App.waitFor("the blockout to be deleted", 20_000, () -> editor.get().isFinishing());
        // The deleted reason no longer appears among person 1's blockouts on the server.
        assertTrue(reasonsOnServer().toString(), !reasonsOnServer().contains("Vacation"));
    }

    @Test
    public void stopsBlockoutReminderEmails() throws Exception {
        App.openSignedIn();
        // The scheduler id is passed as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendBlockoutNotificationsNoneConfirmationActivity.class)
                .putExtra("scheduler_id", "2");
        ActivityController<SendBlockoutNotificationsNoneConfirmationActivity> confirm =
                App.open(SendBlockoutNotificationsNoneConfirmationActivity.class, intent);
        App.print("Stop reminders?", confirm.get());
        App.tapText(confirm.get(), "Stop Reminders");
        App.waitFor("the request to be sent", 15_000, () -> confirm.get().isFinishing());
        // RESULT_OK on a finished screen shows the request was sent and accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm.get()).getResultCode());
    }

    @Test
    public void addsAHouseholdBlockoutButNeverForNoOne() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        App.tapText(home, "Add Blockout");
        ActivityController<BlockoutDateActivity> editor = App.openStarted(home, BlockoutDateActivity.class);
        App.settle(editor.get(), 10_000);
        // Tapping the signed-in person's own name leaves no member selected, and the screen
        // answers with a dialog.
        App.tapText(editor.get(), "Dana");
        App.print("Nobody selected", editor.get());
        assertTrue(App.texts(editor.get()).contains("Please select at least one household member."));
        // The warning dialog is dismissed so the next taps reach the editor.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        App.idle();

        // Selects person 2 so the blockout has a member.
        App.tapText(editor.get(), "Sam");
        ((EditText) editor.get().findViewById(R.id.reason)).setText("Family trip");
        shadowOf(editor.get()).clickMenuItem(R.id.save);
        App.waitFor("the blockout to be saved", 20_000, () -> editor.get().isFinishing());
        List<String> sams = new ArrayList<>();
        // Reads person 2's conflicts as seen by person 1; the household blockout has to appear
        // there as well as in person 1's own list.
        for (AvailabilityConflict c : ApiFactory.getInstance().getPeopleApi().getConflicts(RuntimeEnvironment.getApplication(), 1, 2)) {
            sams.add(c.getReason());
        }
        assertTrue(sams.toString(), sams.contains("Family trip"));
        assertTrue(reasonsOnServer().toString(), reasonsOnServer().contains("Family trip"));
    }
}
