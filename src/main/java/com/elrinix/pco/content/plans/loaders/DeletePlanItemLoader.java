/*
 * Removes an item from a plan through the API, then deletes the matching local row for the plan.
 * The API reply is returned; it is null when the API returns nothing or throws.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;

public class DeletePlanItemLoader extends AsyncTaskLoaderBase<PlanItemRemoveResponse> {
    public static final String logTag = DeletePlanItemLoader.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int itemId;

    private PlansApi plansApi;
    private PlanItemsDataHelper planItemsDataHelper;

    public DeletePlanItemLoader(Context context, int organizationId, int planId, int itemId, PlansApi plansApi, PlanItemsDataHelper planItemsDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.planId = planId;
        this.itemId = itemId;
        this.plansApi = plansApi;
        this.planItemsDataHelper = planItemsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // get content updated in load in background
    }

    @Override
    public PlanItemRemoveResponse loadInBackground() {
        PlanItemRemoveResponse removeResponse = null;
        try {
            removeResponse = plansApi.removePlanItem(getContext(), organizationId, planId, itemId);
            if (removeResponse != null) {
                // The local delete runs only for a non-null reply and only when a data helper was
                // passed.
                if (planItemsDataHelper != null) {
                    // Uses the id reported in the server reply rather than the requested itemId,
                    // so the local row removed is the one the server says it removed.
                    planItemsDataHelper.deletePlanItem(planId, removeResponse.getId(), getContext());
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error deleting plan item: " + e);
        }
        return removeResponse;
    }

    @Override
    protected void onReleaseResources(PlanItemRemoveResponse removeResponse) {
        // no op
    }
}
