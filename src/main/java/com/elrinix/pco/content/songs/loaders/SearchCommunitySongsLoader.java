/*
 * Runs a community song search for a query fixed at construction in the background and returns the
 * API's list of results. It registers no content observer, because the results come straight from
 * the API and not from the content provider. Any exception is logged and yields null, so callers
 * treat null as a failed search.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.songs.CommunitySong;

import java.util.List;

public class SearchCommunitySongsLoader extends AsyncTaskLoaderBase<List<CommunitySong>> {

    @SuppressWarnings("unused")
    public static final String TAG = SearchCommunitySongsLoader.class.getSimpleName();

    private String query;
    private SongsApi songsApi;

    public SearchCommunitySongsLoader(Context context, String query, SongsApi songsApi) {
        super(context);
        this.query = query;
        this.songsApi = songsApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // DO NOTHING DO NOT REGISTER
    }

    @Override
    public List<CommunitySong> loadInBackground() {
        // Stays null when the call throws.
        List<CommunitySong> songs = null;
        try {
            // A different query needs a new loader instance, since the query has no setter.
            songs = songsApi.searchCommunitySongs(getContext(), query);
        } catch (Exception ex) {
            Log.e(TAG, "Error search songs: " + ex);
        }
        return songs;
    }

    @Override
    protected void onReleaseResources(List<CommunitySong> songs) {
    }
}
