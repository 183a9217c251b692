/*
 * Declares the message storage operations that ContentProviderMessagesDataHelper implements:
 * counting and listing a person's received, unread and sent messages, marking received messages
 * read with an ISO date string, replacing stored lists and creating loaders. Sent messages are
 * listed either as group summaries or, for one group id, as full messages.
 */
package com.elrinix.pco.content.people;

import android.content.Context;

import com.elrinix.pco.models.people.Message;

import java.util.List;

import androidx.loader.content.Loader;

public interface MessagesDataHelper {

    int countUnreadMessages(int personId, Context context);

    List<Message> getReceivedMessages(int personId, Context context);

    List<Message> getSentMessages(int personId, Context context);

    List<Message> getSentMessagesForGroup(String messageGroupId, Context context);

    List<Message> getUnreadMessages(int personId, Context context);

    void markReceivedMessageRead(String messageId, String isoReadDate, Context context);

    void markReceivedMessagesRead(int personId, String isoReadDate, Context context);

    void replaceReceivedMessages(List<Message> messages, int personId, Context context);

    void replaceSentMessages(List<Message> messages, int personId, Context context);

    Loader<List<Message>> createSentMessagesForGroupLoader(int personId, String messageGroupId, PeopleDataHelper peopleDataHelper, Context context);

    Loader<List<Message>> createUnreadMessagesLoader(int personId, Context context);
}
