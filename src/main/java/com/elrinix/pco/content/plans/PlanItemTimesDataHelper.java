package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.ArrayList;
import java.util.List;

public interface PlanItemTimesDataHelper {

    /**
     * Unlike savePlanItemTimeBatch, this single save takes no operations list and no plan item id.
     */
    void savePlanItemTime(PlanItemTime planItemTime, Context context);

    void savePlanItemTimeBatch(List<PlanItemTime> planItemTimes, int planItemId, ArrayList<ContentProviderOperation> operations, Context context);

    List<PlanItemTime> getPlanItemTimes(int planItemId, Context context);

}
