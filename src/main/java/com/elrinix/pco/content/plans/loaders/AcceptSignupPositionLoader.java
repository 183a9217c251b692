/*
 * Accepts a sign-up position on a plan, passing along a comment, through a single PlansApi call on
 * the loader's background thread, and returns the resulting response wrapper.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

public class AcceptSignupPositionLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String TAG = AcceptSignupPositionLoader.class.getSimpleName();

    private int planId;
    private int positionId;
    private String comment;

    private PlansApi plansApi;

    public AcceptSignupPositionLoader(Context context, int planId,
                                      int positionId,
                                      String comment,
                                      PlansApi plansApi) {
        super(context);
        this.planId = planId;
        this.positionId = positionId;
        this.comment = comment;
        this.plansApi = plansApi;
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper responseWrapper = null;

        try {
            // The comment is forwarded unchanged, and the ids are not checked before the call.
            responseWrapper = plansApi.acceptSignupPosition(getContext(), planId, positionId, comment);
        } catch (Exception e) {
            // The exception is logged and swallowed, so the method returns null. Callers must
            // treat null as a failed accept, and a non-null wrapper may still hold an unsuccessful
            // response.
            Log.e(TAG, "Error accepting signup position: " + e);
        }

        return responseWrapper;
    }

    /**
     * Both hooks are empty: the wrapper holds nothing to free and no content source is watched.
     */
    @Override
    protected void onReleaseResources(ApiResponseWrapper data) {}

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {}


}
