/*
 * Deletes a plan note through the API and, when the wrapper counts as a success, removes the note
 * from local storage. The wrapper is returned so the caller can check the outcome; it is null if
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
import com.elrinix.pco.content.plans.PlanNotesDataHelper;

public class DeletePlanNoteLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {
    public static final String logTag = DeletePlanNoteLoader.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int noteId;

    private PlansApi plansApi;
    private PlanNotesDataHelper planNotesDataHelper;

    public DeletePlanNoteLoader(Context context, int organizationId, int planId, int noteId,
                                PlansApi plansApi, PlanNotesDataHelper planNotesDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.planId = planId;
        this.noteId = noteId;
        this.plansApi = plansApi;
        this.planNotesDataHelper = planNotesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper apiResponseWrapper = null;
        try {
            apiResponseWrapper = plansApi.deletePlanNote(getContext(), organizationId, planId, noteId);
            if (ApiUtils.getInstance().isSuccessWrapper(apiResponseWrapper)) {
                // Runs only after a successful server delete, so a failed request leaves the local
                // note in place; it deletes by the requested noteId, not by anything in the
                // response.
                planNotesDataHelper.deletePlanNote(noteId, getContext());
            }
        } catch (Exception e) {
            Log.e(logTag, "Error deleting plan note: " + e);
        }
        return apiResponseWrapper;
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper apiResponseWrapper) {
        // no op
    }
}
