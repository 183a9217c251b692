/*
 * Prepares a team email for a plan. It keeps only the person categories not marked excluded and
 * the plan times marked included, then asks the API to work out the recipients. It then marks the
 * people the caller excluded, sorts both recipient lists by name and sets a subject from the plan
 * in local storage. A null result from the API or a thrown API error leaves the result null, and
 * every later step is skipped.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;

public class NewPlanEmailersLoader extends AsyncTaskLoaderBase<PlanEmailers> {
    public static final String logTag = NewPlanEmailersLoader.class.getSimpleName();

    private String emailType;
    private ArrayList<PlanPersonCategory> personCategories;
    private ArrayList<PlanTime> planTimes;
    private ArrayList<String> messageFlags;
    private boolean includeAll;
    private int planId;
    private ArrayList<Integer> excludedPersonIds;

    private PlansApi plansApi;
    private PlansDataHelper plansDataHelper;

    public NewPlanEmailersLoader(Context context, String emailType, ArrayList<PlanPersonCategory> personCategories, ArrayList<PlanTime> planTimes, ArrayList<String> messageFlags, boolean includeAll, int planId, ArrayList<Integer> excludedPersonIds, PlansApi plansApi, PlansDataHelper plansDataHelper) {
        super(context);
        this.emailType = emailType;
        this.personCategories = personCategories;
        this.planTimes = planTimes;
        this.messageFlags = messageFlags;
        this.includeAll = includeAll;
        this.planId = planId;
        this.excludedPersonIds = excludedPersonIds;
        this.plansApi = plansApi;
        this.plansDataHelper = plansDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public PlanEmailers loadInBackground() {
        PlanEmailers planEmailers = null;
        try {
            // Null or empty input lists become empty lists, so the API always receives a list
            // rather than null.
            ArrayList<PlanPersonCategory> filteredPersonCategories = new ArrayList<>();
            if (personCategories != null && personCategories.size() > 0) {
                for (PlanPersonCategory personCategory : personCategories) {
                    if (!personCategory.isExcluded()) {
                        filteredPersonCategories.add(personCategory);
                    }
                }
            }
            ArrayList<PlanTime> filteredPlanTimes = new ArrayList<>();
            if (planTimes != null && planTimes.size() > 0) {
                for (PlanTime planTime : planTimes) {
                    if (planTime.isIncluded()) {
                        filteredPlanTimes.add(planTime);
                    }
                }
            }
            // messageFlags and includeAll go to the API unchanged; only categories and times are
            // filtered first.
            planEmailers = plansApi.prepareTeamEmails(getContext(), emailType, filteredPersonCategories, filteredPlanTimes, messageFlags, includeAll, planId);
        } catch (Exception e) {
            Log.e(logTag, "Error loading new plan emailers: " + e);
        }
        // Marks people only in the list with emails. For example, excluded ids 5 and 8 against
        // people 5, 6 and 7 mark person 5 and store a count of 1.
        if (planEmailers != null
                && excludedPersonIds != null
                && excludedPersonIds.size() > 0) {
            // The excluded count is set only when that list is non-empty; otherwise it keeps
            // whatever the API result held.
            if (planEmailers.getPeopleWithEmails() != null
                    && planEmailers.getPeopleWithEmails().size() > 0) {
                int excludedPeopleCount = 0;
                for (Person person : planEmailers.getPeopleWithEmails()) {
                    if (excludedPersonIds.contains(person.getId())) {
                        excludedPeopleCount++;
                        person.setExcluded(true);
                    }
                }
                planEmailers.setExcludedPeopleCount(excludedPeopleCount);
            }
        }
        // Sorting runs after marking, and the exclusion flags stay on the moved person objects.
        if (planEmailers != null) {
            Person.sortPeopleByName(planEmailers.getPeopleWithEmails());
            Person.sortPeopleByName(planEmailers.getPeopleWithoutEmails());
        }
        if (planEmailers != null) {
            Plan plan = plansDataHelper.getPlan(planId, getContext());
            // Calling equals on the literal gives false for a null emailType instead of throwing.
            // The signup sheet type uses the service type name; otherwise a "U" flag chooses a
            // Request subject and any other flags an Update subject, both after the plan dates.
            if ("NeededPositions".equals(emailType)) {
                planEmailers.setSubject(plan.getServiceTypeName() + " | Signup Sheet");
            } else if (messageFlags.contains("U")) {
                planEmailers.setSubject(plan.getDates() + " Request");
            } else {
                planEmailers.setSubject(plan.getDates() + " Update");
            }
        }
        return planEmailers;
    }

    @Override
    protected void onReleaseResources(PlanEmailers planEmailers) {
        // no op
    }
}
