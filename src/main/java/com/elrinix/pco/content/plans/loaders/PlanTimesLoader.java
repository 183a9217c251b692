/*
 * Loads one type of plan time for a plan from local storage on a background thread. It then
 * adjusts the flags on each returned time using the id lists given to the constructor: it can
 * clear `included` and set `declined`. `registerContentObserver` hands the base class's observer
 * to the resolver for the PlanTimes URI and its descendants. There is nothing to free when data is
 * dropped.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class PlanTimesLoader extends AsyncTaskLoaderBase<List<PlanTime>> {

    private int planId;
    private String timeType;
    /**
     * A comma-separated list of time ids. It is split into strings and compared as text with
     * `Integer.toString` of each time id.
     */
    private String includedTimeIds;
    /**
     * Ids of the times that are flagged as declined. A null or empty list leaves every declined
     * flag as loaded.
     */
    private List<Integer> declinedTimeIds;

    private PlanTimesDataHelper timesDataHelper;

    public PlanTimesLoader(Context context, int planId, String timeType, String includedTimeIds, List<Integer> declinedTimeIds, PlanTimesDataHelper timesDataHelper) {
        super(context);
        this.planId = planId;
        this.timeType = timeType;
        this.includedTimeIds = includedTimeIds;
        this.declinedTimeIds = declinedTimeIds;
        this.timesDataHelper = timesDataHelper;
    }


    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, contentObserver);
    }

    @Override
    public List<PlanTime> loadInBackground() {
        // A null result skips all flagging and is returned as null.
        List<PlanTime> result = timesDataHelper.getPlanTimesByType(planId, timeType, getContext());
        // Exclude times that are not in the included list and flag declined times
        if (result != null) {
            // This block only ever sets `included` to false, never to true. Example: with
            // `includedTimeIds` "12,15" and times 12 and 14, time 14 is cleared and time 12 keeps
            // its loaded value. A null or blank list clears `included` on every time.
            if (includedTimeIds != null && !includedTimeIds.trim().equals("")) {
                List<String> includeTimeList = StringUtils.split(includedTimeIds, ",");
                for (PlanTime pt : result) {
                    if (!includeTimeList.contains(Integer.toString(pt.getId()))) {
                        pt.setIncluded(false);
                    }
                }
            } else {
                for (PlanTime pt : result) {
                    pt.setIncluded(false);
                }
            }
            // Declined flagging runs apart from the included check, so a time can be both not
            // included and declined.
            if (declinedTimeIds != null && declinedTimeIds.size() > 0) {
                for (PlanTime pt : result) {
                    if (declinedTimeIds.contains(pt.getId())) {
                        pt.setDeclined(true);
                    }
                }
            }

        }
        return result;
    }

    @Override
    protected void onReleaseResources(List<PlanTime> data) {
        // nothing to release
    }

}
