/*
 * Loads a single plan and replaces its series reference with the full series record. The plan
 * helper is read first, then the series helper is read by the series id taken from the plan. Both
 * the plans and series URIs are observed, because either table can change the result.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.models.plans.Plan;

public class PlanLoader extends AsyncTaskLoaderBase<Plan> {
    /* data */
    private int planId;

    /* data helpers */
    private PlansDataHelper plansHelper;
    private SeriesDataHelper seriesHelper;

    public PlanLoader(Context context, int planId, PlansDataHelper plansHelper, SeriesDataHelper seriesHelper) {
        super(context);
        this.planId = planId;
        this.plansHelper = plansHelper;
        this.seriesHelper = seriesHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // The series URI is watched as well, because the returned plan embeds series data that can
        // change on its own.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Series.CONTENT_URI, true, observer);
    }

    @Override
    public Plan loadInBackground() {
        Plan plan = plansHelper.getPlan(planId, getContext());
        // The series on the plan is used only for its id. It is replaced by whatever the series
        // helper returns, which becomes null if that lookup finds nothing.
        if (plan != null && plan.getSeries() != null) {
            plan.setSeries(seriesHelper.getSeries(plan.getSeries().getId(), getContext()));
        }
        // This is null when no plan exists for planId.
        return plan;
    }

    @Override
    protected void onReleaseResources(Plan data) {
    }

}
