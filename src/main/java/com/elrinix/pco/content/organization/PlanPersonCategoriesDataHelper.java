/*
 * Declares how plan person categories are read, saved and fetched for one service type, either as
 * a plain list or wrapped in a Loader. The interface holds no collaborators: the plans,
 * person-category and people helpers are passed as arguments to the two async methods.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.List;

import androidx.loader.content.Loader;

/**
 * Read and write access to plan person categories per service type; the async variants return a
 * Loader wrapping the list.
 */
public interface PlanPersonCategoriesDataHelper {
    /**
     * loadPositions and includeArchived are separate switches. ServiceTypeTeamsLiveData passes
     * false for both, and PlanPersonCategoriesLoader passes its showAll flag as includeArchived.
     */
    List<PlanPersonCategory> getPlanPersonCategories(int serviceTypeId, boolean loadPositions, boolean includeArchived, Context context);
    void savePlanPersonCategories(List<PlanPersonCategory> planPersonCategories, int serviceTypeId, Context context);
    List<PlanPersonCategory> fetchPlanPersonCategories(int serviceTypeId, boolean includeArchived, Context context);
    /**
     * Unlike fetchPlanPersonCategoriesAsync, this variant also takes a plan's excluded category
     * ids and category reminders, and a showAllDetails flag in place of includeArchived.
     */
    Loader<List<PlanPersonCategory>> updatePlanPersonCategoriesAsync(int serviceTypeId, int planId, List<Integer> excludedCategoryIds, List<CategoryReminder> categoryReminders, boolean showAllDetails, PlansDataHelper plansDataHelper, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper, PeopleDataHelper peopleDataHelper, Context context);
    Loader<List<PlanPersonCategory>> fetchPlanPersonCategoriesAsync(int serviceTypeId, int planId, boolean includeArchived, PlansDataHelper plansDataHelper, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper, PeopleDataHelper peopleDataHelper, Context context);
}
