/*
 * Loads the plans of one service type from local data helpers on a background thread. When
 * includePeople is set, it also attaches the current person's plan-person rows to each plan and
 * gives each plan one combined status. The constructor fixes the service type, the flag and the
 * three helpers, and the flag is checked in two places. registerContentObserver watches plan
 * people rows only when loadInBackground actually reads them.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypePlansLoader extends AsyncTaskLoaderBase<List<Plan>> {

    private PlansDataHelper plansDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private PlanPeopleDataHelper planPeopleDataHelper;

    private int serviceTypeId;
    private boolean includePeople;

    public ServiceTypePlansLoader(Context context, int serviceTypeId, boolean includePeople,
                                  PlansDataHelper plansDataHelper,
                                  PeopleDataHelper peopleDataHelper,
                                  PlanPeopleDataHelper planPeopleDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.includePeople = includePeople;
        this.plansDataHelper = plansDataHelper;
        this.peopleDataHelper = peopleDataHelper;
        this.planPeopleDataHelper = planPeopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Passing true for notifyForDescendants means a change to any URI below the plans content
        // URI, such as a single plan row, also reaches the observer.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, contentObserver);
        if (includePeople) {
            getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
        }
    }

    @Override
    public List<Plan> loadInBackground() {
        List<Plan> plans = plansDataHelper.loadPlans(serviceTypeId, getContext());
        if (includePeople) {
            // merge the current person's plan people into each plan
            List<Integer> personIds = new ArrayList<Integer>();
            // The id list holds exactly one entry, the current person's id, so each plan only
            // receives that person's rows and not the whole team.
            personIds.add(peopleDataHelper.getCurrentPersonId(getContext()));
            if (plans != null) {
                for (Plan plan : plans) {
                    List<PlanPerson> people = planPeopleDataHelper.getPlanPeopleByIds(plan.getId(), personIds, false, getContext());
                    // The status stays null when the helper returns null for a plan, but becomes
                    // "C" for a non-null empty list. For example, rows with statuses C, U, C give
                    // "U", and no rows give "C".
                    String combinedStatus = null;
                    if (people != null) {
                        // default to confirmed
                        combinedStatus = "C";
                        for (PlanPerson planPerson : people) {
                            plan.addPlanPerson(planPerson);
                            // Each row's status must be non-null here, because equals is called on
                            // it. One "U" row settles the result, but the loop keeps going so
                            // every row is still attached.
                            if (planPerson.getStatus().equals("U")) {
                                // unconfirmed beats out everything
                                combinedStatus = "U";
                            }
                        }

                    }
                    plan.setCombinedStatus(combinedStatus);
                }
            }
        }
        // A null from loadPlans is passed straight through, and the people merge is skipped in
        // that case.
        return plans;
    }

    @Override
    protected void onReleaseResources(List<Plan> plans) {}
}
