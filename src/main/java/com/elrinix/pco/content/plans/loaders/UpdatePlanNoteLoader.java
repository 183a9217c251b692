/*
 * Sends a plan note update over the API on a background thread and returns the response wrapper
 * unchanged to the caller. When a successful response carries a note, the note is stored through
 * the notes data helper. No content observer is registered, and exceptions are logged rather than
 * passed on.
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

public class UpdatePlanNoteLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String logTag = UpdatePlanNoteLoader.class.getSimpleName();

    private int serviceTypeId;
    private int planId;
    private PlanNote planNote;

    private PlansApi plansApi;
    private PlanNotesDataHelper planNotesDataHelper;

    public UpdatePlanNoteLoader(Context context,
                                int serviceTypeId,
                                int planId,
                                PlanNote planNote,
                                PlansApi plansApi,
                                PlanNotesDataHelper planNotesDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planNote = planNote;
        this.plansApi = plansApi;
        this.planNotesDataHelper = planNotesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {}

    @Override
    public ApiResponseWrapper loadInBackground() {
        // Stays null if the first call throws, and in that case the second call and the local save
        // never run.
        ApiResponseWrapper responseWrapper = null;
        try {
            // the note is sent twice; the first response is returned, the second one is stored
            responseWrapper = plansApi.updatePlanNote(getContext(), serviceTypeId, planId, planNote);
            ApiResponseWrapper savedResponseWrapper = plansApi.updatePlanNote(getContext(), serviceTypeId, planId, planNote);
            // Only the second response decides the local save. If the first succeeds and the
            // second fails, the caller sees success but nothing is stored.
            if (ApiUtils.getInstance().isSuccessWrapper(savedResponseWrapper) ) {
                // A successful wrapper must carry a PlanNote here. Any other type throws
                // ClassCastException, which the catch below logs.
                PlanNote savedNote = (PlanNote)savedResponseWrapper.responseData;
                planNotesDataHelper.savePlanNote(savedNote, getContext());
            }
        } catch (Exception e) {
            // A failure after the first call is only logged, and the already assigned first
            // response is still returned.
            Log.e(logTag, "Error updating plan note: " + e);
        }
        return responseWrapper;
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper responseWrapper) {}
}
