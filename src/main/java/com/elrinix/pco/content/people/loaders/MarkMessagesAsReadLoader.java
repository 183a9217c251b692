/*
 * Marks all of one person's messages as read on the server, then mirrors that in local storage,
 * using the current time as the read timestamp. Returns the response code, or null if the call
 * throws.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.MessagesDataHelper;

import java.util.Date;
import java.util.Locale;

public class MarkMessagesAsReadLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String TAG = "MarkMessagesAsReadLoader";

    private int personId;
    private PeopleApi peopleApi;
    private MessagesDataHelper messagesDataHelper;

    public MarkMessagesAsReadLoader(Context context, int personId, PeopleApi peopleApi, MessagesDataHelper messagesDataHelper) {
        super(context);
        this.personId = personId;
        this.peopleApi = peopleApi;
        this.messagesDataHelper = messagesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public Integer loadInBackground() {
        Integer responseCode = null;
        try {
            responseCode = peopleApi.markAllMessagesRead(getContext(), personId);
            // Local rows change only after a success code, so a failed request leaves local unread
            // state as it was.
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                // The timestamp comes from the device clock at the moment of success, not from the
                // server response. It is formatted with the given pattern, Locale.US and the true
                // flag.
                String readAt = ApiDateUtils.formatDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, true);
                messagesDataHelper.markReceivedMessagesRead(personId, readAt, getContext());
            }
        } catch (Exception e) {
            // A failure is only logged. The returned code tells the caller whether the server call
            // happened.
            Log.e(TAG, "Error marking messages as read: " + e);
        }

        return responseCode;
    }


    @Override
    protected void onReleaseResources(Integer data) {

    }
}
