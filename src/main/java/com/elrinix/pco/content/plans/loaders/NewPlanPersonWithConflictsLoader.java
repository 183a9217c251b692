/*
 * Prepares a new, unsaved plan person assignment for one person in one position, then merges in
 * conflict and preference data fetched from the API. The assignment's comma-separated times string
 * is built from locally stored plan times. It takes either the given service time or all service
 * times, plus each rehearsal and other time whose included categories contain the person's
 * category, and appendTimeId joins those ids. The result is null if any step throws; otherwise its
 * plan conflicts are reordered so deleted ones come last.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewPlanPersonWithConflictsLoader extends AsyncTaskLoaderBase<PlanPerson> {

    public static final String TAG = NewPlanPersonWithConflictsLoader.class.getSimpleName();

    private int serviceTypeId;
    private int planId;
    private int personId;
    private String personName;
    private int categoryId;
    private int teamId;
    private String position;
    private int serviceTimeId;

    private PlansApi plansApi;
    private PlanTimesDataHelper planTimesDataHelper;

    public NewPlanPersonWithConflictsLoader(Context context, int serviceTypeId, int planId, int personId,
                                            int categoryId, int teamId, String position,
                                            int serviceTimeId, String personName,
                                            PlansApi plansApi, PlanTimesDataHelper planTimesDataHelper
    ) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.personId = personId;
        this.categoryId = categoryId;
        this.teamId = teamId;
        this.position = position;
        this.serviceTimeId = serviceTimeId;
        this.personName = personName;
        this.plansApi = plansApi;
        this.planTimesDataHelper = planTimesDataHelper;
    }

    /**
     * Adds a comma only when the builder already holds text, so ids 12, 15 and 20 give "12,15,20"
     * with no leading or trailing comma.
     */
    private void appendTimeId(StringBuilder sb, int id) {
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append(Integer.toString(id));
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {}

    @Override
    public PlanPerson loadInBackground() {
        PlanPerson newPlanPerson = null;
        try {
            newPlanPerson = new PlanPerson();

            newPlanPerson.setServiceTypeId(serviceTypeId);
            newPlanPerson.setPlanId(planId);
            newPlanPerson.setPersonId(personId);
            newPlanPerson.setCategoryId(categoryId);
            newPlanPerson.setPosition(position);
            newPlanPerson.setPersonName(personName);
            newPlanPerson.setPrepareNotification(false);
            // Status "U" and an empty times string are defaults; the times string is replaced only
            // if at least one time id is collected below.
            newPlanPerson.setStatus("U");
            newPlanPerson.setTimes("");

            StringBuilder timesSb = new StringBuilder();
            List<PlanTime> serviceOnlyTimes = planTimesDataHelper.getPlanTimesByType(planId, "service", getContext());

            // serviceTimeId -1 means no specific service time was given, and then every local
            // service time of the plan is used. With serviceTimeId 7, the string starts as "7" and
            // the service times list holds one PlanTime with only its id set.
            if (serviceTimeId != -1) {
                appendTimeId(timesSb, serviceTimeId);
                PlanTime pt = new PlanTime();
                pt.setId(serviceTimeId);
                newPlanPerson.setServiceTimes(Collections.singletonList(pt));
            } else if (serviceOnlyTimes != null && serviceOnlyTimes.size() > 0) {
                for (PlanTime pt : serviceOnlyTimes) {
                    appendTimeId(timesSb, pt.getId());
                }
                newPlanPerson.setServiceTimes(serviceOnlyTimes);
            }

            List<PlanTime> rehearsalTimes = planTimesDataHelper.getPlanTimesByType(planId, "rehearsal", getContext());
            // A rehearsal or other time is added only when its included categories contain the
            // person's category, so a person in category 3 gets rehearsal 40 only if
            // getIncludedCategoryIds(40) includes 3. Rehearsal ids are appended before other ids.
            if (rehearsalTimes != null && rehearsalTimes.size() > 0) {
                for (PlanTime pt : rehearsalTimes) {
                    List<Integer> ptCats = planTimesDataHelper.getIncludedCategoryIds(pt.getId(), getContext());
                    if (ptCats != null && ptCats.contains(categoryId)) {
                        appendTimeId(timesSb, pt.getId());
                    }
                }
            }

            List<PlanTime> otherTimes = planTimesDataHelper.getPlanTimesByType(planId, "other", getContext());
            if (otherTimes != null && otherTimes.size() > 0) {
                for (PlanTime pt : otherTimes) {
                    List<Integer> ptCats = planTimesDataHelper.getIncludedCategoryIds(pt.getId(), getContext());
                    if (ptCats != null && ptCats.contains(categoryId)) {
                        appendTimeId(timesSb, pt.getId());
                    }
                }
            }

            if (timesSb.length() > 0) {
                newPlanPerson.setTimes(timesSb.toString());
            }

            // The API result is used only as a source of conflict fields; the locally built
            // assignment, with its times string, is what gets returned. serviceTimeId is passed as
            // given, including -1.
            PlanPerson newPlanPersonWithConflicts = plansApi.fetchPlanPersonAssignment(getContext(), serviceTypeId, planId, personId, categoryId, teamId, serviceTimeId);

            // If the API returns null, the assignment is still returned, just without conflict
            // data.
            if (newPlanPersonWithConflicts != null) {
                newPlanPerson.setBackgroundCheckConflict(newPlanPersonWithConflicts.getBackgroundCheckConflict());
                newPlanPerson.setSchedulingConflictType(newPlanPersonWithConflicts.getSchedulingConflictType());
                newPlanPerson.setSchedulingConflicts(newPlanPersonWithConflicts.getSchedulingConflicts());
                newPlanPerson.setPreferred(newPlanPersonWithConflicts.getPreferred());
                newPlanPerson.setPlanConflicts(newPlanPersonWithConflicts.getPlanConflicts());
                newPlanPerson.setLastUsedPlan(newPlanPersonWithConflicts.getLastUsedPlan());
                newPlanPerson.setAvailabilityConflicts(newPlanPersonWithConflicts.getAvailabilityConflicts());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading new plan person with conflicts: " + e);
            // Discarding the partly built object makes any failure, local or remote, produce null.
            newPlanPerson = null;
        }
        // sort plan conflicts with the deleted ones at the end rather than interspersed
        if (newPlanPerson != null && newPlanPerson.getPlanConflicts() != null && newPlanPerson.getPlanConflicts().size() > 0) {
            // The split keeps the relative order within each group, so conflicts [A, B(D), C]
            // become [A, C, B]. The list from getPlanConflicts is cleared and refilled in place.
            List<PlanPerson> nonDeletedList = new ArrayList<PlanPerson>();
            List<PlanPerson> deletedList = new ArrayList<PlanPerson>();
            for (PlanPerson pp : newPlanPerson.getPlanConflicts()) {
                if (!pp.getStatus().equals("D")) {
                    nonDeletedList.add(pp);
                } else {
                    deletedList.add(pp);
                }
            }
            newPlanPerson.getPlanConflicts().clear();
            newPlanPerson.getPlanConflicts().addAll(nonDeletedList);
            newPlanPerson.getPlanConflicts().addAll(deletedList);
        }
        return newPlanPerson;
    }

    @Override
    protected void onReleaseResources(PlanPerson planPersonWithConflicts) {}

}
