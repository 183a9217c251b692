/*
 * Fetches one person by id from PeopleApi on the loader's background thread and returns it
 * directly, with no local write and no content observer registered.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.people.Person;

public class OnlinePersonLoader extends AsyncTaskLoaderBase<Person> {


    private int personId;

    private PeopleApi peopleApi;


    public OnlinePersonLoader(Context context, int personId, PeopleApi peopleApi) {
        super(context);
        this.personId = personId;
        this.peopleApi = peopleApi;
    }

    @Override
    public Person loadInBackground() {
        // Nothing is caught here, so an exception from getPerson propagates out of
        // loadInBackground instead of turning into a null result.
        return peopleApi.getPerson(getContext(), personId);
    }

    @Override
    protected void onReleaseResources(Person data) {

    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {}
}
