/*
 * Submits a person's contact details to the people API through its create call. When the response
 * counts as a success, it saves the returned Person, with its contact data and properties, into
 * the local store under the given organization. The response code is the loader result.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Person;

public class UpdatePersonContactInfoLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String TAG = "UpdatePersonContactInfoLoader";

    private int organizationId;

    private Person person;

    private PeopleApi peopleApi;

    private PeopleDataHelper peopleDataHelper;

    public UpdatePersonContactInfoLoader(Context context, int organizationId, Person person, PeopleApi peopleApi,
                          PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.person = person;
        this.peopleApi = peopleApi;
        this.peopleDataHelper = peopleDataHelper;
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
            ApiResponseWrapper wrapper = peopleApi.createPerson(getContext(), person);
            if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                // The object saved is the server's response data and not the Person passed in, so
                // the local copy matches what the server returned.
                peopleDataHelper.savePersonWithContactAndProperties((Person) wrapper.responseData, organizationId, false, getContext());
            }
            result = wrapper.responseCode;
        } catch (Exception e) {
            // Any exception is logged and leaves the result null, even when the server call itself
            // succeeded, because the code is assigned only after the local save.
            Log.e(TAG, "Error updating person contact info: " + e);
        }
        return result;
    }
}
