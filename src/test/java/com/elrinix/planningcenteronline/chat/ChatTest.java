/*
 * Robolectric tests that follow a chat push from the payload through the notification and the home
 * screen into ChatActivity, then call ChatHelperModule directly as the chat's JavaScript would.
 * Each test first assigns signedIn, builds a push with chatPush, and replays the notification's
 * tap through openChatFromNotification. It then checks the extras, launch options and results that
 * the screens hand to each other. openChatFromNotification drains screens through signedIn, so
 * signedIn must be set before it is called. App.returnResult hands the chat's result back to the
 * home screen, and the account-switch checks depend on that.
 */
package com.elrinix.planningcenteronline.chat;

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

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineAuthorizationActivity;
import com.elrinix.planningcenteronline.activities.ReactNativeOffDevice;
import com.elrinix.stubs.server.StubServerProcess;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A chat notification opens the conversation in the chat screen (React Native "Chat"); the
 * chat's own module closes it with the open channel or asks to switch to the account of another
 * conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReactNativeOffDevice.NoJsEngine.class, ReactNativeOffDevice.NoJsExecutor.class,
        ReactNativeOffDevice.JavaOnlyArguments.class},
        instrumentedPackages = "com.facebook.react")
public class ChatTest {

    // The Robolectric application. It serves for string resources, the notification permission,
    // the NotificationManager, and as the base context of each ReactApplicationContext built
    // below.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started before any test signs in or pushes, since both go through App against the stub
        // server.
        StubServerProcess.ensureRunning();
        ReactNativeOffDevice.installNativeLibraryFolder(app);
        // Granted before every test, because the tests assert how many notifications each push
        // produced.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    // The screen from App.openSignedIn. It is reassigned at the start of each test and used only
    // as the handle for draining started screens.
    private Activity signedIn;

    // Pops every pending for-result start, then every plain start, until each queue returns null.
    // Any later peek then sees only screens started after this call.
    private static void forgetStartedScreens(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // drained
        }
        while (shadowOf(any).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** A chat message arrives through the app's messaging service; returns what it notified. */
    private List<Notification> chatPush(String link, String key) {
        // The organization defaults to "1" and the person to null, so the bundle below gets no
        // source_person_id at all.
        return chatPush(link, key, "1", null);
    }

    // The push payload. The link carries the channel and, after "/messages/", the message, so
    // "chat/ch1/messages/m9" opens channel ch1 at message m9.
    private List<Notification> chatPush(String link, String key, String organizationId, String personId) {
        Bundle data = new Bundle();
        if (personId != null) {
            data.putString("source_person_id", personId);
        }
        data.putString("kind", "CHAT");
        data.putString("category", "CHAT_MESSAGE_RECEIVED");
        data.putString("link", link);
        // The key is also sent as message_id. Each test uses its own key (k1 to k7), because a key
        // that has already opened the chat does not open it again.
        data.putString("key", key);
        data.putString("source_organization_id", organizationId);
        data.putString("message_id", key);
        data.putString("gcm.n.e", "1");
        // The title and body are the texts the tests read back from the notification (EXTRA_TITLE
        // "Band", EXTRA_TEXT "Sam: see you at 8").
        data.putString("gcm.n.title", "Band");
        data.putString("gcm.n.body", "Sam: see you at 8");
        return App.receivePush(data);
    }

    /** Taps the notification: its intent opens the home screen, which opens the chat for a result. */
    private ChatActivity openChatFromNotification(Notification notification, Activity[] homeOut) {
        // Reads the intent saved in the notification's PendingIntent through its shadow and
        // replays it by hand, in place of firing the PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Drains earlier starts so that the wait below is met only by the chat that this tap
        // starts.
        forgetStartedScreens(signedIn);
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class, tap).get();
        // The one-element array returns the home screen to the caller, which later needs it to
        // deliver the chat's result.
        homeOut[0] = home;
        App.waitFor("the chat to open", 30_000, () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        return App.openStartedForResult(home, ChatActivity.class).get();
    }

    @Test
    public void aChatNotificationOpensTheConversationAndClosingKeepsTheOpenChannel() throws Exception {
        // Each test signs in anew and keeps the screen in signedIn for the draining in
        // openChatFromNotification.
        signedIn = App.openSignedIn().get();
        List<Notification> shown = chatPush("chat/ch1/messages/m9", "k1");
        assertEquals(1, shown.size());
        assertEquals("Band", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        Activity[] home = new Activity[1];
        ChatActivity chat = openChatFromNotification(shown.get(0), home);
        Intent chatIntent = chat.getIntent();
        // The chat's intent holds the API key plus the channel and message parsed from
        // "chat/ch1/messages/m9".
        assertEquals("stream-key", chatIntent.getStringExtra("streamApiKey"));
        assertEquals("ch1", chatIntent.getStringExtra("channelId"));
        assertEquals("m9", chatIntent.getStringExtra("messageId"));

        Bundle launchOptions = chat.getLaunchOptions();
        assertEquals("Chat", chat.getModuleName());
        // Organization "1" comes from chatPush's default, and the logged-in person "1" comes from
        // the sign-in.
        assertEquals("1", launchOptions.getString("organizationID"));
        assertEquals("1", launchOptions.getString("loggedInPersonID"));
        assertEquals("ch1", launchOptions.getString("channelId"));
        assertEquals("m9", launchOptions.getString("messageId"));
        assertEquals("stream-key", launchOptions.getString("streamApiKey"));
        assertEquals(app.getString(R.string.person_chat_title), launchOptions.getString("title"));
        // "#" plus eight lowercase hex digits, so a value like "#ff336699" passes while "#336699"
        // or upper case does not.
        assertTrue(launchOptions.getString("headerBackgroundColor").matches("#[0-9a-f]{8}"));

        // the chat's JavaScript reports the channel it shows, then closes itself
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // Makes the chat the context's current activity, so the module's dismiss and switch calls
        // act on this ChatActivity.
        reactContext.onHostResume(chat);
        ChatHelperModule module = new ChatHelperModule(reactContext);
        // "ch2" differs from the opened "ch1", so the result must carry the channel last reported,
        // not the one the chat was opened with.
        module.setChannelId("ch2");
        module.dismissChat();
        assertTrue(chat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals("ch2", shadowOf(chat).getResultIntent().getStringExtra("CURRENT_CHANNEL_ID"));
        // Delivers the chat's RESULT_OK to the home screen as the framework would on return.
        App.returnResult(home[0], chat);

        // the same notification key does not open the chat a second time
        forgetStartedScreens(signedIn);
        PlanningCenterOnlineActivity again = App.open(PlanningCenterOnlineActivity.class,
                shadowOf(shown.get(0).contentIntent).getSavedIntent()).get();
        // Gives the home screen three seconds to start something before the check.
        App.settle(again, 3_000);
        assertEquals(null, shadowOf(again).peekNextStartedActivityForResult());
    }

    @Test
    public void switchingToAnotherAccountsConversationSignsInAsThatLinkedAccount() throws Exception {
        signedIn = App.openSignedIn().get();
        Activity[] home = new Activity[1];
        ChatActivity chat = openChatFromNotification(chatPush("chat/ch1", "k2").get(0), home);

        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        reactContext.onHostResume(chat);
        ChatHelperModule module = new ChatHelperModule(reactContext);
        // A null organization with person "9" must not finish the chat.
        module.switchChatAccount(null, "9");
        assertFalse("a switch needs both ids", chat.isFinishing());
        // With organization "2" and person "9" the chat finishes with code 1, the value of
        // Activity.RESULT_FIRST_USER, not RESULT_OK.
        module.switchChatAccount("2", "9");
        assertTrue(chat.isFinishing());
        assertEquals(1, shadowOf(chat).getResultCode());
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // only the screens started from now on count
        }
        // Only after the home screen receives code 1 does it start the sign-in screen checked
        // below.
        App.returnResult(home[0], chat);

        // The next plain start of the home screen, read from the queue drained just above.
        Intent signIn = shadowOf(home[0]).getNextStartedActivity();
        assertNotNull("the home screen started no account switch", signIn);
        assertEquals(PlanningCenterOnlineAuthorizationActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("switching_accounts", false));
        // Person "9" is passed as a string to switchChatAccount but arrives as the int 9; the
        // default of -1 marks a missing extra.
        assertEquals(9, signIn.getIntExtra("linked_account_user_id", -1));
        assertEquals("com.elrinix.planningcenteronline.intent_action_show_chat_conversation", signIn.getAction());
    }

    @Test
    public void aChatPushForTheOpenConversationIsNotNotifiedButOneForAnotherIs() throws Exception {
        signedIn = App.openSignedIn().get();
        Activity[] home = new Activity[1];
        List<Notification> first = chatPush("chat/ch1", "k3");
        ChatActivity chat = openChatFromNotification(first.get(0), home);
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        reactContext.onHostResume(chat);
        // Reports ch1 as the shown channel, which decides which of the next two pushes is dropped.
        new ChatHelperModule(reactContext).setChannelId("ch1");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification of the first push, so it cannot count toward the sizes checked
        // below.
        notifications.cancelAll();

        // Same channel ch1, even with a new message m10, gives no notification; channel ch7 gives
        // exactly one, with the pushed body.
        assertEquals(0, chatPush("chat/ch1/messages/m10", "k4").size());
        List<Notification> other = chatPush("chat/ch7/messages/m11", "k5");
        assertEquals(1, other.size());
        assertEquals("Sam: see you at 8", other.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aChatOfAnotherOrganizationOpensInItsLinkedAccountAndOnlyThere() throws Exception {
        signedIn = App.openSignedIn().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // a person of the other organization who is no linked account of this user: nothing opens
        Notification notLinked = chatPush("chat/ch4", "k6", "2", "7").get(0);
        forgetStartedScreens(signedIn);
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class,
                shadowOf(notLinked.contentIntent).getSavedIntent()).get();
        App.settle(home, 3_000);
        assertEquals(null, shadowOf(home).peekNextStartedActivityForResult());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());

        // the linked account (person 9 in organization 2): the app signs in as it, then shows the chat
        notifications.cancelAll();
        Notification linked = chatPush("chat/ch4", "k7", "2", "9").get(0);
        forgetStartedScreens(signedIn);
        PlanningCenterOnlineActivity again = App.open(PlanningCenterOnlineActivity.class,
                shadowOf(linked.contentIntent).getSavedIntent()).get();
        // Waits for a plain start here, not a for-result one: the chat is not opened directly, and
        // the sign-in screen comes first.
        App.waitFor("the account switch", 30_000, () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(again).getNextStartedActivity();
        assertEquals(PlanningCenterOnlineAuthorizationActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("switching_accounts", false));
        assertEquals(9, signIn.getIntExtra("linked_account_user_id", -1));
        assertEquals("com.elrinix.planningcenteronline.intent_action_show_chat_conversation", signIn.getAction());
        // The original link "chat/ch4" travels in the sign-in intent's navigation bundle, so the
        // chat can be shown once the switch completes.
        assertEquals("chat/ch4", signIn.getBundleExtra("navigation_args_to_show").getString("link"));
        // Home finishes after handing off to the sign-in screen.
        assertTrue(again.isFinishing());
    }
}
