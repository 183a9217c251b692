/*
 * Deletes an arrangement on the server by its song id and arrangement id, then removes the local
 * copy only after a success code. The loader returns the HTTP status code, or null when the
 * request throws, so callers can tell a rejected delete from one that never completed. It
 * registers no content observer.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

public class DeleteArrangementLoader extends AsyncTaskLoaderBase<Integer> {

    @SuppressWarnings("unused")
    public static final String TAG = DeleteArrangementLoader.class.getSimpleName();

    private SongsApi songsApi;
    private ArrangementsDataHelper arrangementsDataHelper;
    private Arrangement arrangement;

    public DeleteArrangementLoader(Context c, Arrangement arrangement, SongsApi songsApi, ArrangementsDataHelper arrangementsDataHelper) {
        super(c);
        this.arrangement = arrangement;
        this.songsApi = songsApi;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public Integer loadInBackground() {
        Integer HttpStatusCode = null;
        try {
            HttpStatusCode = songsApi.deleteArrangement(getContext(),
                    arrangement.getSongId(),
                    arrangement.getId());
            // Deleting locally only after success keeps local data in step with the server when
            // the request is rejected.
            if (ApiUtils.getInstance().isSuccessCode(HttpStatusCode)) {
                // just delete the arrangement
                if (arrangementsDataHelper != null) {
                    arrangementsDataHelper.deleteArrangement(arrangement.getId(), getContext());
                }
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed, and the returned code stays null.
            Log.e(TAG, "Error deleting arrangement: " + ex);
        }
        return HttpStatusCode;
    }

    @Override
    protected void onReleaseResources(Integer httpStatusCode) {
    }
}
