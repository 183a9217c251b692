/*
 * Searches rehearsal mix recordings for a query fixed at construction in the background and
 * returns the API's result list unchanged. It registers no content observer, because the results
 * come from the API rather than from local data. A thrown exception is logged and the loader
 * returns null, so null marks a failed search to the caller.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;

import java.util.List;

public class SearchPopularRecordingsLoader extends AsyncTaskLoaderBase<List<RehearsalMixSearchResult>> {

    @SuppressWarnings("unused")
    public static final String TAG = SearchPopularRecordingsLoader.class.getSimpleName();

    private String query;
    private SongsApi songsApi;

    public SearchPopularRecordingsLoader(Context context, String query, SongsApi songsApi) {
        super(context);
        this.query = query;
        this.songsApi = songsApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // DO NOTHING DO NOT REGISTER
    }

    @Override
    public List<RehearsalMixSearchResult> loadInBackground() {
        // Stays null unless searchRehearsalMixes returns normally.
        List<RehearsalMixSearchResult> recordings = null;
        try {
            // The query was fixed at construction, so a new query needs a new loader instance.
            recordings = songsApi.searchRehearsalMixes(getContext(), query);
        } catch (Exception ex) {
            Log.e(TAG, "Error search songs: " + ex);
        }
        return recordings;
    }

    @Override
    protected void onReleaseResources(List<RehearsalMixSearchResult> recordings) {
    }
}
