/*
 * Saves one phone number for a person through the people API and hands back the API response
 * wrapper, choosing between a create call and an update call. No observer is registered, so the
 * result comes only from the single call made in loadInBackground.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.people.PhoneNumber;

public class SavePersonPhoneNumberLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String TAG = "SavePersonPhoneNumberLoader";

    private int personId;

    private PhoneNumber phoneNumber;

    private PeopleApi peopleApi;

    public SavePersonPhoneNumberLoader(Context context, int personId, PhoneNumber phoneNumber, PeopleApi peopleApi) {
        super(context);
        this.personId = personId;
        this.phoneNumber = phoneNumber;
        this.peopleApi = peopleApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        //no op
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper data) {
        // no op
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper result = null;
        try {
            // An id of 0 marks a number not yet stored on the server, so it is created; any other
            // id updates the existing record.
            if (phoneNumber.getId() == 0) {
                result = peopleApi.createPhoneNumber(getContext(), personId, phoneNumber);
            } else {
                result = peopleApi.updatePhoneNumber(getContext(), personId, phoneNumber);
            }
        } catch (Exception e) {
            // A failure in either call is only logged, and the loader then returns null, so
            // callers must read null as a failed save.
            Log.e(TAG, "Error saving person phone number: " + e);
        }
        return result;
    }


}
