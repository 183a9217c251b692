/*
 * Prepares the set of people to text for a plan through the plans API, narrowed by category, time,
 * tags, declined status and a limit. Categories flagged excluded and times not flagged included
 * are dropped first. In the API result, people whose ids are in the exclusion list are marked
 * excluded and counted, and both people lists are then sorted by name. An exception during
 * filtering or the API call is logged, and the loader returns null.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanTexters;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;

public class PlanTextersLoader extends AsyncTaskLoaderBase<PlanTexters> {

    public static final String TAG = PlanTextersLoader.class.getSimpleName();

    /**
     * Holds the planTypeId constructor argument, which is passed on as the plan type to
     * prepareTexters.
     */
    private String planType;
    private ArrayList<PlanPersonCategory> categories;
    private ArrayList<PlanTime> times;
    private ArrayList<String> tags;
    private boolean includeDeclined;
    private int limit;
    private ArrayList<Integer> excludedPersonIds;

    private PlansApi plansApi;

    public PlanTextersLoader(Context context, String planTypeId, ArrayList<PlanPersonCategory> categories,
                             ArrayList<PlanTime> times, ArrayList<String> tags, boolean includeDeclined, int limit,
                             ArrayList<Integer> excludedPersonIds, PlansApi plansApi) {
        super(context);
        this.planType = planTypeId;
        this.categories = categories;
        this.times = times;
        this.tags = tags;
        this.includeDeclined = includeDeclined;
        this.limit = limit;
        this.excludedPersonIds = excludedPersonIds;
        this.plansApi = plansApi;
    }

    @Override
    protected void onReleaseResources(PlanTexters data) {
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public PlanTexters loadInBackground() {
        PlanTexters texters = null;
        try {
            ArrayList<PlanPersonCategory> includedCategories = new ArrayList<PlanPersonCategory>();
            // A null or empty categories list yields an empty list, not null, for the API call.
            // The same holds for times below.
            if (categories != null && categories.size() > 0) {
                for (PlanPersonCategory c : categories) {
                    if (!c.isExcluded()) {
                        includedCategories.add(c);
                    }
                }
            }
            ArrayList<PlanTime> includedTimes = new ArrayList<PlanTime>();
            if (times != null && times.size() > 0) {
                for (PlanTime pt : times) {
                    if (pt.isIncluded()) {
                        includedTimes.add(pt);
                    }
                }
            }
            texters = plansApi.prepareTexters(getContext(), planType, includedCategories, includedTimes, tags, includeDeclined, limit);
        }
        catch (Exception e) {
            Log.e(TAG, "Error loading plan texters: " + e);
        }
        // The excluded count is set only when there is an exclusion list and at least one person
        // with a phone number. Otherwise the count keeps whatever the API returned. Example:
        // exclusion ids [3, 7] with phone-number people 3 and 4 mark person 3 and set the count to
        // 1.
        if (texters != null && excludedPersonIds != null && excludedPersonIds.size() > 0 && texters.getPeopleWithPhoneNumbers() != null && texters.getPeopleWithPhoneNumbers().size() > 0) {
            int excludedPeople = 0;
            for (Person p : texters.getPeopleWithPhoneNumbers()) {
                if (excludedPersonIds.contains(p.getId())) {
                    excludedPeople++;
                    p.setExcluded(true);
                }
            }
            texters.setExcludedPeopleCount(excludedPeople);
        }
        // Both lists are sorted whenever a result exists, even when no exclusion took place.
        if (texters != null) {
            Person.sortPeopleByName(texters.getPeopleWithPhoneNumbers());
            Person.sortPeopleByName(texters.getPeopleWithoutPhoneNumbers());
        }
        return texters;
    }
}
