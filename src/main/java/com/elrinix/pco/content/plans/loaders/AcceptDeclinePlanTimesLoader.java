/*
 * Loads the plan times a person may accept or decline for a plan date string, calling the network
 * on the loader's background thread. It first picks a scope: the current person, or one of their
 * linked accounts, uses the calls that take only the current person's id, while anyone else uses
 * the calls that take both the current id and the target id. The schedule fetched in the same
 * scope then filters the fetched times by id, and the kept times are sorted by start. No content
 * observer is registered, and no resources are released.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AcceptDeclinePlanTimesLoader extends AsyncTaskLoaderBase<List<PlanTime>> {

    private int personId;
    private String planDates;

    private PlansApi plansApi;
    private PeopleApi peopleApi;

    private PeopleDataHelper peopleDataHelper;
    private LinkedAccountsDataHelper linkedAccountsDataHelper;

    public AcceptDeclinePlanTimesLoader(
            Context context,
            int personId, String planDates,
            PlansApi plansApi,
            PeopleApi peopleApi,
            PeopleDataHelper peopleDataHelper,
            LinkedAccountsDataHelper linkedAccountsDataHelper) {
        super(context);

        this.personId = personId;
        this.planDates = planDates;

        this.plansApi = plansApi;
        this.peopleApi = peopleApi;

        this.peopleDataHelper = peopleDataHelper;
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public List<PlanTime> loadInBackground() {
        int authPersonId = peopleDataHelper.getCurrentPersonId(getContext());
        List<Integer> linkedAccountIds = linkedAccountsDataHelper.getLinkedAccountIds(getContext());
        List<PlanTime> planTimes;
        boolean forAnotherPerson = false;
        // A person counts as someone else only when they are neither the current person nor in the
        // linked list; a null linked list is treated as empty, so then only an id match keeps the
        // unscoped path.
        if (personId != authPersonId && (linkedAccountIds == null || !linkedAccountIds.contains(personId))) {
            forAnotherPerson = true;
            planTimes = plansApi.fetchScheduledPlanTimes(getContext(), authPersonId, personId, planDates);
        } else {
            planTimes = plansApi.fetchPlanTimesForDate(getContext(), authPersonId, planDates);
        }
        List<PlanTime> filteredPlanTimes = new ArrayList<>();
        Schedule schedule;
        // The schedule call follows the same scope choice as the times fetch, so the time ids it
        // lists refer to the same set of plan times.
        if (forAnotherPerson) {
            schedule = peopleApi.getSchedule(getContext(), authPersonId, personId, planDates);
        } else {
            schedule = peopleApi.getUnscopedSchedule(getContext(), authPersonId, planDates);
        }
        PlanPerson scheduledPlanPerson;
        // With a null schedule the result stays an empty list even when plan times were fetched;
        // null plan times also give an empty list.
        if (schedule != null) {
            scheduledPlanPerson = schedule.createPlanPerson();
            if (planTimes != null) {
                if (scheduledPlanPerson.getTimes() == null
                        || scheduledPlanPerson.getTimes().trim().equals("")) {
                    // there are no specific times to filter
                    filteredPlanTimes.addAll(planTimes);
                } else {

                    // The times field is a comma-separated id list matched as strings, so times
                    // "3,7" against fetched ids 3, 5 and 7 keeps 3 and 7.
                    List<String> scheduledTimeIdStrings = StringUtils.split(scheduledPlanPerson.getTimes(), ",");
                    for (PlanTime planTime : planTimes) {
                        if (scheduledTimeIdStrings.contains(Integer.toString(planTime.getId()))) {
                            filteredPlanTimes.add(planTime);
                        }
                    }

                }
            }
        }
        // Sorts ascending by start time in milliseconds; the explicit comparisons return -1, 0 or
        // 1 without casting a long difference to int, which could overflow.
        Collections.sort(filteredPlanTimes, new Comparator<PlanTime>() {
            @Override
            public int compare(PlanTime o1, PlanTime o2) {
                long time1 = ApiDateUtils.getApiTimeMillis(o1.getStartsAt());
                long time2 = ApiDateUtils.getApiTimeMillis(o2.getStartsAt());
                if (time1 < time2) {
                    return -1;
                } else if (time1 > time2) {
                    return 1;
                } else {
                    return 0;

                }

            }
        });
        return filteredPlanTimes;
    }

    @Override
    protected void onReleaseResources(List<PlanTime> entries) {
        // no-op
    }
}
