/*
 * Removes a person from a plan through the API, clears that person's local plan-people rows on
 * success, and returns only the wrapper's response code. A result of 0 means no code was read.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;

public class DeletePlanPersonLoader extends AsyncTaskLoaderBase<Integer> {
    public static final String logTag = DeletePlanPersonLoader.class.getSimpleName();

    private int organizationId;
    private int planId;
    private int personId;

    private PlansApi plansApi;
    private PlanPeopleDataHelper planPeopleDataHelper;

    public DeletePlanPersonLoader(Context context, int organizationId, int planId, int personId,
                                  PlansApi plansApi, PlanPeopleDataHelper planPeopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.planId = planId;
        this.personId = personId;
        this.plansApi = plansApi;
        this.planPeopleDataHelper = planPeopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    public Integer loadInBackground() {
        ApiResponseWrapper apiResponseWrapper = null;
        // 0 remains the result when the API call or the local delete throws, or when the wrapper
        // is null, since reading its code then throws and the catch logs it.
        Integer responseCode = 0;
        try {
            apiResponseWrapper = plansApi.deletePlanPerson(getContext(), organizationId, planId, personId);
            if (ApiUtils.getInstance().isSuccessWrapper(apiResponseWrapper)) {
                planPeopleDataHelper.deletePlanPeople(planId, personId, getContext());
            }
            // The code is read after the local delete, so a throw in the delete returns 0 even
            // though the server call succeeded.
            responseCode = apiResponseWrapper.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error deleting plan person: " + e);
        }
        return responseCode;
    }

    @Override
    protected void onReleaseResources(Integer responseCode) {
        // no op
    }
}
