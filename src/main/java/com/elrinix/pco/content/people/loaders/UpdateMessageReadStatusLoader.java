/*
 * Marks one message read or unread on the server and, when that succeeds, copies the server's read
 * time into the local received-message record. The API status code is the loader result, and the
 * local write happens only after the server has confirmed.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.models.people.Message;

public class UpdateMessageReadStatusLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String TAG = "UpdateMessageReadStatusLoader";

    private int personId;

    private String messageIdentifier;

    // true is read
    private boolean markRead;

    private PeopleApi peopleApi;

    private MessagesDataHelper messagesDataHelper;

    public UpdateMessageReadStatusLoader(Context context, int personId, String messageIdentifier, boolean markRead,
                                         PeopleApi peopleApi, MessagesDataHelper messagesDataHelper) {
        super(context);
        this.personId = personId;
        this.messageIdentifier = messageIdentifier;
        this.markRead = markRead;
        this.peopleApi = peopleApi;
        this.messagesDataHelper = messagesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    protected void onReleaseResources(Integer data) {
        // no op
    }

    @Override
    public Integer loadInBackground() {
        Integer result = null;
        try {
            if (markRead) {
                result = peopleApi.markMessageRead(getContext(), personId, messageIdentifier);
            } else {
                result = peopleApi.markMessageUnread(getContext(), personId, messageIdentifier);
            }
            // The message is fetched again instead of trusting the request, so the read time
            // stored locally is the value the server returned, whatever getReadAt gives after an
            // unread request.
            if (ApiUtils.getInstance().isSuccessCode(result)) {
                Message message = peopleApi.getMessage(getContext(), personId, messageIdentifier);
                // If the refetch returns null, the local record stays as it was, yet the success
                // code is still returned.
                if (message != null) {
                    messagesDataHelper.markReceivedMessageRead(messageIdentifier, message.getReadAt(), getContext());
                }
            }
        } catch (Exception e) {
            // After an exception, any code already assigned to result is still returned, so a
            // success code can come back even though the local update did not happen.
            Log.e(TAG, "Error updating message read status: " + e);
        }
        return result;
    }
}
