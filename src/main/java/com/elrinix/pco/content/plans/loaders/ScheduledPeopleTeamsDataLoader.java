/*
 * Builds a comma-joined string of the distinct category ids found among all of a plan's plan
 * people, in first-seen order. Unlike the prepared-notification version, no flag filters the rows.
 * The PlanPeople URI is observed.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduledPeopleTeamsDataLoader extends AsyncTaskLoaderBase<String> {

    private int planId;
    private PlanPeopleDataHelper peopleDataHelper;

    public ScheduledPeopleTeamsDataLoader(Context context, int planId, PlanPeopleDataHelper peopleDataHelper) {
        super(context);
        this.planId = planId;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPeople.CONTENT_URI, true, contentObserver);
    }

    @Override
    public String loadInBackground() {
        List<String> tempNames = new ArrayList<>();
        // Always replaced by the join below. An empty or null row list joins an empty list.
        String result = "";
        List<PlanPerson> planPeopleList = peopleDataHelper.getPlanPeopleForService(planId, getContext());
        if (planPeopleList != null && planPeopleList.size() > 0) {
            for (PlanPerson planPerson : planPeopleList) {
                // Ids are compared as strings. Example: rows in categories 3, 3 and 1 give "3,1".
                if ( !tempNames.contains(Integer.toString(planPerson.getCategoryId()))) {
                    tempNames.add(Integer.toString(planPerson.getCategoryId()));
                }
            }
        }
        result = StringUtils.join(tempNames, ",");
        return result;
    }

    @Override
    protected void onReleaseResources(String data) {
        // nothing to release
    }

}
