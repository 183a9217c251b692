/*
 * Fetches a plan's live info from the remote API instead of from the content provider. No URIs are
 * observed, so only an explicit reload refreshes the data. Any failure is logged and produces a
 * null result.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.plans.PlanLiveInfo;

public class PlanLiveInfoLoader extends AsyncTaskLoaderBase<PlanLiveInfo> {

    public static final String LOG_TAG = "PlanLiveInfoLoader";

    /* data */
    private int planId;
    private PlansApi plansApi;

    public PlanLiveInfoLoader(Context context, int planId, PlansApi plansApi) {
        super(context);
        this.planId = planId;
        this.plansApi = plansApi;
    }

    /**
     * This method is intentionally left empty: the data does not come from the content provider,
     * so there is no URI to watch.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {

    }

    @Override
    public PlanLiveInfo loadInBackground() {
        PlanLiveInfo result = null;
        // Any exception thrown by the fetch is caught and logged, and the loader then returns
        // null, so callers must treat null as a failed or empty fetch.
        try {
            result = plansApi.fetchLiveInfo(getContext(), planId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading plan live info: " + e);
        }
        return result;
    }

    @Override
    protected void onReleaseResources(PlanLiveInfo data) {
    }

}
