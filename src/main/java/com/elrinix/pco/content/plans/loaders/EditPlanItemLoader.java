/*
 * Fetches one plan item from the API by organization, plan and item id and returns it; it only
 * reads, and nothing is written to local storage.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.plans.PlanItem;

public class EditPlanItemLoader extends AsyncTaskLoaderBase<PlanItem> {
    public static final String logTag = EditPlanItemLoader.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int itemId;

    private PlansApi plansApi;

    public EditPlanItemLoader(Context context, int organizationId, int planId, int itemId, PlansApi plansApi) {
        super(context);
        this.organizationId = organizationId;
        this.planId = planId;
        this.itemId = itemId;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public PlanItem loadInBackground() {
        PlanItem item = null;
        try {
            // An exception is logged and leaves the result null, so null covers both a missing
            // item and a failed request.
            item = plansApi.fetchPlanItem(getContext(), organizationId, planId, itemId);
        } catch (Exception e) {
            Log.e(logTag, "Error getting plan item: " + e);
        }
        return item;
    }

    @Override
    protected void onReleaseResources(PlanItem o) {
        // no op
    }
}
