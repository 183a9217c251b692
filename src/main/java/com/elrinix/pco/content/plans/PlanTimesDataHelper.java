/*
 * Declares a plan's time operations. Times are saved as a batch, grouped under String keys, or
 * singly. They are read by plan and time type as lists or raw Cursors, and through AndroidX
 * Loaders filtered by people, included ids or declined ids. readPlanTime turns a Cursor into a
 * PlanTime, which lets callers of the Cursor-returning methods build model objects themselves.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.loader.content.Loader;

public interface PlanTimesDataHelper {

    /**
     * The only save here that takes the organization helper. Its id order is organization, service
     * type, plan, while savePlanTimesByKey below takes plan, service type, organization; all are
     * int, so a swap compiles.
     */
    void savePlanTimesBatch(List<PlanTime> planTimes,
                            int organizationId, int serviceTypeId, int planId,
                            ArrayList<ContentProviderOperation> operations,
                            OrganizationDataHelper organizationDataHelper,
                            ServiceTypesDataHelper serviceTypesDataHelper,
                            PlansDataHelper plansDataHelper, Context context);

    void savePlanTimesByKey(Map<String, List<PlanTime>> planTimesForKey, int planId, int serviceTypeId, int organizationId, ArrayList<ContentProviderOperation> operations, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    void deletePlanTimes(int planTimeId, Context context);

    List<PlanTime> getPlanTimesByType(int planId, String timeType, Context context);

    /**
     * getIncludedCategoryIds and getCategoryReminders are keyed by a plan time id, not a plan id.
     */
    List<Integer> getIncludedCategoryIds(int planTimeId, Context context);

    List<CategoryReminder> getCategoryReminders(int planTimeId, Context context);

    Cursor getPlanTimesCursor(int planId, String timeType, Context context);

    void savePlanTime(PlanTime planTime, Context context);

    Loader<List<PlanTime>> fetchPlanTimesForPeople(int planId, List<String> timeTypes,
                                                    List<Integer> personIds, boolean onlyIncluded,
                                                    PlanPeopleDataHelper planPeopleDataHelper,
                        PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper,
                                                   Context context);

    /**
     * includedTimeIds is passed as a single String here and in fetchPlanTimesByIds, unlike
     * declinedTimeIds, which is a list.
     */
    Loader<List<PlanTime>> fetchPlanTimesInRange(int planId, String timeType,
                                                               String includedTimeIds,
                                                               Context context);

    /**
     * fetchPlanTimesCursor takes a list of time types, while fetchPlanTimesCursorAsync and
     * getPlanTimesCursor take a single one.
     */
    Loader<Cursor> fetchPlanTimesCursor(int planId, List<String> timeTypes, Context context);

    Loader<Cursor> fetchPlanTimesCursorAsync(int planId, String timeType, Context context);

    Loader<List<PlanTime>> fetchPlanTimesByIds(int planId, String timeType,
                                               String includedTimeIds,
                                               List<Integer> declinedTimeIds, Context context);

    Loader<List<PlanPersonCategory>> fetchPlanPersonCategories(int planId, int timeId, Context context);

    PlanTime readPlanTime(Cursor cursor);
}
