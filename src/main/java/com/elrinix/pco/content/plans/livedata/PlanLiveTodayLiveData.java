/*
 * Answers whether a plan has a service time on the device's current calendar day. Each check reads
 * the plan's service times, parses each start with ApiDateUtils and compares year, month and day
 * against the current moment, stopping at the first match. Rehearsal and other times are not
 * considered. The answer is recomputed whenever PlanTimes content changes.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlanLiveTodayLiveData extends BaseContentLiveData<Boolean> {

    private final int planId;
    private final PlanTimesDataHelper planTimesDataHelper;

    public PlanLiveTodayLiveData(final Context context, final int planId, final PlanTimesDataHelper planTimesDataHelper) {
        super(context);
        this.planId = planId;
        this.planTimesDataHelper = planTimesDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(this::checkPlanToday);
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);

    }

    private void checkPlanToday() {
        List<PlanTime> serviceTimes = planTimesDataHelper.getPlanTimesByType(planId, "service", context);
        // Stays false when the plan has no service times or none of them parse.
        boolean liveToday = false;

        Calendar today = Calendar.getInstance();
        // Start times are read in the device's default zone, the same zone that today uses.
        Calendar planTimeDate = Calendar.getInstance(TimeZone.getDefault(), Locale.US);

        if (serviceTimes != null && serviceTimes.size() > 0) {
            for (PlanTime serviceTime : serviceTimes) {
                Date planDate = ApiDateUtils.parseApiDate(serviceTime.getStartsAt(), Locale.US, true);
                // A time whose start cannot be parsed is skipped rather than ending the check.
                if (planDate != null) {
                    planTimeDate.setTime(planDate);
                    // Only the calendar date counts, not the hour. A start at 23:30 today matches
                    // while one at 00:10 tomorrow does not, and a time that has already passed
                    // today still matches.
                    if (today.get(Calendar.YEAR) == planTimeDate.get(Calendar.YEAR)
                            && today.get(Calendar.MONTH) == planTimeDate.get(Calendar.MONTH)
                            && today.get(Calendar.DAY_OF_MONTH) == planTimeDate.get(Calendar.DAY_OF_MONTH)) {
                        liveToday = true;
                        break;
                    }
                }
            }
        }
        postValueAsync(liveToday);
    }
}
