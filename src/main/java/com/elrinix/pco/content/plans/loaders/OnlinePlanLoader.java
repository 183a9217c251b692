/*
 * Fetches a single plan by id from the API on each load, without reading local data or registering
 * any content observer.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.plans.Plan;

public class OnlinePlanLoader extends AsyncTaskLoaderBase<Plan> {

    private final int planId;
    private final PlansApi plansApi;

    public OnlinePlanLoader(Context context, int planId, PlansApi plansApi) {
        super(context);
        this.planId = planId;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) { }

    @Override
    public Plan loadInBackground() {
        // No exception is caught here, unlike the other API loaders above, so failures from
        // fetchPlanById propagate out of this method.
        return plansApi.fetchPlanById(getContext(), planId);
    }

    @Override
    protected void onReleaseResources(Plan plan) {}
}
