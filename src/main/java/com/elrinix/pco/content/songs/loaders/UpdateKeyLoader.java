/*
 * Sends a key update to the songs API on a loader background thread. When the response carries a
 * success code and data, the returned key is saved into the local database through the keys
 * helper. The loader's result is the response code from the API wrapper, or null if the call threw
 * before a code was read.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;

import java.util.List;

/**
 * Loader that allows updating a key, then updates the local database
 */

public class UpdateKeyLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String TAG = UpdateKeyLoader.class.getSimpleName();

    private final Key key;

    private final SongsApi songsApi;

    private final int arrangementId;

    private final List<PraiseChartsPurchase> purchases;

    private final KeysDataHelper keysDataHelper;


    public UpdateKeyLoader(Context context,
                           Key key,
                           int arrangementId,
                           List<PraiseChartsPurchase> purchases,
                           SongsApi songsApi,
                           KeysDataHelper keysDataHelper) {
        super(context);
        this.key = key;
        this.arrangementId = arrangementId;
        this.purchases = purchases;
        this.songsApi = songsApi;
        this.keysDataHelper = keysDataHelper;
    }

    @Override
    public Integer loadInBackground() {
        // Stays null when updateKey throws, so a null result means the request failed before any
        // status came back.
        Integer responseCode = null;

        try {
            // The four import flags are read from the key being sent, so they must be set on the
            // key before the loader starts.
            ApiResponseWrapper responseWrapper = songsApi.updateKey(
                    getContext(),
                    key,
                    arrangementId,
                    key.isImportCcliChordCharts(),
                    key.isImportRehearsalMix(),
                    key.isImportRehearsalPack(),
                    key.isImportChartPro(),
                    purchases);
            // The code is kept before the success check so a non-success status still reaches the
            // caller.
            responseCode = responseWrapper.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseWrapper.responseCode)) {
                Object responseData = responseWrapper.responseData;
                // A null helper skips only the local save; the server update has already been made
                // by this point.
                if (responseData != null && keysDataHelper!=null) {
                    // The cast expects a success response to carry a Key; any other type throws
                    // ClassCastException, which the catch below logs, and the code captured above
                    // is still returned.
                    keysDataHelper.saveKey((Key)responseData, false, getContext());
                }
            }
        } catch (Exception e) {
            // Failures are only logged, never rethrown; the caller sees them only through the
            // returned code.
            Log.e(TAG, "Error updating key: " + e);
        }
        return responseCode;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    protected void onReleaseResources(Integer integer) {

    }

}
