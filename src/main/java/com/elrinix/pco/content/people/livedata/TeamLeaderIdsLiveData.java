/*
 * Publishes, for one plan, the IDs returned by getLeaderPlanPersonCategoryIds as live data.
 * refreshData queues loadTeamLeaderIds on the inherited executor, which queries through the helper
 * and posts the list. The observer watches the person-plan-person-categories URI tree, so the base
 * class's observer hears edits anywhere under it.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;

import java.util.List;

public class TeamLeaderIdsLiveData extends BaseContentLiveData<List<Integer>> {
    private final int planId;
    private final PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper;

    public TeamLeaderIdsLiveData(Context context, int planId, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper) {
        super(context);
        this.planId = planId;
        this.personPlanPersonCategoriesDataHelper = personPlanPersonCategoriesDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(this::loadTeamLeaderIds);
    }

    /**
     * Runs on the executor thread. planId and the helper are final, so every refresh queries the
     * same plan with the same helper.
     */
    private void loadTeamLeaderIds() {
        List<Integer> leaderIds = personPlanPersonCategoriesDataHelper.getLeaderPlanPersonCategoryIds(planId, context);
        postValueAsync(leaderIds);
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
