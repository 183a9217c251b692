/*
 * Publishes the messages one person has sent as live data, read through MessagesDataHelper.
 * refreshData runs the query on the inherited executor and posts the list. The inherited observer
 * is registered on the sent-messages URI and unregistered in cancelRefresh.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.models.people.Message;

import java.util.List;

public class SentMessagesSummaryLiveData extends BaseContentLiveData<List<Message>> {
    private int personId;
    private MessagesDataHelper messagesDataHelper;

    public SentMessagesSummaryLiveData(Context context, int personId, MessagesDataHelper messagesDataHelper) {
        super(context);
        this.personId = personId;
        this.messagesDataHelper = messagesDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor thread, so the list is handed over with postValueAsync
                // once the read finishes.
                List<Message> messages = messagesDataHelper.getSentMessages(personId,context);
                postValueAsync(messages);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // With descendants enabled, changes under any sent-message row reach the same observer.
        context.getContentResolver().registerContentObserver(PCOContentProvider.SentMessages.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
