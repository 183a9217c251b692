/*
 * Contract for plan note categories keyed by service type id;
 * ContentProviderServiceTypesDataHelper.saveServiceType calls the save method after applying its
 * own batch.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.models.organization.PlanNoteCategory;

import java.util.List;

public interface PlanNoteCategoriesDataHelper {

    List<PlanNoteCategory> getPlanNoteCategories(int serviceTypeId, Context context);

    void savePlanNoteCategories(List<PlanNoteCategory> planNoteCategories, int serviceTypeId, Context context);
}
