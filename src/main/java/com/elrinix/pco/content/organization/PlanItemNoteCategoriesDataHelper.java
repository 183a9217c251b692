/*
 * Contract for plan item note categories keyed by service type id: save a list, read it back
 * directly, or create a loader that reads it.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.models.organization.PlanItemNoteCategory;

import java.util.List;

import androidx.loader.content.Loader;

public interface PlanItemNoteCategoriesDataHelper {

    void savePlanItemNoteCategories(List<PlanItemNoteCategory> planItemNoteCategories, int serviceTypeId, Context context);

    List<PlanItemNoteCategory> getPlanItemNoteCategories(int serviceTypeId, Context context);

    Loader<List<PlanItemNoteCategory>> createPlanItemNoteCategoriesLoader(int serviceTypeId, Context context);
}
