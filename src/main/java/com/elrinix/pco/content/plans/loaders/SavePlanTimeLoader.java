/*
 * Creates or updates one plan time on the server, with `isUpdate` choosing between
 * `updatePlanTime` and `createPlanTime`. Both calls receive the categories and both notification
 * flags. On success the returned `PlanTime` is saved through `PlanTimesDataHelper`. The response
 * code is returned, or null after an exception. Nothing is observed.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;

public class SavePlanTimeLoader extends AsyncTaskLoaderBase<Integer> {

    public static final String LOG_TAG = "SavePlanTimeLoader";

    private int serviceTypeId;
    private int planId;
    private PlanTime planTime;
    private ArrayList<PlanPersonCategory> categories;
    /**
     * This flag and `sendNotifications` are both passed through unchanged. Their meaning lies in
     * `PlansApi`.
     */
    private boolean notifyPeople;

    private PlansApi plansApi;
    private PlanTimesDataHelper timesDataHelper;
    /**
     * True selects `updatePlanTime` and false selects `createPlanTime`. The arguments and the
     * saving step are the same in both branches.
     */
    private boolean isUpdate;
    private boolean sendNotifications;

    public SavePlanTimeLoader(
            Context context,
            int serviceTypeId,
            int planId,
            PlanTime planTime,
            ArrayList<PlanPersonCategory> categories,
            boolean notifyPeople,
            PlansApi plansApi,
            PlanTimesDataHelper timesDataHelper,
            boolean isUpdate,
            boolean sendNotifications) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planTime = planTime;
        this.categories = categories;
        this.notifyPeople = notifyPeople;
        this.plansApi = plansApi;
        this.timesDataHelper = timesDataHelper;
        this.isUpdate = isUpdate;
        this.sendNotifications = sendNotifications;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // not observing anything
    }

    @Override
    public Integer loadInBackground() {

        // Updates or adds the plan time, then saves the returned time to the database

        if (isUpdate) {
            try {
                ApiResponseWrapper wrapper = plansApi.updatePlanTime(getContext(), serviceTypeId, planId, planTime, categories, notifyPeople, sendNotifications);
                // The time is stored locally only when the wrapper counts as a success. The
                // server's copy, cast to `PlanTime`, is what gets saved.
                if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                    timesDataHelper.savePlanTime((PlanTime) wrapper.responseData, getContext());
                }

                // Returning inside the try means the final `return null` is reached only when a
                // branch caught an exception.
                return wrapper.responseCode;

            } catch (Exception e) {
                Log.e(LOG_TAG, "Error updating plan time: " + e);
            }
        } else {
            try {
                // The create path passes the same arguments as the update path.
                ApiResponseWrapper wrapper = plansApi.createPlanTime(getContext(), serviceTypeId, planId, planTime, categories, notifyPeople, sendNotifications);
                if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                    // replace the plan time in the database
                    timesDataHelper.savePlanTime((PlanTime) wrapper.responseData, getContext());
                }
                // A failed create still returns the server's code, so a rejection differs from an
                // exception.
                return wrapper.responseCode;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error adding plan time: " + e);
            }
        }

        // Null tells the caller that an exception was thrown. A server rejection instead returns a
        // code.
        return null;
    }

    @Override
    protected void onReleaseResources(Integer data) {
        // nothing to release
    }


}
