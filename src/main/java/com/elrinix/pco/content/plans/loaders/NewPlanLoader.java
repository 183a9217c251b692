/*
 * Builds the data for a new plan in the background. It asks PlansApi to build a NewPlan for a
 * service type and date, then appends a "No Template" choice to the plan's template list. It
 * registers no content observer, and returns null when the API call throws or returns nothing.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.plans.NewPlan;
import com.elrinix.pco.models.plans.NewPlanTemplate;

import java.util.ArrayList;

public class NewPlanLoader extends AsyncTaskLoaderBase<NewPlan> {

    public static final String TAG = NewPlanLoader.class.getSimpleName();

    private int serviceTypeId;
    private String planDate;

    private PlansApi plansApi;

    public NewPlanLoader(Context context, int serviceTypeId, String planDate, PlansApi plansApi) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planDate = planDate;
        this.plansApi = plansApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {}

    @Override
    public NewPlan loadInBackground() {
        NewPlan newPlan = null;

        // Any exception from the API is logged and swallowed, leaving newPlan null, so the method
        // returns null instead of throwing.
        try {
            newPlan = plansApi.buildNewPlan(getContext(), serviceTypeId, planDate);
        } catch (Exception e) {
            Log.e(TAG, "Error getting new plan: " + e);
        }

        if (newPlan != null) {
            NewPlanTemplate noTemplate = new NewPlanTemplate();
            noTemplate.setName("No Template");
            // Id -1 marks this entry as not a real template; it goes after any templates the API
            // returned.
            noTemplate.setId(-1);

            // A null template list is replaced by a new empty list first, so a non-null plan
            // always ends with the "No Template" entry.
            if (newPlan.getTemplates() != null) {
                newPlan.getTemplates().add(noTemplate);
            } else {
                newPlan.setTemplates(new ArrayList<NewPlanTemplate>());
                newPlan.getTemplates().add(noTemplate);
            }

        }
        return newPlan;
    }

    @Override
    protected void onReleaseResources(NewPlan newPlan) {}
}
