/*
 * Deletes one media item on the server and removes it from the local store only when ApiUtils
 * judges the response wrapper a success. It returns the response code as the loader's result.
 */
package com.elrinix.pco.content.media.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.media.MediasApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.plans.loaders.DeletePlanPersonLoader;

public class DeleteMediaLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String LOG_TAG = DeletePlanPersonLoader.class.getSimpleName();
    private int mediaId;
    private MediasApi mediasApi;
    private MediasDataHelper mediasHelper;

    public DeleteMediaLoader(Context context, int mediaId, MediasApi mediasApi, MediasDataHelper mediasHelper) {
        super(context);
        this.mediaId = mediaId;
        this.mediasApi = mediasApi;
        this.mediasHelper = mediasHelper;
    }

    /**
     * No URIs are observed, so this loader is not tied to any content change.
     */
    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public Integer loadInBackground() {
        Integer resultCode = 0;
        try {
            ApiResponseWrapper wrapper = mediasApi.deleteMedia(getContext(), mediaId);
            if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                mediasHelper.deleteMedia(mediaId, getContext());
            }
            // The code is read only after the local delete. If that delete throws, the method
            // returns 0 even though the server call went through, and 0 is also the result when
            // the API call itself throws.
            resultCode = wrapper.responseCode;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error deleting media: " + e);
        }
        return resultCode;
    }

    @Override
    protected void onReleaseResources(Integer data) {
    }
}
