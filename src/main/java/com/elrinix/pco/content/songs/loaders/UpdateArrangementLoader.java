/*
 * Sends an edited arrangement and its custom fields to the server. On a success code with a
 * returned arrangement, it saves the server's copy locally. Unlike the add loader, it returns the
 * HTTP status code rather than the arrangement, so the caller learns the outcome but reads the
 * saved data from local storage. Null is returned when the request throws.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.List;

public class UpdateArrangementLoader extends AsyncTaskLoaderBase<Integer> {

    @SuppressWarnings("unused")
    public static final String TAG = UpdateArrangementLoader.class.getSimpleName();

    private SongsApi songsApi;
    private ArrangementsDataHelper arrangementsDataHelper;

    private Arrangement arrangement;
    private List<CustomField> customFields;

    public UpdateArrangementLoader(Context c, Arrangement arrangement, List<CustomField> customFields, SongsApi songsApi, ArrangementsDataHelper arrangementsDataHelper) {
        super(c);
        this.arrangement = arrangement;
        this.customFields = customFields;
        this.songsApi = songsApi;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // DO NOT REGISTER FOR UPDATE arrangements
    }

    @Override
    public Integer loadInBackground() {
        Integer HttpStatusCode = null;
        try {
            ApiResponseWrapper wrapper = songsApi.updateArrangement(getContext(), arrangement, customFields);
            // The code is captured before the success check, so a rejected update still returns
            // its code.
            HttpStatusCode = wrapper.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(wrapper.responseCode)) {
                // A success without response data skips the local save and leaves the old local
                // copy in place.
                if (wrapper.responseData != null) {
                    // just save the arrangement
                    if (arrangementsDataHelper != null) {
                        // The server's returned copy is cached, not the arrangement that was sent.
                        arrangementsDataHelper.saveArrangement((Arrangement) wrapper.responseData, false, false, false, getContext());
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed, and the status code is returned as it stood.
            Log.e(TAG, "Error updating arrangement: " + ex);
        }
        return HttpStatusCode;
    }

    @Override
    protected void onReleaseResources(Integer httpStatusCode) {
    }
}
