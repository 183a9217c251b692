/*
 * Deletes a time from a plan through the API and, when the wrapper counts as a success, removes
 * that time from local storage. The wrapper is returned for the caller to inspect; it is null if
 * the API call threw.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;

public class DeletePlanTimeLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {
    public static final String logTag = DeletePlanTimeLoader.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int timeId;

    private PlansApi plansApi;
    private PlanTimesDataHelper planTimesDataHelper;

    public DeletePlanTimeLoader(Context context, int organizationId, int planId, int timeId,
                                PlansApi plansApi, PlanTimesDataHelper planTimesDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.planId = planId;
        this.timeId = timeId;
        this.plansApi = plansApi;
        this.planTimesDataHelper = planTimesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper apiResponseWrapper = null;
        try {
            apiResponseWrapper = plansApi.deletePlanTime(getContext(), organizationId, planId, timeId);
            if (ApiUtils.getInstance().isSuccessWrapper(apiResponseWrapper)) {
                // The local delete is keyed only by timeId; planId and organizationId are used
                // only in the API request.
                planTimesDataHelper.deletePlanTimes(timeId, getContext());
            }
        } catch (Exception e) {
            Log.e(logTag, "Error deleting plan time: " + e);
        }
        return apiResponseWrapper;
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper apiResponseWrapper) {
        // no op
    }
}
