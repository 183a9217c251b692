/*
 * Fetches the HTML body of one message by id through PeopleApi and returns it as a string, or null
 * if the request throws. It watches no content URI and holds nothing to release, so each load is a
 * single API call whose failure is only logged.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

public class GetMessageContentHtmlLoader extends AsyncTaskLoaderBase<String> {

    public static final String TAG = "GetMessageContentHtmlLoader";

    private String messageId;
    private PeopleApi peopleApi;

    /**
     * messageId is passed to getMessageHtml unchanged.
     */
    public GetMessageContentHtmlLoader(Context context, String messageId, PeopleApi peopleApi) {
        super(context);
        this.messageId = messageId;
        this.peopleApi = peopleApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public String loadInBackground() {
        String identifierUrl = null;
        try {
            identifierUrl = peopleApi.getMessageHtml(getContext(), messageId);
        } catch (Exception e) {
            Log.e(TAG, "Error getting email content HTML: " + e);
        }

        return identifierUrl;
    }


    @Override
    protected void onReleaseResources(String data) {

    }
}
