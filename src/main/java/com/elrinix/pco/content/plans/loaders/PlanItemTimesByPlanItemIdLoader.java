/*
 * Builds a two-level lookup of time entries for one plan, keyed first by plan item id and then by
 * time id. The plan's items are read first, then each item's times are queried one at a time, so
 * the number of queries grows with the item count. The observer watches both the plan item and
 * plan item time URIs.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanItemTimesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanItemTimesByPlanItemIdLoader extends AsyncTaskLoaderBase<Map<Integer, Map<Integer, PlanItemTime>>> {
    /* data */
    private int planId;

    /* data helpers */
    private PlanItemsDataHelper planItemsHelper;
    private PlanItemTimesDataHelper planItemTimesHelper;

    public PlanItemTimesByPlanItemIdLoader(Context context, int planId, PlanItemsDataHelper planItemsHelper, PlanItemTimesDataHelper planItemTimesHelper) {
        super(context);
        this.planId = planId;
        this.planItemsHelper = planItemsHelper;
        this.planItemTimesHelper = planItemTimesHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemTimes.CONTENT_URI, true, observer);
    }

    @Override
    public Map<Integer, Map<Integer, PlanItemTime>> loadInBackground() {
        // The outer map is keyed by plan item id, not by plan id. It is never null and stays empty
        // when the plan has no items.
        Map<Integer, Map<Integer, PlanItemTime>> itemTimesByPlanId = new HashMap<>();
        // get all plan items for the plan
        List<PlanItem> planItems = planItemsHelper.getPlanItems(planId, getContext());
        if (planItems != null && planItems.size() > 0) {
            // for each plan item in the plan, get the applicable times
            for (PlanItem planItem : planItems) {
                // This is one query per plan item.
                List<PlanItemTime> planItemTimes= planItemTimesHelper.getPlanItemTimes(planItem.getId(), getContext());
                // building a map of times by planTimeId by itemId
                if (planItemTimes != null && planItemTimes.size() > 0) {
                    Map<Integer, PlanItemTime> planItemTimesByPlanTimeId = new HashMap<Integer, PlanItemTime>();
                    for (PlanItemTime planItemTime : planItemTimes) {
                        // If two entries share a time id, the later one overwrites the earlier.
                        // For example, item 7 with times whose ids are 3 and 5 yields {7: {3: t3,
                        // 5: t5}}.
                        planItemTimesByPlanTimeId.put(planItemTime.getTimeId(), planItemTime);
                    }
                    itemTimesByPlanId.put(planItem.getId(), planItemTimesByPlanTimeId);
                }
            }
        }
        return itemTimesByPlanId;
    }

    @Override
    protected void onReleaseResources(Map<Integer, Map<Integer, PlanItemTime>> data) {
    }

}
