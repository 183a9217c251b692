/*
 * Publishes the list of messages received by one person as live data, reading it through
 * MessagesDataHelper on the inherited executor so the query runs off the calling thread.
 * refreshData queues the read and posts its result. registerObserver subscribes the inherited
 * observer to the received-messages URI, and cancelRefresh unregisters that same observer, so each
 * registration has a matching removal.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.models.people.Message;

import java.util.List;

public class ReceivedMessagesLiveData extends BaseContentLiveData<List<Message>> {
    private int personId;
    private MessagesDataHelper messagesDataHelper;

    public ReceivedMessagesLiveData(Context context, int personId, MessagesDataHelper messagesDataHelper) {
        super(context);
        this.personId = personId;
        this.messagesDataHelper = messagesDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<Message> messages = messagesDataHelper.getReceivedMessages(personId, context);
                    postValueAsync(messages);
                }
        });
    }

    @Override
    protected void registerObserver() {
        // The true flag also matches descendant URIs, so a change to a single message row notifies
        // the observer too.
        context.getContentResolver().registerContentObserver(PCOContentProvider.ReceivedMessages.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
