package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the plans that overlap an availability conflict, for one or more people, keeping only
 * people with status "C" on each plan.
 */
public class PersonScheduleBetweenDatesLoader extends AsyncTaskLoaderBase<ArrayList<Plan>> {

    private AvailabilityConflict conflict;

    private List<Integer> personIds;

    private PeopleApi peopleApi;

    private OrganizationDataHelper organizationDataHelper;

    private LinkedAccountsDataHelper linkedAccountsDataHelper;

    private PeopleDataHelper peopleDataHelper;

    public PersonScheduleBetweenDatesLoader(Context context, AvailabilityConflict conflict, List<Integer> personIds,
                                            PeopleApi peopleApi, PeopleDataHelper peopleDataHelper,
                                            OrganizationDataHelper organizationDataHelper,
                                            LinkedAccountsDataHelper linkedAccountsDataHelper) {
        super(context);
        this.conflict = conflict;
        this.personIds = personIds;
        this.peopleApi = peopleApi;
        this.peopleDataHelper = peopleDataHelper;
        this.organizationDataHelper = organizationDataHelper;
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
    }

    @Override
    protected void onReleaseResources(ArrayList<Plan> data) {
        // do nothing
    }

    /**
     * Adds each plan that has confirmed people to a list, keeping only the confirmed people as plan people
     *
     * @param plans - plans to filter
     * @param plansForConfirmedPeople - list to add plans
     * @param currentPersonId - id of current account
     */
    private void collectConfirmedPlans(List<Plan> plans, List<Plan> plansForConfirmedPeople, int currentPersonId) {
        for (Plan plan : plans) {
            // Plans with a null or empty plan people list are skipped and never reach the output.
            if (plan.getPlanPeople() != null && plan.getPlanPeople().size() > 0) {
                List<PlanPerson> peopleUnavailableForPlan = new ArrayList<>();
                for (PlanPerson planPerson : plan.getPlanPeople()){
                    if ("C".equals(planPerson.getStatus())) {
                        // The thumbnail is cleared only when the single requested person is the
                        // current account.
                        if (personIds.size() == 1 && personIds.get(0) == currentPersonId) {
                            planPerson.setPersonPhotoThumbnail(null);
                        }
                        peopleUnavailableForPlan.add(planPerson);
                    }
                }
                // A plan with no confirmed people is dropped entirely.
                if (peopleUnavailableForPlan.size() > 0) {
                    plan.setPlanPeople(peopleUnavailableForPlan);
                    plansForConfirmedPeople.add(plan);
                }
            }

        }
    }

    /**
     * Filters a list of plans only returning plan with specified organizationId
     *
     * If planList is null, will return null
     *
     * @param planList - list of plans
     * @param organizationId - organization id to filter
     * @return filtered list of plans
     */

    private List<Plan> filterByOrganization(List<Plan> planList, int organizationId) {
        List<Plan> filteredPlans = null;
        if (planList != null) {
            filteredPlans = new ArrayList<>();
            for (Plan plan : planList) {
                if (plan.getOrganization() != null && plan.getOrganization().getId() == organizationId) {
                    filteredPlans.add(plan);
                }
            }
        }
        return filteredPlans;
    }

    /**
     * Returns null when no fetch returned a list; otherwise one list merged across all requested
     * people, sorted by sort date.
     */
    @Override
    public ArrayList<Plan> loadInBackground() {
        ArrayList<Plan> plans = null;
        // With requested people, each is fetched separately; otherwise the person on the conflict
        // itself is used.
        if (personIds != null && personIds.size() > 0) {
            int currentPersonId = peopleDataHelper.getCurrentPersonId(getContext());

            for (Integer personId : personIds) {
                List<Integer> currentPersonAndLinkedIds;
                if (linkedAccountsDataHelper.getLinkedAccountIds(getContext()) == null) {
                    currentPersonAndLinkedIds = new ArrayList<>();
                    currentPersonAndLinkedIds.add(currentPersonId);
                }
                List<Plan> plansForConflict;
                // Current-person plans skip the organization filter for share conflicts; plans for
                // other people are always filtered.
                if (personId == currentPersonId) {
                    // conflicts with current user
                    plansForConflict = peopleApi.getPlansForConflict(getContext(), personId, conflict);
                    // only same organization plans unless it is a share conflict
                    if (!conflict.isShare()) {
                        plansForConflict = filterByOrganization(plansForConflict,
                                organizationDataHelper.getCurrentOrganizationId(getContext()));
                    }
                } else {
                    // conflict - not with current user
                    plansForConflict = peopleApi.findConflictPlans(getContext(), currentPersonId, personId, conflict);
                    plansForConflict = filterByOrganization(plansForConflict,
                            organizationDataHelper.getCurrentOrganizationId(getContext()));
                }
                if (plansForConflict != null) {
                    // Created lazily so the result stays null until at least one fetch returns a
                    // list.
                    if (plans == null) {
                        plans = new ArrayList<>();
                    }
                    // for each plan, set the confirmed people as plan people
                    collectConfirmedPlans(plansForConflict, plans, currentPersonId);
                }
            }
        } else {
            // Both the person id and the conflict come from the conflict object here.
            List<Plan> plansForConflict = peopleApi.getPlansForConflict(getContext(), conflict.getPersonId(), conflict);
            // only same organization plans unless it is a share conflict
            if (!conflict.isShare()) {
                plansForConflict = filterByOrganization(plansForConflict,
                        organizationDataHelper.getCurrentOrganizationId(getContext()));
            }
            // for each plan, set the confirmed people as plan people
            if (plansForConflict != null) {
                plans = new ArrayList<>();
                collectConfirmedPlans(plansForConflict, plans, -1);
            }
        }
        // Sorting happens once after merging, so plans from different people end up interleaved by
        // date.
        Plan.sortBySortDateAscending(plans);
        return plans;
    }
}
