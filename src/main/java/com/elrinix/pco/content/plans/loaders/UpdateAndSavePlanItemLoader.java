/*
 * Sends one plan item update over the API on a background thread. If the server answers with an
 * item, it stores that returned item locally and yields its id. It registers no observer, and it
 * returns null when the API returns nothing or any step throws.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

public class UpdateAndSavePlanItemLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String logTag = UpdateAndSavePlanItemLoader.class.getSimpleName();

    private int serviceTypeId;
    private int planId;
    private PlanItem planItem;

    private PlansApi plansApi;
    private PlanItemsDataHelper planItemsDataHelper;

    public UpdateAndSavePlanItemLoader(Context context,
                                       int serviceTypeId,
                                       int planId,
                                       PlanItem planItem,
                                       PlansApi plansApi,
                                       PlanItemsDataHelper planItemsDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planItem = planItem;
        this.plansApi = plansApi;
        this.planItemsDataHelper = planItemsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {}

    @Override
    public Integer loadInBackground() {
        // Integer rather than int, so null can stand for a failed update.
        Integer planItemId = null;
        try {
            PlanItem newPlanItem = plansApi.updatePlanItem(getContext(), planId, planItem);
            if (newPlanItem != null) {
                // With no data helper supplied, the update still goes to the server and the id is
                // still returned; only the local copy is skipped.
                if (planItemsDataHelper != null) {
                    // The item returned by the server is saved, not the one passed in, so the
                    // local row matches what the server holds.
                    planItemsDataHelper.savePlanItemOperation(newPlanItem, serviceTypeId, null, getContext());
                }
                // If saving throws, the catch skips this assignment, and null is returned even
                // though the server update went through.
                planItemId = newPlanItem.getId();
            }
        } catch (Exception e) {
            Log.e(logTag, "Error updating plan item: " + e);
        }
        return planItemId;
    }

    @Override
    protected void onReleaseResources(Integer integer) {}

}
