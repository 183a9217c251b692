/*
 * Observes the plan note categories for one category id. It loads them on the inherited executor
 * and brackets each load with a loading flag supplied by the caller. A change anywhere under the
 * PlanNoteCategories URI reloads the list.
 */
package com.elrinix.pco.content.plans.livedata;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.PlanNoteCategoriesDataHelper;
import com.elrinix.pco.models.organization.PlanNoteCategory;

import java.util.List;

public class PlanNoteCategoriesLiveData extends BaseContentLiveData<List<PlanNoteCategory>> {

    private int categoryId;
    private PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper;
    /**
     * Owned by the caller; it is set true when a load starts and false once getPlanNoteCategories
     * returns, before the list is posted.
     */
    private MutableLiveData<Boolean> loadingState;

    public PlanNoteCategoriesLiveData(Context context, int categoryId, PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper, MutableLiveData<Boolean> loadingState) {
        super(context);
        this.categoryId = categoryId;
        this.planNoteCategoriesDataHelper = planNoteCategoriesDataHelper;
        this.loadingState = loadingState;
    }


    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadingState.postValue(true);
                // Whatever the helper returns, including null, is posted as it is.
                List<PlanNoteCategory> planNoteCategories = planNoteCategoriesDataHelper.getPlanNoteCategories(categoryId, context);
                loadingState.postValue(false);
                postValueAsync(planNoteCategories);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // Because descendants are included, a change to any row URI under PlanNoteCategories
        // triggers a reload, not just a change to the table URI itself.
        context.getContentResolver().registerContentObserver(PCOContentProvider.PlanNoteCategories.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
