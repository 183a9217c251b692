package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.content.Context;

import com.elrinix.pco.models.people.Message;

/**
 * Shared entry to the message content screen for the received and sent message lists.
 */
public class RecentMessagesUtils {

    private RecentMessagesUtils() {
    }

    /**
     * Opens one message's content under the given title. showMessageActions offers the read and
     * unread actions and lets links in the message open; it is meant for the person's own
     * received messages.
     */
    public static void startMessageContent(Context context, String title, Message message, boolean showMessageActions) {
        context.startActivity(MessageContentActivity.createIntent(context, title, message, showMessageActions));
    }
}
