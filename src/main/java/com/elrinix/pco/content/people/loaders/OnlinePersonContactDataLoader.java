/*
 * Loads one person's contact data directly from PeopleApi, with no observer and nothing to
 * release.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.people.ContactData;

public class OnlinePersonContactDataLoader extends AsyncTaskLoaderBase<ContactData> {

    private int personId;
    private PeopleApi peopleApi;

    public OnlinePersonContactDataLoader(Context context, int personId, PeopleApi peopleApi) {
        super(context);
        this.personId = personId;
        this.peopleApi = peopleApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public ContactData loadInBackground() {

        // The API result is returned unmodified, so a null from getContactData becomes the
        // loader's result.
        ContactData contactData = peopleApi.getContactData(getContext(), personId);

        return contactData;
    }

    @Override
    protected void onReleaseResources(ContactData data) {
    }
}
