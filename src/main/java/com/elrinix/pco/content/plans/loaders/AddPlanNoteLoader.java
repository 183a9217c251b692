/*
 * Creates a note in a plan section through the API and, only when the wrapper counts as a success,
 * stores the returned note locally. The wrapper is returned whether or not the call succeeded, so
 * the caller can read server errors from it; it is null if the API call threw.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.models.plans.PlanNote;

public class AddPlanNoteLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String logTag = AddPlanNoteLoader.class.getSimpleName();

    private int planId;
    private int sectionId;
    private PlanNote planNote;

    private PlansApi plansApi;
    private PlanNotesDataHelper planNotesDataHelper;

    public AddPlanNoteLoader(Context context, int planId, int sectionId, PlanNote planNote,
                             PlansApi plansApi, PlanNotesDataHelper planNotesDataHelper) {
        super(context);
        this.planId = planId;
        this.sectionId = sectionId;
        this.planNote = planNote;
        this.plansApi = plansApi;
        this.planNotesDataHelper = planNotesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper responseWrapper = null;
        try {
            responseWrapper = plansApi.createPlanNote(getContext(), planId, sectionId, planNote);
            if (ApiUtils.getInstance().isSuccessWrapper(responseWrapper)) {
                // The cast expects a successful wrapper to carry a PlanNote as its response data;
                // any other type throws, which the catch logs. The wrapper is already set by then,
                // so it is still returned.
                planNotesDataHelper.savePlanNote((PlanNote)responseWrapper.responseData, getContext());
            }
        } catch (Exception e) {
            Log.e(logTag, "Error adding plan note: " + e);
        }
        return responseWrapper;
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper apiResponseWrapper) {
        // no op
    }
}
