/*
 * Asks the API to build a new plan for an organization from a title, a service type and a
 * template, and returns the response wrapper as is for the caller to inspect. Nothing is stored
 * locally here.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;

public class AddNewPlanLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {
    public static final String logTag = AddNewPlanLoader.class.getSimpleName();

    private int organizationId;
    private String planTitle;
    private int serviceTypeId;
    private int templateId;

    private PlansApi plansApi;

    public AddNewPlanLoader(Context context, int organizationId, String planTitle, int serviceTypeId, int templateId, PlansApi plansApi) {
        super(context);
        this.organizationId = organizationId;
        this.planTitle = planTitle;
        this.serviceTypeId = serviceTypeId;
        this.templateId = templateId;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper responseWrapper = null;
        try {
            // An exception is logged and leaves the result null, so the caller cannot tell a
            // thrown error from a null wrapper.
            responseWrapper = plansApi.buildPlan(getContext(), organizationId, planTitle, serviceTypeId, templateId);
        } catch (Exception e) {
            Log.e(logTag, "Error adding new plan: " + e);
        }
        return responseWrapper;
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper apiResponseWrapper) {
        // no op
    }
}
