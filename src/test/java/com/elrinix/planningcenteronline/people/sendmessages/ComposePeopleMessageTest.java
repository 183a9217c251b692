/*
 * Texts and emails the people listed on the People tab, and checks that an email without a subject
 * is stopped. openComposer signs in, shows the People tab, taps the send-message section and opens
 * the composer that tap started. The text path marks the device as having telephony, fills the
 * message, confirms and inspects the SMS intent. The email path fills the subject, sends, answers
 * the script call on the body's WebView, and waits for the composer to finish with a toast naming
 * 3 people.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.PeopleScreens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Texting or emailing the listed people from the People tab. */
@RunWith(RobolectricTestRunner.class)
public class ComposePeopleMessageTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    /**
     * openSignedIn throws a checked exception and this helper declares none, so a failure is
     * rethrown as an AssertionError that keeps the cause and fails the test.
     */
    private static ComposePeopleMessageActivity openComposer() {
        PlanningCenterOnlineActivity home;
        try {
            home = App.openSignedIn().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        PeopleScreens.showPeopleTab(home);
        App.tap(home, R.id.people_index_send_message_section);
        ComposePeopleMessageActivity compose = App.openStarted(home, ComposePeopleMessageActivity.class).get();
        App.settle(compose, 15_000);
        App.print("Compose", compose);
        return compose;
    }

    @Test
    public void textsAndEmailsThePeopleOfTheList() throws Exception {
        // a phone: the composer offers a Text page beside the Email page
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ComposePeopleMessageActivity compose = openComposer();
        App.tapText(compose, compose.getString(R.string.compose_message_text_tab_title));
        App.waitFor("the people with a mobile number", 30_000,
                () -> App.texts(compose).contains(compose.getString(R.string.people_text_with_phone_numbers_summary_text)));
        App.print("Text", compose);
        ((TextView) compose.findViewById(R.id.message_content)).setText("Team night at 6");
        // Clearing earlier started screens makes getNextStartedActivity below return the intent
        // produced by this send.
        App.forgetStartedScreens();
        shadowOf(compose).clickMenuItem(R.id.send);
        // Idling lets the confirmation dialog appear before its positive button is taken from the
        // latest dialog.
        App.idle();
        App.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent sms = shadowOf(compose).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the start of the recipient part is checked; the full number list is not pinned.
        assertTrue(sms.getDataString(), sms.getDataString().startsWith("smsto:555010"));
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Team night at 6"));

        App.tapText(compose, compose.getString(R.string.compose_message_email_tab_title));
        List<String> texts = App.settle(compose, 5_000);
        // the list's people with an email address, the signed-in sender left out
        assertTrue(texts.toString(), texts.contains("3") && texts.contains("people selected"));

        ((EditText) compose.findViewById(R.id.message_subject)).setText("Team night");
        shadowOf(compose).clickMenuItem(R.id.send);
        App.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The positive button is tapped only if a showing AlertDialog is there, so the test goes
        // on whether or not the email send asks for confirmation.
        if (confirm instanceof AlertDialog && confirm.isShowing()) {
            App.tap(((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        // the message body is read from the editor's page by script; the page answers with its HTML
        WebView body = compose.findViewById(R.id.message_body);
        App.waitFor("the body to be read", 10_000, () -> shadowOf(body).getLastEvaluatedJavascriptCallback() != null);
        // The reply is a JSON string literal with escaped quotes, the form evaluateJavascript
        // gives its callback. Robolectric runs no page script, so the test delivers that reply
        // itself.
        shadowOf(body).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<div id=\\\"content\\\">Pizza at 6</div>\"");
        App.waitFor("the email to be sent", 20_000, compose::isFinishing);
        // The count in the toast matches the "3 people selected" shown on the Email page.
        assertEquals("Email sent to 3 people.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmailNeedsASubject() throws Exception {
        ComposePeopleMessageActivity compose = openComposer();
        // The composer opens on the Email page with an empty subject, so pressing send must leave
        // the composer open and show a dialog, seen as the "[dialog]" entry.
        shadowOf(compose).clickMenuItem(R.id.send);
        List<String> texts = App.settle(compose, 5_000);
        App.print("no subject", compose);
        assertTrue(texts.toString(), texts.contains("[dialog]"));
    }
}
