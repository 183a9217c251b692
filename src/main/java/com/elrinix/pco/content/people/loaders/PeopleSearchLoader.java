/*
 * Searches people by name through PeopleApi, asking for at most maxResults matches. Returns the
 * list, or null if the call throws.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.people.SearchPeoplePerson;

import java.util.List;

public class PeopleSearchLoader extends AsyncTaskLoaderBase<List<SearchPeoplePerson>> {

    public static final String TAG = "PeopleSearchLoader";

    private String query;
    /**
     * Passed straight to searchPeopleByName. This class does not trim the list itself.
     */
    private int maxResults;
    private PeopleApi peopleApi;

    /**
     * Uses a cap of 10 results.
     */
    public PeopleSearchLoader(Context context, String query, PeopleApi peopleApi) {
        this(context, query, 10, peopleApi);
    }

    public PeopleSearchLoader(Context context, String query, int maxResults, PeopleApi peopleApi) {
        super(context);
        this.query = query;
        this.maxResults = maxResults;
        this.peopleApi = peopleApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public List<SearchPeoplePerson> loadInBackground() {
        List<SearchPeoplePerson> matchingSearchPeoplePersons = null;
        try {
            matchingSearchPeoplePersons = peopleApi.searchPeopleByName(getContext(), query, maxResults);
        } catch (Exception e) {
            // Failures are only logged, so callers must handle a null result as well as an empty
            // list.
            Log.e(TAG, "Error search people: " + e);
        }

        return matchingSearchPeoplePersons;
    }


    @Override
    protected void onReleaseResources(List<SearchPeoplePerson> data) {

    }
}
