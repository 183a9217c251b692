/*
 * Loads a person's unread messages from the local store and reloads when received messages change.
 * The helper runs the query; this loader only binds the person id and registers the observer.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.models.people.Message;

import java.util.List;

public class UnreadMessagesLoader extends AsyncTaskLoaderBase<List<Message>> {

    private int personId;

    private MessagesDataHelper messagesDataHelper;

    public UnreadMessagesLoader(Context context, int personId, MessagesDataHelper messagesDataHelper) {
        super(context);
        this.personId = personId;
        this.messagesDataHelper = messagesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // The true flag makes changes under the received messages URI, and not just to it, notify
        // the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ReceivedMessages.CONTENT_URI,
                true, contentObserver);
    }

    @Override
    protected void onReleaseResources(List<Message> data) {
        // do nothing
    }

    @Override
    public List<Message> loadInBackground() {
        return messagesDataHelper.getUnreadMessages(personId, getContext());
    }
}
