/*
 * Loads a plan's times of type "service" from local storage and sets each one's included flag from
 * the list of time ids passed in. The flag is rewritten on every time during each load. An
 * observer on the plan-times URI triggers reloads.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.List;

public class PlanServiceTimesLoader extends AsyncTaskLoaderBase<List<PlanTime>> {

    private int planId;
    private List<Integer> includedTimeIds;

    private PlanTimesDataHelper timesDataHelper;

    public PlanServiceTimesLoader(Context context, int planId, List<Integer> includedTimeIds, PlanTimesDataHelper timesDataHelper) {
        super(context);
        this.planId = planId;
        this.includedTimeIds = includedTimeIds;
        this.timesDataHelper = timesDataHelper;
    }

    @Override
    protected void onReleaseResources(List<PlanTime> data) {

    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, observer);
    }

    @Override
    public List<PlanTime> loadInBackground() {
        List<PlanTime> planTimes = timesDataHelper.getPlanTimesByType(planId, "service", getContext());
        if (planTimes != null) {
            for (PlanTime pt : planTimes) {
                // A null or empty id list leaves every time not included. Otherwise only the ids
                // present in the list are included. Example: ids [4, 9] with times 4, 5 and 9 flag
                // 4 and 9 and clear 5.
                if (includedTimeIds != null && includedTimeIds.size() > 0 && includedTimeIds.contains(pt.getId())) {
                    pt.setIncluded(true);
                }
                else {
                    pt.setIncluded(false);
                }
            }
        }
        return planTimes;
    }
}
