/*
 * Loads, from local data, one person's schedule relative to a given plan, and registers observers
 * on the plans and plan people URIs.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class PersonScheduleForPlanLoader extends AsyncTaskLoaderBase<List<Plan>> {

    private int personId;
    private int planId;

    private PlansDataHelper plansDataHelper;

    public PersonScheduleForPlanLoader(Context context, int personId, int planId,
                                       PlansDataHelper plansDataHelper
    ) {
        super(context);
        this.personId = personId;
        this.planId = planId;
        this.plansDataHelper = plansDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Both URIs are observed with descendants included, so a change to any row under either
        // one is reported to the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);
    }

    @Override
    public List<Plan> loadInBackground() {
        // The plan is looked up first and passed to loadPersonSchedule as the parent plan; if it
        // is not found locally, null is passed on. The five boolean flags are fixed for this
        // loader.
        Plan parentPlan = plansDataHelper.getPlan(planId, getContext());
        return plansDataHelper.loadPersonSchedule(personId, true, false, false, false, true, parentPlan, getContext());
    }

    @Override
    protected void onReleaseResources(List<Plan> plans) {}
}
