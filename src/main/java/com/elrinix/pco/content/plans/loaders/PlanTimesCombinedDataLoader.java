/*
 * loadInBackground concatenates the times of each requested type, then markIncludedTimes sets
 * flags on them in two passes before the optional filter runs. The first pass reads each requested
 * plan person's list of time ids and marks the listed times both included and scheduled. The
 * second pass runs only when a person-category helper was given. It marks a time included, but not
 * scheduled, when any of the time's included category ids belongs to one of the people. Flags are
 * only set to true here, never cleared. Observers cover plan times and plan people, plus person
 * categories and time-included categories when the category helper is present, matching the data
 * each pass reads.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges the plan times of several time types into one list and flags the times that apply to the
 * given plan people or their categories. It can keep only those times.
 */
public class PlanTimesCombinedDataLoader extends AsyncTaskLoaderBase<List<PlanTime>> {

    private final int planId;
    private final List<String> timeTypes;

    /**
     * Ids of the people whose plan records and categories decide which times apply. The category
     * pass iterates this list directly, so it must not be null when a category helper is given.
     */
    private final List<Integer> personIds;

    private final boolean onlyIncluded;

    private final PlanTimesDataHelper timesDataHelper;
    private final PlanPeopleDataHelper planPeopleDataHelper;

    /**
     * Optional. When null, the category pass and its two extra observers are skipped.
     */
    private final PersonPlanPersonCategoriesDataHelper personCategoriesDataHelper;


    public PlanTimesCombinedDataLoader(
            Context context, int planId, List<String> timeTypes, List<Integer> personIds,
            boolean onlyIncluded,
            PlanTimesDataHelper timesDataHelper, PlanPeopleDataHelper planPeopleDataHelper,
            PersonPlanPersonCategoriesDataHelper personCategoriesDataHelper) {

        super(context);
        this.planId = planId;
        this.timeTypes = timeTypes;
        this.personIds = personIds;
        this.onlyIncluded = onlyIncluded;
        this.timesDataHelper = timesDataHelper;
        this.planPeopleDataHelper = planPeopleDataHelper;
        this.personCategoriesDataHelper = personCategoriesDataHelper;
    }

    /**
     * Builds a new list, in the original order, that keeps only the times flagged for the plan
     * person. The input list is left unchanged.
     */
    private List<PlanTime> filterIncluded(List<PlanTime> times) {
        List<PlanTime> included = new ArrayList<>();
        for (PlanTime time : times) {
            if (time.isIncludedForPlanPerson()) {
                included.add(time);
            }
        }
        return included;
    }

    /**
     * Returns the union of every given person's category ids, without duplicates, in order of
     * first appearance. Example: person A with [3, 5] and person B with [5, 8] give [3, 5, 8]. The
     * contains check makes each insertion a linear scan.
     */
    private List<Integer> collectUniqueIds(List<Integer> personIds, PersonPlanPersonCategoriesDataHelper helper) {
        List<Integer> collected = new ArrayList<>();
        for (int personId : personIds) {
            List<Integer> ids = helper.getPersonPlanPersonCategoryIds(personId, getContext());
            for (Integer id : ids) {
                if (!collected.contains(id)) {
                    collected.add(id);
                }
            }
        }
        return collected;
    }

    private void markIncludedTimes(List<PlanTime> planTimes) {
        List<PlanPerson> planPeople = planPeopleDataHelper.getPlanPeopleByIds(planId, personIds, false, getContext());
        if (planPeople != null && planPeople.size() > 0) {
            for (PlanPerson pp : planPeople) {
                // Matching is by text. Each time id is converted with Integer.toString and looked
                // up among the pieces split from the person's times value on commas.
                List<String> includedTimes = StringUtils.split(pp.getTimes(), ",");
                for (PlanTime pt : planTimes) {
                    if (includedTimes.contains(Integer.toString(pt.getId()))) {
                        pt.setIncludedForPlanPerson(true);
                        pt.setScheduledForPlanPerson(true);
                    }
                }
            }
        }
        if (personCategoriesDataHelper != null) {
            List<Integer> distinctPersonCategoryIds = collectUniqueIds(personIds, personCategoriesDataHelper);
            for (PlanTime pt : planTimes) {
                // One included-category lookup runs per time, and the break stops at the first
                // category shared with the people.
                List<Integer> timeIncludedCategoriesIds = timesDataHelper.getIncludedCategoryIds(pt.getId(), getContext());
                if (timeIncludedCategoriesIds != null && timeIncludedCategoriesIds.size() > 0) {
                    for (Integer timeCatId : timeIncludedCategoriesIds) {
                        if (distinctPersonCategoryIds.contains(timeCatId)) {
                            pt.setIncludedForPlanPerson(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onReleaseResources(List<PlanTime> data) {

    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimes.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, observer);
        if (personCategoriesDataHelper != null) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI, true, observer);
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanTimeIncludedCategoryIds.CONTENT_URI, true, observer);
        }
    }

    @Override
    public List<PlanTime> loadInBackground() {
        // Stays null when no plan type returns times, so callers get null rather than an empty
        // list. timeTypes must not be null.
        List<PlanTime> planTimes = null;
        for (String timeType : timeTypes) {
            List<PlanTime> pts = timesDataHelper.getPlanTimesByType(planId, timeType, getContext());
            if (pts != null) {
                // Times are appended in timeTypes order.
                if (planTimes == null) {
                    planTimes = new ArrayList<>();
                }
                planTimes.addAll(pts);
            }
        }
        if (planTimes != null) {
            markIncludedTimes(planTimes);
            if (onlyIncluded) {
                List<PlanTime> included = filterIncluded(planTimes);
                // The filtered result is copied back into the same list, so the returned object is
                // still the combined list.
                planTimes.clear();
                planTimes.addAll(included);
            }
        }
        return planTimes;
    }
}
