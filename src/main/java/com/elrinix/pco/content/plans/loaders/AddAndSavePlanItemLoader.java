/*
 * Creates a plan item with its notes through the API, writes the returned item into local storage
 * under planId, and returns the new item's id. The API call uses the service and section ids plus
 * the given item id list, while the local save uses planId, so the caller must pass ids that
 * belong together. A null reply or any exception gives a null result, so callers read null as
 * failure.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;

public class AddAndSavePlanItemLoader extends AsyncTaskLoaderBase<Integer> {
    public static final String logTag = AddAndSavePlanItemLoader.class.getSimpleName();

    private int planId;
    private int serviceId;
    private int sectionId;
    private PlanItem item;
    private ArrayList<Integer> itemIds;

    private PlansApi plansApi;
    private PlanItemsDataHelper planItemsDataHelper;

    public AddAndSavePlanItemLoader(Context context, int planId, int serviceId, int sectionId,
                                    PlanItem item, ArrayList<Integer> itemIds,
                                    PlansApi plansApi, PlanItemsDataHelper planItemsDataHelper) {
        super(context);
        this.planId = planId;
        this.serviceId = serviceId;
        this.sectionId = sectionId;
        this.item = item;
        this.itemIds = itemIds;
        this.plansApi = plansApi;
        this.planItemsDataHelper = planItemsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // get content updated in load in background
    }

    @Override
    public Integer loadInBackground() {
        Integer planItemId = null;
        try {
            PlanItem newPlanItem = plansApi.saveItemWithNotes(getContext(), serviceId, sectionId, item, itemIds);
            if (newPlanItem != null) {
                // Without a data helper the local save is skipped, but the new id is still
                // returned.
                if (planItemsDataHelper != null) {
                    planItemsDataHelper.savePlanItemOperation(newPlanItem, planId, null, getContext());
                }
                planItemId = newPlanItem.getId();
            }
        } catch (Exception e) {
            Log.e(logTag, "Error adding plan item: " + e);
        }
        // Stays null when the API returns nothing or any step throws; a throw in the local save
        // happens before the id is read, so it also yields null.
        return planItemId;
    }

    @Override
    protected void onReleaseResources(Integer integer) {
        // no op
    }
}
