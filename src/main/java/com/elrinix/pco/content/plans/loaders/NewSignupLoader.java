/*
 * Loads signup details for a plan position from the API, then reorders the returned times by type.
 * The household call is used when the signup is for someone other than the current person. It
 * registers no content observer and returns null on failure.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.plans.NewSignup;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.List;

public class NewSignupLoader extends AsyncTaskLoaderBase<NewSignup> {

    public static final String TAG = NewSignupLoader.class.getSimpleName();

    private final int personId;
    private final int currentPersonId;
    private final int planId;
    private final String positionName;

    private final PlansApi plansApi;

    public NewSignupLoader(Context context, int personId, int planId, String positionName, PlansApi plansApi, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.personId = personId;
        this.planId = planId;
        this.positionName = positionName;
        this.plansApi = plansApi;
        // The current person id is read once, when the loader is built, so a later change of
        // current person does not affect this loader.
        this.currentPersonId = peopleDataHelper.getCurrentPersonId(context);
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {}

    @Override
    public NewSignup loadInBackground() {
        NewSignup newSignup = null;

        try {
            // When the ids are equal, the person signs up for themselves; otherwise both ids go to
            // the household call.
            if (currentPersonId == personId) {
                newSignup = plansApi.fetchNewSignup(getContext(), personId, planId, positionName);
            } else {
                newSignup = plansApi.fetchHouseholdNewSignup(getContext(), currentPersonId, personId, planId, positionName);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading new signup: " + e);
        }
        // Only lists of two or more times are reordered. Times are regrouped as services, then
        // rehearsals, then others, keeping their order within each group. A time whose type is
        // null or anything else is dropped from the list, so [other A, service B, rehearsal C]
        // becomes [B, C, A].
        if (newSignup != null && newSignup.getTimes() != null && newSignup.getTimes().size() > 1) {
            List<PlanTime> services = new ArrayList<PlanTime>();
            List<PlanTime> rehearsals = new ArrayList<PlanTime>();
            List<PlanTime> others = new ArrayList<PlanTime>();
            for (PlanTime planTime : newSignup.getTimes()) {
                if (planTime.getTimeType() != null && planTime.getTimeType().equals("service")) {
                    services.add(planTime);
                } else if (planTime.getTimeType() != null && planTime.getTimeType().equals("rehearsal")) {
                    rehearsals.add(planTime);
                } else if (planTime.getTimeType() != null && planTime.getTimeType().equals("other")) {
                    others.add(planTime);
                }
            }
            newSignup.getTimes().clear();
            newSignup.getTimes().addAll(services);
            newSignup.getTimes().addAll(rehearsals);
            newSignup.getTimes().addAll(others);
        }
        return newSignup;
    }

    @Override
    protected void onReleaseResources(NewSignup newSignup) {}
}
