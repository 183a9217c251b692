/*
 * Sends messages to a plan's people from the recipient filter screen through the compose screen.
 * The email test checks the prepared subject, the alert for a missing subject, the body read from
 * the WebView editor, and that a successful send closes both screens. The text test turns on
 * telephony and checks the empty-message alert. It confirms sending one prepared notification,
 * then expects an SMS intent carrying the recipient's mobile number and the message. Both tests
 * wait until the filter screen's compose button is enabled and nothing shows as busy.
 */
package com.elrinix.planningcenteronline.plans.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.plans.PlanTestSupport;
import com.elrinix.planningcenteronline.plans.people.sendmessages.ComposePlanPeopleMessageActivity;
import com.elrinix.planningcenteronline.plans.people.sendmessages.PlanPeopleMessageFilterActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Messaging the people of a plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a phone tall enough to show the whole filter list
public class MessagePlanPeopleTest {

    /**
     * Application context for intents, strings and the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the sign-in step and put into the filter intent.
     */
    private int organizationId;

    @Before
    public void signIn() throws Exception {
        StubServerProcess.reset();
        organizationId = PlanTestSupport.signInAndOpenPlan();
    }

    /** The intent the teams section's "message" builds (PlanPeopleParentFragment -> PlanFragment). */
    private Intent filterIntent() {
        // Each test opens a new instance of this intent; the text test changes only the telephony
        // feature, not the intent.
        return new Intent(context, PlanPeopleMessageFilterActivity.class)
                .putExtra("organization_id", organizationId)
                .putExtra("service_type_id", PlanTestSupport.SERVICE_TYPE_ID)
                .putExtra("plan_id", PlanTestSupport.PLAN_ID)
                .putExtra("category_ids", "")
                .putExtra("included_time_ids", new ArrayList<Integer>())
                .putExtra("my_teams", false)
                .putExtra("send_message", false);
    }

    @Test
    public void anEmailToThePlansPeopleIsSent() throws Exception {
        ActivityController<PlanPeopleMessageFilterActivity> filter = App.open(PlanPeopleMessageFilterActivity.class, filterIntent());
        // The enabled button alone is not enough: no text reading "[busy]" may remain either.
        App.waitFor("the recipients", 30_000, () -> filter.get().findViewById(R.id.plan_people_message_filter_compose_button).isEnabled()
                && !App.texts(filter.get()).contains("[busy]"));
        App.tap(filter.get(), R.id.plan_people_message_filter_compose_button);
        // Opened for result, so the compose screen's outcome can be handed back to the filter
        // screen at the end.
        ActivityController<ComposePlanPeopleMessageActivity> compose =
                App.openStartedForResult(filter.get(), ComposePlanPeopleMessageActivity.class);

        // the subject comes prepared ("<plan date> Request"); without one the app asks for it
        EditText subject = compose.get().findViewById(R.id.message_subject);
        // The prepared subject is the plan's date followed by "Request".
        assertEquals("December 24, 2026 Request", subject.getText().toString());
        // Clearing the subject makes the first send raise the invalid-email alert and leaves the
        // screen open.
        subject.setText("");
        shadowOf(compose.get()).clickMenuItem(R.id.send);
        App.idle();
        assertTrue(App.texts(compose.get()).toString(),
                App.texts(compose.get()).contains(context.getString(R.string.email_plan_people_invalid_email_title)));
        assertFalse(compose.get().isFinishing());
        App.tapText(compose.get(), "OK");

        subject.setText("Rehearsal moved");
        shadowOf(compose.get()).clickMenuItem(R.id.send);
        App.idle();
        // the message body is the WebView editor's HTML, read by JavaScript
        WebView body = compose.get().findViewById(R.id.message_body);
        // Robolectric runs no JavaScript, so the test answers the last evaluated callback itself.
        // The value is JSON-encoded as evaluateJavascript reports strings, hence the quotes around
        // the HTML.
        shadowOf(body).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<div>Rehearsal is at 5pm.</div>\"");
        PlanTestSupport.waitForFinish(compose.get());
        // RESULT_OK marks a completed send, and handing it back to the filter screen must close
        // that screen too.
        assertEquals(Activity.RESULT_OK, shadowOf(compose.get()).getResultCode());

        App.returnResult(filter.get(), compose.get());
        assertTrue("the filter screen closes after sending", filter.get().isFinishing());
    }

    @Test
    public void aTextToThePlansPeopleOpensTheMessagingAppWithTheirMobileNumbers() throws Exception {
        // a phone: the compose screen offers a Text tab
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ActivityController<PlanPeopleMessageFilterActivity> filter = App.open(PlanPeopleMessageFilterActivity.class, filterIntent());
        App.waitFor("the recipients", 30_000, () -> filter.get().findViewById(R.id.plan_people_message_filter_compose_button).isEnabled()
                && !App.texts(filter.get()).contains("[busy]"));
        App.tap(filter.get(), R.id.plan_people_message_filter_compose_button);
        ActivityController<ComposePlanPeopleMessageActivity> compose =
                App.openStartedForResult(filter.get(), ComposePlanPeopleMessageActivity.class);
        App.tapText(compose.get(), context.getString(R.string.compose_message_text_tab_title));
        // sending waits for the plan's people and the signed-in person (the send item is enabled then)
        App.waitFor("the send item", 30_000, () -> sendEnabled(compose.get().getWindow().getDecorView()));

        // no message yet: the app asks for one and sends nothing
        shadowOf(compose.get()).clickMenuItem(R.id.send);
        App.idle();
        assertTrue(App.texts(compose.get()).toString(),
                App.texts(compose.get()).contains(context.getString(R.string.message_text_no_message_content_alert_title)));
        App.tapText(compose.get(), "OK");

        // Dana's notification is prepared (seed): the app sends it first, then hands the text to the messaging app
        ((TextView) compose.get().findViewById(R.id.message_content)).setText("Rehearsal is at 5pm.");
        // Clearing started screens here keeps earlier starts out of the search for the messaging
        // intent below.
        App.forgetStartedScreens();
        shadowOf(compose.get()).clickMenuItem(R.id.send);
        PlanTestSupport.waitForText(compose.get(), "Send 1 prepared notification?");
        // Confirms the prepared-notification dialog; the text is handed to the messaging app only
        // after that.
        App.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // keep the found intent across polls.
        Intent[] sms = new Intent[1];
        App.waitFor("the messaging app", 30_000, () -> {
            // Takes started activities in order, dropping any that is not ACTION_SENDTO, and stops
            // at the first that is; a later poll continues from where this one stopped.
            for (Intent next; sms[0] == null && (next = shadowOf(compose.get()).getNextStartedActivity()) != null; ) {
                sms[0] = Intent.ACTION_SENDTO.equals(next.getAction()) ? next : null;
            }
            return sms[0] != null;
        });
        // The smsto URI carries the recipient's number, and the body must start with the typed
        // message but may have more after it.
        assertEquals("smsto:5550101", sms[0].getDataString());
        assertTrue(sms[0].getStringExtra("sms_body"), sms[0].getStringExtra("sms_body").startsWith("Rehearsal is at 5pm."));
    }

    private static boolean sendEnabled(View view) {
        // A Toolbar ends the search on its branch: its send item decides and its children are not
        // visited. Other views are searched depth-first, giving true as soon as any Toolbar has an
        // enabled send item and false when none does.
        if (view instanceof Toolbar) {
            MenuItem send = ((Toolbar) view).getMenu().findItem(R.id.send);
            return send != null && send.isEnabled();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (sendEnabled(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
