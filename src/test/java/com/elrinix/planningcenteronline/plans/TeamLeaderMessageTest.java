/*
 * Checks the screen that composes a message to a person's team leaders. Without a subject, sending
 * shows a dialog and the screen stays open. With a subject and body, sending asks for
 * confirmation, then finishes with RESULT_OK and shows the single-recipient success toast. Before
 * each test the server data is reset and the seeded person signs in through PlanTestSupport.
 */
package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messaging the team leaders of a person (My Schedule's "message team leaders"). */
@RunWith(RobolectricTestRunner.class)
public class TeamLeaderMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // The reset comes before sign-in, so the test starts from the server's seeded data.
        StubServerProcess.reset();
        PlanTestSupport.signInAndOpenPlan();
    }

    @Test
    public void anEmailGoesToTheAssignedTeamLeaderOnceSubjectAndBodyAreFilled() throws Exception {
        // Sam Lee (household member 2) writes to his team leader, Dana
        ActivityController<ComposeTeamLeaderMessageActivity> screen =
                App.open(ComposeTeamLeaderMessageActivity.class, ComposeTeamLeaderMessageActivity.createIntent(context, 2));
        // Waiting for the leader's name makes sure the recipients have loaded before any send is
        // tried.
        PlanTestSupport.waitForText(screen.get(), "Dana");

        // no subject yet: the app asks for it and sends nothing
        ((EditText) screen.get().findViewById(R.id.message_body)).setText("I can play guitar on Sunday.");
        shadowOf(screen.get()).clickMenuItem(R.id.send);
        // With only a body filled in, send shows a dialog titled email_people_invalid_email_title
        // and the screen keeps running; OK dismisses it.
        PlanTestSupport.waitForText(screen.get(), context.getString(R.string.email_people_invalid_email_title));
        assertFalse(screen.get().isFinishing());
        App.tapText(screen.get(), "OK");

        ((EditText) screen.get().findViewById(R.id.message_subject)).setText("Sunday");
        shadowOf(screen.get()).clickMenuItem(R.id.send);
        // Idle lets the confirmation dialog appear, so getLatestDialog returns it rather than the
        // earlier subject dialog.
        App.idle();
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        PlanTestSupport.waitForFinish(screen.get());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // The toast uses the single-recipient success string, matching the one leader, Dana.
        assertEquals(context.getString(R.string.people_email_send_success_message_single), ShadowToast.getTextOfLatestToast());
    }
}
