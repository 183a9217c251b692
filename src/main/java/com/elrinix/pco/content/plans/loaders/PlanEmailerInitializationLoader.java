/*
 * Decides how the plan emailer should start: which group to target, whether the plan has people
 * without a service time, and which service times have people assigned. It filters the service
 * type's categories by excludedCategoryIds and checks local plan people against local service
 * times. It then asks the API to prepare emails for "WaitingNotifications", falling back to
 * "Scheduled" and then "NeededPositions" when nobody with an email is found. All three outcomes
 * return in Results, which is built even after a failure.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanEmailerInitializationLoader extends AsyncTaskLoaderBase<PlanEmailerInitializationLoader.Results> {

    public static final String TAG = PlanEmailerInitializationLoader.class.getSimpleName();
    private String excludedCategoryIds;
    private List<Integer> selectedTimeIds;

    private int serviceTypeId;
    private int planId;

    private OrganizationApi organizationApi;
    private PlansApi plansApi;
    private PlanTimesDataHelper planTimesDataHelper;
    private PlanPeopleDataHelper planPeopleDataHelper;

    public PlanEmailerInitializationLoader(Context context, String excludedCategoryIds, List<Integer> selectedTimeIds,
                                           int serviceTypeId, int planId,
                                           OrganizationApi organizationApi, PlansApi plansApi,
                                           PlanTimesDataHelper planTimesDataHelper, PlanPeopleDataHelper planPeopleDataHelper) {
        super(context);
        this.excludedCategoryIds = excludedCategoryIds;
        this.selectedTimeIds = selectedTimeIds;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.organizationApi = organizationApi;
        this.plansApi = plansApi;
        this.planTimesDataHelper = planTimesDataHelper;
        this.planPeopleDataHelper = planPeopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {}

    @Override
    public PlanEmailerInitializationLoader.Results loadInBackground() {
        // who is changed only when prepareTeamEmails returns an emailer with no people with
        // emails; if an exception occurs first, this default is returned.
        String who = "WaitingNotifications";
        ArrayList<Integer> assignedTimes = new ArrayList<>();
        boolean unassignedPeopleExist = false;
        try {
            List<PlanPersonCategory> categories = organizationApi.getPlanPersonCategories(serviceTypeId, getContext());
            ArrayList<PlanPersonCategory> selectedCategories = new ArrayList<>();
            if (categories != null) {
                List<String> excludedCatIds = null;
                // A null excludedCategoryIds keeps every category. Otherwise only categories whose
                // id string appears in the comma-split list are kept, so "3,8" keeps categories 3
                // and 8 and drops 5.
                if (excludedCategoryIds != null) {
                    excludedCatIds = StringUtils.split(excludedCategoryIds, ",");
                }
                for (PlanPersonCategory category : categories) {
                    if (excludedCatIds == null) {
                        selectedCategories.add(category);
                    } else {
                        if (excludedCatIds.contains(Integer.toString(category.getId()))) {
                            selectedCategories.add(category);
                        }
                    }
                }
            }

            List<PlanTime> serviceTimes = planTimesDataHelper.getPlanTimesByType(planId, "service", getContext());
            List<PlanPerson> planPeople = planPeopleDataHelper.getPlanPeopleForService(planId, getContext());
            ArrayList<PlanTime> selectedServiceTimes = new ArrayList<PlanTime>();

            if (serviceTimes != null) {
                // Ids are compared as strings because each plan person's times field is a
                // comma-separated string.
                List<String> allServiceTimeIdStrings = new ArrayList<String>();

                for (PlanTime serviceTime : serviceTimes) {
                    allServiceTimeIdStrings.add(Integer.toString(serviceTime.getId()));
                }

                if (planPeople != null && planPeople.size() > 0) {
                    for (PlanPerson planPerson : planPeople) {
                        // A person whose times string is empty, or names no service time of this
                        // plan, counts as unassigned; one matching id is enough to count as
                        // assigned.
                        if (!TextUtils.isEmpty(planPerson.getTimes())) {
                            List<String> personTimes = StringUtils.split(planPerson.getTimes(), ",");
                            boolean foundMatch = false;
                            for (String personTimeId : personTimes) {
                                if (allServiceTimeIdStrings.contains(personTimeId)) {
                                    foundMatch = true;
                                    // isDigitsOnly guards Integer.valueOf, and the contains check
                                    // prevents duplicates. With people timed "4,9" and "4", and
                                    // service times 4 and 9, assignedTimes becomes [4, 9].
                                    if (TextUtils.isDigitsOnly(personTimeId) && !assignedTimes.contains(Integer.valueOf(personTimeId))) {
                                        assignedTimes.add(Integer.valueOf(personTimeId));
                                    }
                                }
                            }
                            if (!foundMatch) {
                                unassignedPeopleExist = true;
                            }
                        } else {
                            unassignedPeopleExist = true;
                        }
                    }
                }

                // A service time is kept only when the caller selected it and at least one plan
                // person is assigned to it, so a selected time with nobody on it is left out.
                for (PlanTime serviceTime : serviceTimes) {
                    if (selectedTimeIds.contains(serviceTime.getId())) {
                        // do they have anyone on the plan
                        if (assignedTimes.contains(serviceTime.getId())) {
                            selectedServiceTimes.add(serviceTime);
                        }
                    }
                }

            } else {
                // no service times, so check whether there are any plan people
                if (planPeople != null && planPeople.size() > 0) {
                    // With no local service times, any plan person counts as unassigned.
                    unassignedPeopleExist = true;
                }
            }

            // The same status list, "C" and "U", is passed to both prepareTeamEmails calls.
            ArrayList<String> excudedStatuses = new ArrayList<String>();
            excudedStatuses.add("C");
            excudedStatuses.add("U");

            PlanEmailers planEmailers = plansApi.prepareTeamEmails(getContext(), "WaitingNotifications",
                    selectedCategories, selectedServiceTimes,
                    excudedStatuses, unassignedPeopleExist, planId);
            // Each fallback runs only when the previous call returned a non-null emailer with zero
            // people; a null result stops the chain and keeps the current who. "NeededPositions"
            // makes no further call.
            if (planEmailers != null && planEmailers.getPeopleWithEmails().size() == 0) {
                who = "Scheduled";
                planEmailers = plansApi.prepareTeamEmails(getContext(), "Scheduled",
                        selectedCategories, selectedServiceTimes,
                        excudedStatuses, unassignedPeopleExist, planId);
                if (planEmailers != null && planEmailers.getPeopleWithEmails().size() == 0) {
                    who = "NeededPositions";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading new plan emailers: " + e);
        }

        // assignedTimes holds whatever was collected before a failure, so a partial list can be
        // returned.
        return new Results(who, unassignedPeopleExist, assignedTimes);
    }

    @Override
    protected void onReleaseResources(Results results) {}

    /**
     * The fields are final, but assignedTimes is the same ArrayList built during loading and can
     * still be changed.
     */
    public static class Results {
        public final String who;
        public final boolean unassignedPeopleExist;
        public final ArrayList<Integer> assignedTimes;

        public Results(String who, boolean unassignedPeopleExist, ArrayList<Integer> assignedTimes) {
            this.who = who;
            this.unassignedPeopleExist = unassignedPeopleExist;
            this.assignedTimes = assignedTimes;
        }

        @Override
        public String toString() {
            return "Results{" +
                    "who='" + who + '\'' +
                    ", unassignedPeopleExist=" + unassignedPeopleExist +
                    ", assignedTimes=" + assignedTimes +
                    '}';
        }
    }
}
