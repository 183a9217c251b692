/*
 * Robolectric tests of the team-and-schedule and chat notification settings screens, each run
 * against a reset stub server with a signed-in user. openAndWaitFor opens a screen, waits for a
 * given text and lets the screen settle. switchOf finds the switch beside a label by locating the
 * label's view and climbing to its option row. Each change is checked by reopening the screen, so
 * the asserts cover what the server kept. The preferred-app choices depend on whether the
 * companion package is installed, which the tests control through Robolectric's package manager.
 */
package com.elrinix.planningcenteronline.settings.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.settings.notifications.chatconversations.ChatNotificationSettingsActivity;
import com.elrinix.planningcenteronline.settings.notifications.teamandschedule.NotificationSettingsActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Where team and scheduling notifications go (preferred app, delivery switches), kept on the
 * server. The preferred app of each chat type.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerProcess.reset();
        App.openSignedIn();
    }

    /**
     * Waits up to 30 s for the text to appear, then settles for 3 s more so the screen is idle
     * before a test reads or taps it.
     */
    private <T extends Activity> T openAndWaitFor(Class<T> screen, String text) {
        T activity = App.open(screen, new Intent(app, screen)).get();
        App.waitFor("\"" + text + "\" on " + screen.getSimpleName(), 30_000, () -> App.texts(activity).contains(text));
        App.settle(activity, 3_000);
        return activity;
    }

    /** The switch in the row that shows the label. */
    private static CompoundButton switchOf(Activity activity, String label) {
        // Climbs from the label's view through its parents until it reaches the option_container
        // row, then takes that row's option_switch; if the label is absent or no ancestor has that
        // id, row ends up null and the lookup throws.
        View row = find(activity.getWindow().getDecorView(), label);
        while (row != null && row.getId() != R.id.option_container) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.option_switch);
    }

    private static View find(View view, String text) {
        // A depth-first search in child order that returns the first TextView whose text matches
        // character for character; contentEquals lets styled CharSequence text match a plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDeliverySwitchAndThePreferredAppAreSavedOnTheServer() {
        // the choice of app is offered only with the companion app on the device
        installChurchCenter();
        // The companion package is installed here, so both the preferred-app header and the
        // delivery header must be listed, and Push must start on.
        NotificationSettingsActivity settings = openAndWaitFor(NotificationSettingsActivity.class, "Push");
        List<String> texts = App.texts(settings);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.notification_settings_preferred_app_header_title)));
        assertTrue(texts.contains(app.getString(R.string.notification_settings_delivery_preferences_header_title)));
        assertTrue(switchOf(settings, "Push").isChecked());

        App.tapText(settings, "Push");
        // Waits both for the switch to read off and for App.texts to list no dialog, so the save
        // has finished before the next step.
        App.waitFor("the switch to be saved", 30_000, () -> !switchOf(settings, "Push").isChecked()
                && !App.texts(settings).contains("[dialog]"));
        App.settle(settings, 3_000);
        // A freshly opened screen reads the value back, so this checks the stored state rather
        // than the switch left in the old view.
        assertFalse(switchOf(openAndWaitFor(NotificationSettingsActivity.class, "Push"), "Push").isChecked());

        NotificationSettingsActivity again = openAndWaitFor(NotificationSettingsActivity.class, "Push");
        App.tapText(again, app.getString(R.string.notification_settings_preferred_app_church_center));
        // the delivery switches belong to Services, so they go away
        App.waitFor("the Church Center choice", 30_000, () -> !App.texts(again).contains("Push")
                && App.texts(again).contains(app.getString(R.string.notification_settings_manage_in_church_center_information)));
        App.settle(again, 3_000);

        // Reopening waits for the manage-in-app information, then confirms that Push stays hidden,
        // so the choice of app was kept.
        NotificationSettingsActivity reopened = openAndWaitFor(NotificationSettingsActivity.class,
                app.getString(R.string.notification_settings_manage_in_church_center_information));
        assertFalse(App.texts(reopened).contains("Push"));
    }

    private void installChurchCenter() {
        // A PackageInfo holding only the package name is installed into the shadow package manager
        // so the app shows as present.
        PackageInfo churchCenter = new PackageInfo();
        churchCenter.packageName = "com.elrinix.churchcenter";
        shadowOf(app.getPackageManager()).installPackage(churchCenter);
    }

    @Test
    public void withoutChurchCenterThereIsNoAppToChooseOnlyTheDeliverySwitches() {
        NotificationSettingsActivity settings = openAndWaitFor(NotificationSettingsActivity.class, "Push");
        List<String> texts = App.texts(settings);
        // Without the companion package, the preferred-app header is left out while the delivery
        // preferences header stays.
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.notification_settings_preferred_app_header_title)));
        assertTrue(texts.contains(app.getString(R.string.notification_settings_delivery_preferences_header_title)));
    }

    @Test
    public void aDeliveryTheServerRefusesShowsTheErrorAndItsSwitchGoesBackOff() {
        NotificationSettingsActivity settings = openAndWaitFor(NotificationSettingsActivity.class, "SMS");
        // with no stored preference an option counts as on; turning it off is accepted
        assertTrue(switchOf(settings, "SMS").isChecked());
        // This first tap turns SMS off and waits for the save, so the second tap tests turning it
        // back on.
        App.tapText(settings, "SMS");
        App.waitFor("SMS to be saved off", 30_000, () -> !switchOf(settings, "SMS").isChecked()
                && !App.texts(settings).contains("[dialog]"));
        App.settle(settings, 3_000);
        // on again needs a verified mobile number, which the person lacks: the server refuses
        App.tapText(settings, "SMS");
        String error = app.getString(R.string.notification_settings_processing_error_title);
        App.waitFor("the error dialog", 30_000, () -> App.texts(settings).contains(error));
        // After the refusal, the SMS switch reads off again, while Push, which was not touched,
        // stays on.
        assertFalse(switchOf(settings, "SMS").isChecked());
        assertTrue(switchOf(settings, "Push").isChecked());
    }

    @Test
    public void aChatTypesPreferredAppIsChosenFromItsOptionsAndKept() {
        ChatNotificationSettingsActivity chat = openAndWaitFor(ChatNotificationSettingsActivity.class, "Team chats");
        List<String> texts = App.texts(chat);
        // the Services chat types come first
        assertTrue(texts.toString(), texts.indexOf("Team chats") < texts.indexOf("Group chats"));
        // The entry directly after a chat type's label is its current preferred app.
        assertEquals("Services", texts.get(texts.indexOf("Team chats") + 1));

        App.tapText(chat, "Team chats");
        // The option label carries the not-installed text because this test installs no companion
        // package.
        String churchCenter = "Church Center" + app.getString(R.string.notification_settings_chat_preferred_app_not_installed_text);
        App.waitFor("the app options", 30_000, () -> App.texts(chat).contains(churchCenter));
        List<String> options = App.texts(chat);
        // In the list of choices, Services must appear before the other app's option.
        assertTrue("Services is offered first: " + options, options.indexOf("Services") < options.indexOf(churchCenter));
        App.tapText(chat, churchCenter);
        App.settle(chat, 5_000);
        // After the choice, no dialog may remain listed once the screen settles.
        assertFalse(App.texts(chat).contains("[dialog]"));

        ChatNotificationSettingsActivity reopened = openAndWaitFor(ChatNotificationSettingsActivity.class, "Team chats");
        List<String> after = App.texts(reopened);
        // On the reopened screen, the entry after Team chats shows the new choice, so it was kept.
        assertEquals("Church Center", after.get(after.indexOf("Team chats") + 1));
    }
}
