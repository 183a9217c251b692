/*
 * Builds, from local data only, a comma-separated list of signup sheet category ids in a plan that
 * have positions still needing people. It observes the plan positions and signup sheet category
 * tables, so a change to either notifies the observer. For example, positions (category 4,
 * quantity 2), (category 4, quantity 1), (category 9, quantity 0) and (category 6, quantity 1)
 * with sheet categories 4 and 9 give a list holding only "4".
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanSignupSheetCategoriesDataHelper;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NeededSignupsTeamsDataLoader extends AsyncTaskLoaderBase<String> {

    private int planId;

    private PlanPositionsDataHelper planPositionsDataHelper;
    private PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper;

    public NeededSignupsTeamsDataLoader(Context context, int planId,
                                        PlanPositionsDataHelper planPositionsDataHelper,
                                        PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper) {
        super(context);
        this.planId = planId;
        this.planPositionsDataHelper = planPositionsDataHelper;
        this.planSignupSheetCategoriesDataHelper = planSignupSheetCategoriesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // The true flag registers for descendant URIs as well, so changes to single rows under
        // these tables also notify.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanPositions.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanSignupSheetCategories.CONTENT_URI, true, contentObserver);
    }

    @Override
    public String loadInBackground() {
        List<String> categoryIdsToLook = new ArrayList<>();

        List<PlanPosition> positions = planPositionsDataHelper.getPlanPositions(planId, getContext());
        List<Integer> signupSheetCategoryIds = planSignupSheetCategoriesDataHelper.getPlanSignupSheetCategoryIds(planId, getContext());
        // With no positions or no signup categories the loop is skipped, and an empty list is
        // joined.
        if (positions != null && positions.size() > 0 && signupSheetCategoryIds.size() > 0) {
            for (PlanPosition position : positions) {
                // A position counts only with a quantity above 0 and a category on a signup sheet;
                // the int id is boxed, so the Integer list matches by value.
                if (position.getQuantity() > 0
                        && signupSheetCategoryIds.contains(position.getCategoryId())
                        && !categoryIdsToLook.contains(Integer.toString(position.getCategoryId()))) {
                    categoryIdsToLook.add(Integer.toString(position.getCategoryId()));
                }
            }
        }
        return StringUtils.join(categoryIdsToLook, ",");
    }

    @Override
    protected void onReleaseResources(String idString) {

    }
}
