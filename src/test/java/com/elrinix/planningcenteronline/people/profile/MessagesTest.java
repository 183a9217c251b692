/*
 * Reads the signed-in person's messages. It opens the Messages screen straight from its intent,
 * waits for the received list, opens one message's content screen and closes it. It then uses the
 * menu's mark-all-as-read, confirms the dialog, and polls the server through the API until every
 * message reports read.
 */
package com.elrinix.planningcenteronline.people.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.Message;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.profile.recentmessages.MessageContentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Reading my messages: the received list, a message's content, mark all as read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void showsMyMessagesOpensOneAndMarksAllRead() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        // The screen is started straight from its own intent, not by navigating, and App.open
        // hands back a controller whose get() is the live activity.
        MessagesActivity messages = App.open(MessagesActivity.class, MessagesActivity.createIntent(home, 1, 1, null)).get();
        App.waitFor("the messages", 20_000, () -> App.texts(messages).contains("Rehearsal moved"));
        App.print("Messages", messages);
        assertTrue(App.texts(messages).contains("Thanks for serving"));

        App.tapText(messages, "Rehearsal moved");
        // Builds the content screen from the intent the tap started.
        MessageContentActivity content = App.openStarted(messages, MessageContentActivity.class).get();
        App.settle(content, 10_000);
        App.print("Message", content);
        // Finishing the content screen leaves the list as the screen whose menu is clicked next.
        content.finish();

        shadowOf(messages).clickMenuItem(R.id.person_messages_mark_all_as_read);
        App.idle();
        // Mark all as read asks first; after idle, the latest dialog is that confirmation.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        App.print("confirm", messages);
        App.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        App.waitFor("all messages read on the server", 20_000, () -> {
            List<Message> all = ApiFactory.getInstance().getPeopleApi().getMessages(home, 1);
            // The isEmpty check keeps allMatch from passing on an empty list, where it would be
            // vacuously true.
            return !all.isEmpty() && all.stream().allMatch(Message::isRead);
        });
        App.settle(messages, 5_000);
        App.print("after mark all read", messages);
    }
}
