/*
 * Observes a single plan with its series filled in. Each load reads the plan by id and, when the
 * plan refers to a series, replaces that reference with the series read by its id. Because both
 * Plans and Series are watched, an edit to either one reposts the plan.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Series;

public class PlanLiveData extends BaseContentLiveData<Plan> {

    private final int planId;
    private final PlansDataHelper plansDataHelper;
    private final SeriesDataHelper seriesDataHelper;

    public PlanLiveData(Context context, int planId, PlansDataHelper plansDataHelper, SeriesDataHelper seriesDataHelper) {
        super(context);
        this.planId = planId;
        this.plansDataHelper = plansDataHelper;
        this.seriesDataHelper = seriesDataHelper;

    }

    @Override
    protected void refreshData() {
        executor.execute(this::loadPlan);
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(PCOContentProvider.Series.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void loadPlan() {
        Plan p = plansDataHelper.getPlan(planId, context);
        if (p != null && p.getSeries() != null) {
            // Whatever getSeries returns replaces the reference, including null; a plan that is
            // not found is posted as null.
            Series s = seriesDataHelper.getSeries(p.getSeries().getId(), context);
            p.setSeries(s);
        }
        postValueAsync(p);

    }
}
