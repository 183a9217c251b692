/*
 * Decides whether a plan has a service time that starts on the current calendar day. It reads the
 * plan's times of type "service" and parses each start timestamp. Each parsed start is then
 * compared with the current date by year, month and day of month. Only the plan times URI is
 * observed.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The result is true or false, never null.
 */
public class PlanLiveTodayLoader extends AsyncTaskLoaderBase<Boolean> {
    /* data */
    private int planId;

    /* data helpers */
    private PlanTimesDataHelper planTimesHelper;

    public PlanLiveTodayLoader(Context context,int planId, PlanTimesDataHelper planTimesHelper) {
        super(context);
        this.planId = planId;
        this.planTimesHelper = planTimesHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, observer);
    }

    @Override
    public Boolean loadInBackground() {
        Boolean isPlanLiveToday = false;
        // Only times of type "service" are checked, so other kinds of time on the plan never make
        // it count as live today.
        List<PlanTime> planTimes = planTimesHelper.getPlanTimesByType(planId, "service", getContext());
        Calendar now = Calendar.getInstance();
        // The start time's year, month and day are read in the device's default time zone,
        // the same as now.
        Calendar timeUTC = Calendar.getInstance();
        if (planTimes != null && planTimes.size() > 0) {
            for (PlanTime currentTime: planTimes) {
                Date timeDate = ApiDateUtils.parseApiDate(currentTime.getStartsAt(), Locale.US, true);
                // The single calendar is reused for each time; setTime replaces its value on
                // every pass.
                timeUTC.setTime(timeDate);
                // Only the date fields are compared, not the hour. A service that started earlier
                // today, or that starts later today, both count as today.
                if (now.get(Calendar.YEAR) == timeUTC.get(Calendar.YEAR)
                        && now.get(Calendar.MONTH) == timeUTC.get(Calendar.MONTH)
                        && now.get(Calendar.DAY_OF_MONTH) == timeUTC.get(Calendar.DAY_OF_MONTH))
                {
                    isPlanLiveToday = true;
                    // The loop stops at the first match, because one service time today is enough.
                    break;
                }
            }
        }
        // This stays false when the plan has no service times or the list is null.
        return isPlanLiveToday;
    }

    @Override
    protected void onReleaseResources(Boolean data) {
    }

}
