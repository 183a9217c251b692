/*
 * Declares storage for the plan person categories a person belongs to: reading all category ids or
 * only those the person leads, replacing the stored set from a list, and creating a loader for the
 * ids.
 */
package com.elrinix.pco.content.people;

import android.content.Context;

import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.List;

import androidx.loader.content.Loader;

public interface PersonPlanPersonCategoriesDataHelper {

    public List<Integer> getPersonPlanPersonCategoryIds(int personId, Context context);

    public List<Integer> getLeaderPlanPersonCategoryIds(int personId, Context context);

    public void replacePersonPlanPersonCategories(List<PlanPersonCategory> personCategories, int personId, Context context);

    public Loader<List<Integer>> createPersonPlanPersonCategoryIdsLoader(int personId, Context context);

}
