/*
 * Sends one plan person's assignment with its list of times to the server. On success it replaces
 * the stored plan person with the one the server returned, using `PlanPeopleDataHelper`. The
 * response code is returned. Nothing is observed.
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
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;

public class SavePlanPersonLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String LOG_TAG = "SavePlanPersonLoader";

    private int serviceTypeId;
    private int planId;
    private PlanPerson planPerson;
    /**
     * Passed to `sendPlanPersonAssignment` unchanged. This loader neither filters nor merges them.
     */
    private ArrayList<PlanTime> times;

    private PlansApi plansApi;
    private PlanPeopleDataHelper peopleDataHelper;

    public SavePlanPersonLoader(
            Context context,
            int serviceTypeId,
            int planId,
            PlanPerson planPerson,
            ArrayList<PlanTime> times,
            PlansApi plansApi,
            PlanPeopleDataHelper peopleDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planPerson = planPerson;
        this.times = times;
        this.plansApi = plansApi;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // not observing anything
    }

    @Override
    public Integer loadInBackground() {
        // Zero stays as the result only when an exception is thrown before the response code is
        // read.
        Integer result = 0;
        try {
            ApiResponseWrapper responsewrapper = plansApi.sendPlanPersonAssignment(getContext(), serviceTypeId, planId, planPerson, times);
            // Only a successful wrapper is written locally, and its response data is cast to
            // `PlanPerson`.
            if (ApiUtils.getInstance().isSuccessWrapper(responsewrapper)) {
                // replace the plan person in the database
                peopleDataHelper.savePlanPerson((PlanPerson) responsewrapper.responseData, getContext());
            }
            // The code is returned on failure too, so callers can tell a server rejection from an
            // exception, which yields 0.
            result = responsewrapper.responseCode;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error updating plan person: " + e);
        }
        return result;
    }

    @Override
    protected void onReleaseResources(Integer data) {
        // nothing to release
    }


}
