/*
 * Saves one plan's signup sheet categories, given as PlanPersonCategory objects, into the caller's
 * operations list, and reads their ids back by plan.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.ArrayList;
import java.util.List;

public interface PlanSignupSheetCategoriesDataHelper {
    /**
     * Argument order is serviceTypeId then planId; both are int, so swapping them still compiles.
     */
    void savePlanSignupSheetCategories(List<PlanPersonCategory> planSignupSheetCategories,
                                       int serviceTypeId, int planId, PlansDataHelper plansDataHelper,
                                       ArrayList<ContentProviderOperation> operations, Context context);

    List<Integer> getPlanSignupSheetCategoryIds(int planId, Context context);

}
