/*
 * Sends a needed-position change for one category position to the server through `PlansApi`, then
 * mirrors it in local storage. A quantity of zero deletes the stored position. An id of zero
 * stores the position the server returned. Any other id updates only the quantity. The loader
 * observes nothing and returns the API wrapper. It returns null when the summary has no plan
 * position or when the call throws before it returns.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.models.plans.NeededPlanPositionToSave;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionSummary;
import com.elrinix.pco.models.plans.PlanPosition;

public class SaveNeededPositionLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String LOG_TAG = "SaveNeededPositionLoader";

    private int serviceTypeId;
    private int planId;
    private PlanPeopleCategoryPositionSummary positionSummary;

    private PlansApi plansApi;
    private PlanPositionsDataHelper positionsDataHelper;

    public SaveNeededPositionLoader(
            Context context,
            int serviceTypeId,
            int planId,
            PlanPeopleCategoryPositionSummary positionSummary,
            PlansApi plansApi,
            PlanPositionsDataHelper positionsDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.positionSummary = positionSummary;
        this.plansApi = plansApi;
        this.positionsDataHelper = positionsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // not observing anything
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        ApiResponseWrapper result = null;
        try {
            NeededPlanPositionToSave planPositionToSave = null;

            // A save object is built only when the summary carries a plan position. Without one,
            // nothing is sent and null is returned.
            if ( positionSummary.getPlanPosition() != null) {
                planPositionToSave = new NeededPlanPositionToSave();
                planPositionToSave.setCategoryPosition(positionSummary.getCategoryPosition());
                planPositionToSave.setPlanPosition(positionSummary.getPlanPosition());
            }
            if (planPositionToSave != null) {
                result = plansApi.saveNeededPosition(getContext(), serviceTypeId, planId, planPositionToSave);
                // Local storage is touched only after a success code. On failure the wrapper is
                // returned unchanged for the caller to inspect.
                if (ApiUtils.getInstance().isSuccessCode(result.responseCode)) {
                    // Quantity zero removes the position locally. The delete uses the plan
                    // position's own plan id, not the `planId` field.
                    if (positionSummary.getPlanPosition().getQuantity() == 0) {
                        positionsDataHelper.deletePlanPosition(positionSummary.getPlanPosition().getPlanId(), positionSummary.getPlanPosition().getId(), getContext());
                    } else {
                        // An id of zero means the position is not yet stored. The server's
                        // response data is cast to `PlanPosition` and saved, so the locally stored
                        // row carries whatever id the server returned.
                        if (positionSummary.getPlanPosition().getId() == 0) {
                            // save the new position
                            positionsDataHelper.savePlanPosition((PlanPosition) result.responseData, getContext());
                        } else {
                            // An existing position keeps its id. Only its quantity is rewritten,
                            // using the value just sent.
                            positionsDataHelper.updatePlanPositionQuantity(positionSummary.getPlanPosition().getPlanId(), positionSummary.getPlanPosition().getId(), positionSummary.getPlanPosition().getQuantity(), getContext());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // What the loader returns after an exception depends on where it was thrown. If it was
            // thrown before the API returned, null is returned. If it came from a cast or local
            // write after the response, the wrapper is still returned.
            Log.e(LOG_TAG, "Error saving needed position: " + e);
        }
        return result;
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper data) {
        // nothing to release
    }


}
