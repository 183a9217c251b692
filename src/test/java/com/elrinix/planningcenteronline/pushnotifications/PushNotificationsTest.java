/*
 * Robolectric tests that feed push payloads through App.receivePush and check three results: the
 * messages stored locally, the notifications posted, and the screen that a notification's tap
 * intent opens. Before each test runs, the stub server is reset, the notification permission is
 * granted and the app is signed in. receive builds the payload from key/value pairs made by push
 * and can add a notification title and body. subjects reads back a person's stored message
 * subjects in sorted order. A tap is checked by draining the screens that sign-in already started,
 * then replaying the notification's saved content intent into a fresh home activity.
 */
package com.elrinix.planningcenteronline.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.Message;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.profile.MessagesActivity;
import com.elrinix.planningcenteronline.plans.live.PlanLiveActivity;
import com.elrinix.planningcenteronline.settings.MessageNotificationsActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Push messages arrive through the app's FirebaseMessagingService subclass, update the local
 * data they concern and become notifications that open what they point to. The message
 * notifications switch silences them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * The Robolectric application; the notification manager, the data helper reads and the string
     * lookups all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The messages data helper from the factory, which subjects reads through after each push.
     */
    private final MessagesDataHelper messages = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();

    @Before
    public void setUp() throws Exception {
        // Resetting the stub server first keeps messages or settings changed by an earlier test
        // out of this one.
        StubServerProcess.reset();
        // The runtime POST_NOTIFICATIONS permission is required on recent platform levels; without
        // it, the tests that expect one posted notification would find none.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        signedIn = App.openSignedIn().get();
    }

    /**
     * The home activity from sign-in, kept so the tap tests can drain the screens it started
     * before replaying a notification's intent.
     */
    private Activity signedIn;

    /**
     * Empties both started-activity queues, the for-result queue first and then the plain one, so
     * the next getNextStarted call sees only what the replayed tap starts.
     */
    private static void forgetStartedScreens(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // drained
        }
        while (shadowOf(any).getNextStartedActivity() != null) {
            // drained
        }
    }

    /**
     * Builds a data-only payload from alternating keys and values, e.g. push("person_id", "1")
     * stores "1" under person_id; the argument count must be even, because an odd count reads past
     * the end at i + 1 and throws.
     */
    private static Bundle push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /** FCM hands the message to the app's service; returns the notifications now shown. */
    private List<Notification> receive(Bundle data, String title, String body) {
        // A null title leaves the bundle data-only; otherwise the gcm.n.* keys add the title and
        // body that the posted notification is expected to show.
        if (title != null) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.title", title);
            data.putString("gcm.n.body", body);
        }
        // The returned list holds every notification currently shown, not only the one this push
        // added, which is why one test cancels the earlier notifications first.
        return App.receivePush(data);
    }

    /**
     * Sorting keeps the comparison independent of the store's order; for person 1, plain string
     * order gives ["Rehearsal moved", "Thanks for serving"].
     */
    private List<String> subjects(int personId) {
        List<Message> received = messages.getReceivedMessages(personId, app);
        // the data helper gives null when the person has no stored messages
        return received == null ? List.of() : received.stream().map(Message::getSubject).sorted().collect(Collectors.toList());
    }

    @Test
    public void aMessagePushFetchesThePersonsMessagesAndItsNotificationOpensTheMessage() {
        // The push names message m1 of person 1 and links to messages/m1, so tapping its
        // notification should open that message.
        List<Notification> shown = receive(push("category", "MESSAGE_RECEIVED", "person_id", "1",
                "message_id", "m1", "link", "messages/m1"), "Sam Lee", "Rehearsal moved");
        // Both subjects must be stored, including one the push did not carry, which shows the push
        // led to a fetch of person 1's messages rather than just saving its own body.
        assertEquals(List.of("Rehearsal moved", "Thanks for serving"), subjects(1));
        assertEquals(1, shown.size());
        assertEquals("Sam Lee", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rehearsal moved", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The saved intent is the one wrapped by the notification's PendingIntent; draining
        // signedIn next means the started-for-result screen read below comes from this tap alone.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        forgetStartedScreens(signedIn);
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class, tap).get();
        // Home starts the message screen for a result, so the for-result queue is read here, not
        // the plain one.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MessagesActivity.class.getName(), opened.getComponent().getClassName());
        Message message = opened.getParcelableExtra("message");
        assertEquals("m1", message.getId());
        // The -1 default makes a missing person_id extra fail this check instead of matching by
        // chance.
        assertEquals(1, opened.getIntExtra("person_id", -1));
    }

    @Test
    public void aPushForAnotherPersonOrAReadStateChangeTouchesNoMessageOfTheSignedInPerson() {
        List<String> before = subjects(1);
        // Person 2 is not the signed-in person, so person 1's subjects must stay the same and
        // nothing may be stored for person 2.
        receive(push("category", "MESSAGE_RECEIVED", "person_id", "2", "message_id", "m3",
                "link", "messages/m3"), "Sam Lee", "For someone else");
        assertEquals(before, subjects(1));
        assertTrue(subjects(2).isEmpty());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // receive reports every shown notification, so the notification left from the person 2
        // push is cancelled first; otherwise the list below could not be empty.
        notifications.cancelAll();
        // This payload uses a type key instead of category and still carries a title, so an empty
        // result shows that the read-state update itself posts nothing.
        assertTrue("a read-state push is not shown",
                receive(push("type", "MESSAGE_READ_AT_UPDATED", "person_id", "1"), "Read", "x").isEmpty());
    }

    @Test
    public void turningMessageNotificationsOffSilencesMessagePushesButStillFetchesTheMessages() {
        MessageNotificationsActivity settings = App.open(MessageNotificationsActivity.class,
                new Intent(app, MessageNotificationsActivity.class)).get();
        // Tapping the off label both stores the choice and finishes the settings activity, and the
        // two asserts below check each in turn.
        App.tapText(settings, app.getString(R.string.message_notifications_off_label));
        assertTrue(settings.isFinishing());
        assertFalse(PushNotificationUtils.isMessageNotificationsEnabled(app));

        // With the switch off, the push posts nothing, yet both subjects are still stored, so the
        // fetch does not depend on the switch.
        assertTrue(receive(push("category", "MESSAGE_RECEIVED", "person_id", "1", "message_id", "m2",
                "link", "messages/m2"), "Sam Lee", "Thanks for serving").isEmpty());
        assertEquals(List.of("Rehearsal moved", "Thanks for serving"), subjects(1));

        // the switch shows the stored choice when opened again
        MessageNotificationsActivity again = App.open(MessageNotificationsActivity.class,
                new Intent(app, MessageNotificationsActivity.class)).get();
        // The switch is shown in a dialog, so the off indicator is looked up in the latest dialog
        // rather than in the activity.
        RadioButton off = ShadowDialog.getLatestDialog().findViewById(R.id.disable_message_notifications_indicator);
        assertNotNull(again);
        assertTrue(off.isChecked());
    }

    @Test
    public void aLiveMessageNotificationOpensPlanLive() {
        // This payload has no person_id and no link; only the category and message id lead the tap
        // to the live screen.
        List<Notification> shown = receive(push("category", "LIVE_ORGANIZATION_MESSAGE", "message_id", "l1"),
                "Live", "The service starts in 5 minutes");
        assertEquals(1, shown.size());
        forgetStartedScreens(signedIn);
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class,
                shadowOf(shown.get(0).contentIntent).getSavedIntent()).get();
        // Plan live is started as a plain activity, so here the plain started queue is read.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PlanLiveActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSchedulingRequestNotificationOpensItsPlan() {
        // The link service_types/20/plans/100 names plan 100, which the home screen must show
        // after the tap.
        List<Notification> shown = receive(push("category", "PLAN_PERSON_SCHEDULED", "person_id", "1", "key", "n7",
                "link", "service_types/20/plans/100"), "Scheduling request", "Can you serve on December 20?");
        assertEquals(1, shown.size());
        assertEquals("Can you serve on December 20?", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        forgetStartedScreens(signedIn);
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class,
                shadowOf(shown.get(0).contentIntent).getSavedIntent()).get();
        // The wait allows up to 30 s for the plan's name to appear on the home screen before
        // failing.
        App.waitFor("plan 100 (Advent Sunday) on the home screen", 30_000,
                () -> App.texts(home).contains("Advent Sunday"));
        // Checks that the tabs line reported by App.texts contains Plans*; if it does not, the
        // failure message lists every text on the screen.
        assertTrue(App.texts(home).toString(), App.texts(home).stream().anyMatch(t -> t.startsWith("[tabs]") && t.contains("Plans*")));
    }
}
