/*
 * Publishes how many messages one person has unread, counted by MessagesDataHelper on the
 * inherited executor. It listens on the received-messages URI, the same one
 * ReceivedMessagesLiveData watches, so a change notified on that URI reaches both the list and
 * this count.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.MessagesDataHelper;

public class UnreadMessagesCountLiveData extends BaseContentLiveData<Integer> {
    private int personId;
    private MessagesDataHelper messagesDataHelper;

    public UnreadMessagesCountLiveData(Context context, int personId, MessagesDataHelper messagesDataHelper) {
        super(context);
        this.personId = personId;
        this.messagesDataHelper = messagesDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The int is boxed when posted, so a completed count never posts null.
                int unreadCount = messagesDataHelper.countUnreadMessages(personId, context);
                postValueAsync(unreadCount);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.ReceivedMessages.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
