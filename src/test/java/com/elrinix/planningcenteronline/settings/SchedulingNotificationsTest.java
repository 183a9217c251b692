/*
 * Robolectric tests of the scheduling-notifications switch. Opening its activity shows a dialog
 * whose view flipper moves to child 1 once the person has loaded, and tapping an on or off label
 * stores the choice and finishes the activity. Each test uses a running stub server and a
 * signed-in app, and reads the stored choice back through PushNotificationUtils. The last test
 * sends a scheduling request and a live push through App.receivePush to check that only scheduling
 * requests follow the switch.
 */
package com.elrinix.planningcenteronline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The quick switch for scheduling request notifications, offered once the person has loaded. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensureRunning();
        App.openSignedIn();
    }

    /**
     * Waits up to 30 s for the flipper to show child 1, the view the class comment ties to the
     * person having loaded; the indicators and labels the tests use are read from that same
     * dialog.
     */
    private SchedulingNotificationsActivity openSwitch() {
        SchedulingNotificationsActivity activity = App.open(SchedulingNotificationsActivity.class,
                new Intent(app, SchedulingNotificationsActivity.class)).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewFlipper flipper = dialog.findViewById(R.id.scheduling_notifications_view_flipper);
        App.waitFor("the person to load", 30_000, () -> flipper.getDisplayedChild() == 1);
        return activity;
    }

    @Test
    public void theSwitchTurnsSchedulingNotificationsOffAndOnAgain() {
        assertTrue("on until the user turns them off", PushNotificationUtils.isSchedulingNotificationsEnabled(app));
        SchedulingNotificationsActivity activity = openSwitch();
        // Each opening shows the stored choice through which indicator is checked: the on
        // indicator here, and the off indicator after the first tap.
        RadioButton on = ShadowDialog.getLatestDialog().findViewById(R.id.enable_scheduling_notifications_indicator);
        assertTrue(on.isChecked());
        App.tapText(activity, app.getString(R.string.scheduling_notifications_off_label));
        // Choosing an option finishes the activity, so the second half of the test opens a new
        // one.
        assertTrue(activity.isFinishing());
        assertFalse(PushNotificationUtils.isSchedulingNotificationsEnabled(app));

        SchedulingNotificationsActivity again = openSwitch();
        RadioButton off = ShadowDialog.getLatestDialog().findViewById(R.id.disable_scheduling_notifications_indicator);
        assertTrue(off.isChecked());
        App.tapText(again, app.getString(R.string.scheduling_notifications_on_label));
        assertTrue(again.isFinishing());
        assertTrue(PushNotificationUtils.isSchedulingNotificationsEnabled(app));
    }

    @Test
    public void cancellingLeavesTheSettingAsItWas() {
        SchedulingNotificationsActivity activity = openSwitch();
        // Cancelling the dialog instead of tapping an option must finish the activity and leave
        // the choice on, as it was.
        ShadowDialog.getLatestDialog().cancel();
        // Runs the pending main-thread work so the cancel has been handled before the checks.
        App.idle();
        assertTrue(activity.isFinishing());
        assertTrue(PushNotificationUtils.isSchedulingNotificationsEnabled(app));
    }

    /** A scheduling request arrives through the app's messaging service; returns what it notified. */
    private List<Notification> schedulingRequestPush(String key) {
        // message_id reuses the key, so each call with a new key is a separate request; the link
        // names plan 101.
        Bundle data = new Bundle();
        data.putString("category", "PLAN_PERSON_SCHEDULED");
        data.putString("person_id", "1");
        data.putString("key", key);
        data.putString("message_id", key);
        data.putString("link", "service_types/20/plans/101");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Scheduling request");
        data.putString("gcm.n.body", "Can you serve on December 24?");
        return App.receivePush(data);
    }

    @Test
    public void withTheSwitchOffSchedulingRequestsAreNotNotifiedAndOtherPushesStillAre() {
        // This is the only test here that expects posted notifications, so only it grants
        // POST_NOTIFICATIONS.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        App.tapText(openSwitch(), app.getString(R.string.scheduling_notifications_off_label));
        // With the switch off, the scheduling request n8 posts nothing.
        assertTrue(schedulingRequestPush("n8").isEmpty());

        Bundle live = new Bundle();
        live.putString("category", "LIVE_ORGANIZATION_MESSAGE");
        live.putString("message_id", "l1");
        live.putString("gcm.n.e", "1");
        live.putString("gcm.n.title", "Live");
        live.putString("gcm.n.body", "The service starts in 5 minutes");
        // The live push still posts its one notification, and that notification stays shown.
        assertEquals(1, App.receivePush(live).size());

        App.tapText(openSwitch(), app.getString(R.string.scheduling_notifications_on_label));
        // Two are shown afterwards, the live notification from above plus the new request n9,
        // because receivePush reports every shown notification.
        assertEquals(2, schedulingRequestPush("n9").size());
    }
}
