/*
 * Publishes the plan person categories of one service type as LiveData. The categories are loaded
 * on the inherited executor, and an observer is kept on the plan person categories URI tree while
 * registered.
 */
package com.elrinix.pco.content.organization.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.List;

public class ServiceTypeTeamsLiveData extends BaseContentLiveData<List<PlanPersonCategory>> {

    private final int serviceTypeId;
    private final PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;

    public ServiceTypeTeamsLiveData(Context context, int serviceTypeId, PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
    }


    private void loadPlanPersonCategories() {
        // The two false arguments are loadPositions and includeArchived, so positions are not
        // loaded and archived categories are left out.
        postValueAsync(planPersonCategoriesDataHelper.getPlanPersonCategories(serviceTypeId, false, false, context));
    }

    @Override
    protected void refreshData() {
        // The lambda moves the query off the calling thread; postValueAsync inside it hands the
        // list back.
        executor.execute(() -> loadPlanPersonCategories());
    }

    @Override
    protected void registerObserver() {
        // Every change under PlanPersonCategories.CONTENT_URI notifies the observer, including
        // changes to other service types.
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanPersonCategories.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
