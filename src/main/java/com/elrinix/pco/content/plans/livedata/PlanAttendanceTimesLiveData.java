/*
 * Builds one flat list of a plan's times grouped into sections in the order service, rehearsal,
 * other. Each non-empty section is preceded by a header PlanTime that carries a caller-supplied
 * name and id -1. Only service times are narrowed by filterByTimeId and timeId; rehearsal and
 * other times are always added whole. The loading flag brackets the work, and the list is rebuilt
 * whenever PlanTimes content changes.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.List;

public class PlanAttendanceTimesLiveData extends BaseContentLiveData<List<PlanTime>> {

    private final int planId;
    /**
     * When true, only service times whose id equals timeId are kept; when false, timeId is
     * ignored.
     */
    private final boolean filterByTimeId;
    private final int timeId;
    private final MutableLiveData<Boolean> loadingState;
    private final PlanTimesDataHelper planTimesDataHelper;
    private final String serviceTimeName;
    private final String rehearsalTimeName;
    private final String otherTimeName;

    public PlanAttendanceTimesLiveData(Context context, int planId, boolean filterByTimeId, int timeId, final String serviceTimeName, final String rehearsalTimeName, final String otherTimeName, PlanTimesDataHelper planTimesDataHelper, MutableLiveData<Boolean> loadingState) {
        super(context);
        this.planId = planId;
        this.filterByTimeId = filterByTimeId;
        this.timeId = timeId;
        this.serviceTimeName = serviceTimeName;
        this.rehearsalTimeName = rehearsalTimeName;
        this.otherTimeName = otherTimeName;
        this.planTimesDataHelper = planTimesDataHelper;
        this.loadingState = loadingState;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadingState.postValue(true);

                List<PlanTime> planTimes = new ArrayList<>();

                // Load Service Times
                List<PlanTime> serviceTimes = planTimesDataHelper.getPlanTimesByType(planId, "service", context);
                if (serviceTimes != null) {
                    if (filterByTimeId) {
                        // Keeps every service time with a matching id; if none matches, the
                        // service section stays empty.
                        for (PlanTime planTime : serviceTimes) {
                            if (planTime.getId() == timeId) {
                                planTimes.add(planTime);
                            }
                        }
                    } else {
                        planTimes.addAll(serviceTimes);
                    }
                }

                // Add header
                if (planTimes.size() > 0) {
                    // At this point the list holds only service times, so this check must stay
                    // before the rehearsal and other sections are appended. The header goes in at
                    // index 0 after the times were collected. Example: filtering on id 7 over
                    // service ids 5 and 7 gives [header, 7].
                    PlanTime ptServiceTimes = new PlanTime();
                    ptServiceTimes.setName(serviceTimeName);
                    ptServiceTimes.setId(-1);
                    planTimes.add(0, ptServiceTimes);
                }

                // Load Rehearsal Times
                List<PlanTime> rehearsalTimes = planTimesDataHelper.getPlanTimesByType(planId, "rehearsal", context);
                // Rehearsal and other headers are appended after the earlier sections. With one
                // service time, one rehearsal time and no other times, the result is [service
                // header, service time, rehearsal header, rehearsal time].
                if (rehearsalTimes != null && rehearsalTimes.size() > 0) {
                    PlanTime ptRehearsalTimes = new PlanTime();
                    ptRehearsalTimes.setName(rehearsalTimeName);
                    ptRehearsalTimes.setId(-1);
                    planTimes.add(ptRehearsalTimes);
                    planTimes.addAll(rehearsalTimes);
                }

                // Load Other Times
                List<PlanTime> otherTimes = planTimesDataHelper.getPlanTimesByType(planId, "other", context);
                if (otherTimes != null && otherTimes.size() > 0) {
                    PlanTime ptOtherTimes = new PlanTime();
                    ptOtherTimes.setName(otherTimeName);
                    ptOtherTimes.setId(-1);
                    planTimes.add(ptOtherTimes);
                    planTimes.addAll(otherTimes);
                }

                // If nothing was found, it means there are no times available
                // for this Plan
                if (planTimes.size() == 0) {
                    // Reached only when all three sections are empty or filtered out; it leaves a
                    // single placeholder with id -1, so the posted list is never empty.
                    PlanTime noTimesAvailable = new PlanTime();
                    noTimesAvailable.setName("No Times Available");
                    noTimesAvailable.setId(-1);
                    planTimes.add(noTimesAvailable);
                }

                loadingState.postValue(false);
                postValueAsync(planTimes);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
