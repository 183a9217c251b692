/*
 * Performs one `PlansApi` call on a background thread and observes nothing. The call's integer
 * comes back as is, or null if the call throws.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

/**
 * Passes the recipient ids string and the message body to respondNoBlockouts and returns its result.
 */
public class SendBlockoutNotificationsNoneLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String LOG_TAG = "SendBlockoutNotificationsNoneLoader";

    private String messageBody;
    /**
     * A single string passed through unparsed. Its format is whatever `respondNoBlockouts`
     * expects.
     */
    private String recipientIds;

    private PlansApi plansApi;

    public SendBlockoutNotificationsNoneLoader(Context context, String messageBody, String recipientIds, PlansApi plansApi) {
        super(context);
        this.messageBody = messageBody;
        this.recipientIds = recipientIds;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // not observing anything
    }

    @Override
    public Integer loadInBackground() {
        // Null is the result only when `respondNoBlockouts` throws.
        Integer result = null;

        try {
            // The recipient ids come before the message body here, the reverse of the
            // constructor's order.
            result = plansApi.respondNoBlockouts(getContext(), this.recipientIds, this.messageBody);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error sending blockout notifications none email: " + e);

        }

        return result;
    }

    @Override
    protected void onReleaseResources(Integer data) {
        // nothing to release
    }


}
