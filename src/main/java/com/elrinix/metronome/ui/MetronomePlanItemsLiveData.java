/*
 * Loads the current plan's items on the base class's executor and publishes them as LiveData.
 * refreshData reads the current plan id, fetches that plan's items with the flag set to false, and
 * keeps only items whose arrangement id is not 0. It posts the result, or null when the fetch
 * returned null, and brackets the work with true and then false on the shared loading LiveData.
 * registerObserver attaches the base class's observer to both the plan-items URI and the
 * current-values URI, and cancelRefresh detaches it.
 */
package com.elrinix.metronome.ui;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class MetronomePlanItemsLiveData extends BaseContentLiveData<List<PlanItem>> {

    private PlanItemsDataHelper planItemsDataHelper;
    private MetronomeCurrentValuesDataHelper currentValuesDataHelper;

    /**
     * This LiveData belongs to the ViewModel and is only written here, with true before each load
     * and false after it.
     */
    private MutableLiveData<Boolean> loadingLiveData;

    public MetronomePlanItemsLiveData(
            Context context,
            PlanItemsDataHelper planItemsDataHelper,
            MetronomeCurrentValuesDataHelper currentValuesDataHelper,
            MutableLiveData<Boolean> loadingLiveData) {
        super(context);
        this.planItemsDataHelper = planItemsDataHelper;
        this.currentValuesDataHelper = currentValuesDataHelper;
        this.loadingLiveData = loadingLiveData;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadingLiveData.postValue(true);
                // Holds the current plan id, which selects whose items are fetched.
                int selectedServiceTypeId = currentValuesDataHelper.getCurrentPlanId(context);
                List<PlanItem> planItems = planItemsDataHelper.getPlanItemsWithFlag(
                        selectedServiceTypeId,
                        false,
                        context);

                // Left null when the fetch returns null, so observers receive null rather than an
                // empty list.
                List<PlanItem> filteredPlanItems = null;

                if (planItems != null) {
                    // Keep only items that have an arrangement
                    filteredPlanItems = new ArrayList<>();
                    for (PlanItem planItem : planItems) {
                        // Example: items with arrangement ids 5, 0 and 8 leave the items for 5 and
                        // 8, in their original order.
                        if (planItem.getArrangementId() != 0) {
                            filteredPlanItems.add(planItem);
                        }
                    }
                }

                loadingLiveData.postValue(false);
                postValueAsync(filteredPlanItems);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // The true argument also matches descendant URIs, so changes under either path count.
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.PlanItemsWithDetail.CONTENT_URI,
                true, observer);
        context.getContentResolver().registerContentObserver(
                MetronomeCurrentValuesDataHelper.CONTENT_URI,
                true, observer);
    }

    @Override
    protected void cancelRefresh() {
        // One unregister call removes the observer from both URIs it was registered on.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
