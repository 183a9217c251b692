/*
 * Groups a plan's plan-person rows by person, keeping only the rows flagged for prepare
 * notification. `getPlanPeopleForService` reads the rows from the local store. Each flagged row's
 * id is added to the plan-person-id list of a new `Person` keyed by that row's person id. The
 * loader observes the PlanPeople URI and its descendants.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreparedNotificationPeopleDataLoader extends AsyncTaskLoaderBase<Map<Integer, Person>> {

    private int planId;
    private PlanPeopleDataHelper peopleDataHelper;

    public PreparedNotificationPeopleDataLoader(Context context, int planId, PlanPeopleDataHelper peopleDataHelper) {
        super(context);
        this.planId = planId;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
    }


    @Override
    public Map<Integer, Person> loadInBackground() {
        // An empty map, not null, is returned when there are no rows or none are flagged.
        Map<Integer, Person> result = new HashMap<>();
        List<PlanPerson> planPeopleList = peopleDataHelper.getPlanPeopleForService(planId, getContext());
        if (planPeopleList != null && planPeopleList.size() > 0) {
            for (PlanPerson planPerson : planPeopleList) {
                if (planPerson.isPrepareNotification()) {
                    // Example: flagged rows (id 7, person 3), (id 9, person 3) and (id 11, person
                    // 4) give {3: [7, 9], 4: [11]}. The `Person` objects created here get only
                    // plan-person ids from this code.
                    if (!result.containsKey(planPerson.getPersonId())) {
                        Person person = new Person();
                        person.getPlanPersonIds().add(planPerson.getId());
                        result.put(planPerson.getPersonId(), person);
                    } else {
                        Person person = result.get(planPerson.getPersonId());
                        person.getPlanPersonIds().add(planPerson.getId());
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onReleaseResources(Map<Integer, Person> data) {
        // nothing to release
    }

}
