/*
 * Computes staffing counts per service time for one team in a plan. loadInBackground first counts
 * people whose times name none of the plan's service times and, if there are any, adds a leading
 * summary with a null time and a needed count of 0. It then adds one summary per service time,
 * with the needed count from plan positions and the number of people on that time who have not
 * declined. Declined people decide only whether a summary appears, never its stored counts, and
 * they are considered only at plan permission level 5 or higher. An empty result is returned as
 * null rather than as an empty list.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeopleCategoryServiceTimeSummary;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanPeopleCategoryServiceTimesSummaryLoader extends AsyncTaskLoaderBase<List<PlanPeopleCategoryServiceTimeSummary>> {
    private int planId;
    private int teamId;
    private PlansDataHelper plansHelper;
    private PlanTimesDataHelper planTimesHelper;
    private PlanPositionsDataHelper planPositionsHelper;
    private PlanPeopleDataHelper planPeopleHelper;
    /**
     * When true every service time gets a summary, even with zero needed, filled and declined
     * counts.
     */
    private boolean includeEmptyTimes;

    public PlanPeopleCategoryServiceTimesSummaryLoader(Context context,
                                                       int planId,
                                                       int teamId,
                                                       PlansDataHelper plansHelper,
                                                       PlanTimesDataHelper planTimesHelper,
                                                       PlanPositionsDataHelper planPositionsHelper,
                                                       PlanPeopleDataHelper planPeopleHelper,
                                                       boolean includeEmptyTimes) {
        super(context);
        this.planId = planId;
        this.teamId = teamId;
        this.plansHelper =plansHelper;
        this.planTimesHelper = planTimesHelper;
        this.planPositionsHelper = planPositionsHelper;
        this.planPeopleHelper = planPeopleHelper;
        this.includeEmptyTimes = includeEmptyTimes;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPersonCategories.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPositions.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
    }

    @Override
    public List<PlanPeopleCategoryServiceTimeSummary> loadInBackground() {
        List<PlanPeopleCategoryServiceTimeSummary> summaries = new ArrayList<PlanPeopleCategoryServiceTimeSummary>();
        Plan plan = plansHelper.getPlan(planId, getContext());
        List<PlanTime> serviceTimes = planTimesHelper.getPlanTimesByType(planId, "service", getContext());
        // Null results become empty lists so the loops below run zero times.
        if (serviceTimes == null) {
            serviceTimes = new ArrayList<PlanTime>();
        }
        List<PlanPerson> planPeople = planPeopleHelper.getPlanPeopleByCategory(planId, teamId, getContext());
        if (planPeople == null) {
            planPeople = new ArrayList<PlanPerson>();
        }
        // Count people not assigned to any service time
        int notAssignedFilledPositionCount = 0;
        int notAssignedDeclinedPositionCount = 0;
        // Example: with service times 10 and 20, a person with times "20,30" is assigned, while
        // one with times "30" counts as not assigned.
        for (PlanPerson p : planPeople) {
            List<String> peopleTimeIds = StringUtils.split(p.getTimes(), ",");
            boolean unassigned = true;
            for (PlanTime t : serviceTimes) {
                // Support the fact that a person has multiple times on their times list
                if (peopleTimeIds.contains(Integer.toString(t.getId()))) {
                    unassigned = false;
                    break;
                }
            }
            if (unassigned) {
                // The unassigned count uses the person's own status only; declines for particular
                // times are applied in the per-time loop below.
                if (!p.getStatus().equals("D")) {
                    notAssignedFilledPositionCount++;
                } else {
                    if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5)) {
                        notAssignedDeclinedPositionCount++;
                    }
                }
            }
        }
        // Amounts to either counter being positive; the declined count only makes the row appear,
        // and only the filled count is stored on it.
        if (notAssignedFilledPositionCount > 0 || (notAssignedFilledPositionCount == 0 && notAssignedDeclinedPositionCount > 0)) {
            PlanPeopleCategoryServiceTimeSummary pcstSummary = new PlanPeopleCategoryServiceTimeSummary();
            pcstSummary.setPlanTime(null);
            pcstSummary.setFilledPositionCount(notAssignedFilledPositionCount);
            pcstSummary.setNeededPositionCount(0);
            summaries.add(pcstSummary);
        }
        // Add a summary per service time
        for (PlanTime time : serviceTimes) {
            int neededCount = planPositionsHelper.countPlanPositionsForTeam(planId, teamId, time.getId(), getContext());
            int filledCount = 0;
            int declinedCount = 0;
            for (PlanPerson p : planPeople) {
                String status = p.getStatus();
                // A decline for this time changes only the local status copy, so the person counts
                // as declined here without the PlanPerson being modified.
                if (p.getDeclinedTimeIds().contains(Integer.valueOf(time.getId())) ) {
                    status = "D";
                }

                List<String> timesIds = StringUtils.split(p.getTimes(), ",");
                // A person who declined a time but whose times list lacks that id is not counted
                // for it at all.
                if (timesIds.contains(Integer.toString(time.getId()))) {
                    if (!status.equals("D")) {
                        filledCount++;
                    } else {
                        if (PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 5)) {
                            declinedCount++;
                        }
                    }
                }
            }
            if (includeEmptyTimes) {
                PlanPeopleCategoryServiceTimeSummary pcstSummary = new PlanPeopleCategoryServiceTimeSummary();
                pcstSummary.setPlanTime(time);
                pcstSummary.setFilledPositionCount(filledCount);
                pcstSummary.setNeededPositionCount(neededCount);
                summaries.add(pcstSummary);
            } else if (neededCount > 0 || filledCount > 0 || (filledCount == 0 && declinedCount > 0)) {
                PlanPeopleCategoryServiceTimeSummary pcstSummary = new PlanPeopleCategoryServiceTimeSummary();
                pcstSummary.setPlanTime(time);
                pcstSummary.setFilledPositionCount(filledCount);
                pcstSummary.setNeededPositionCount(neededCount);
                summaries.add(pcstSummary);
            }
        }
        return summaries.size() > 0 ? summaries : null;
    }

    @Override
    protected void onReleaseResources(List<PlanPeopleCategoryServiceTimeSummary> data) {
        // Nothing to do as of now (cleanup resources here)
    }


}
