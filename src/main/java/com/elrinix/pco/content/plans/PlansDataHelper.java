package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.loader.content.Loader;

/**
 * Read and write access to stored plans. The live-data methods return holder objects, and the
 * plain methods return their results directly.
 */
public interface PlansDataHelper {

    Loader<List<Plan>> getPlansLiveData(int serviceTypeId, boolean futureOnly, boolean filterByLivingPlanUsers, boolean excludeArchivedSeries, Context context);

    Loader<List<Plan>> getPersonPlansLiveData(int serviceTypeId, boolean futureOnly, Context context);

    Loader<List<Plan>> getPlansForSeriesLiveData(int seriesId, int serviceTypeId, Context context);

    Loader<Cursor> getPlanCursorLiveData(int planId, Context context);

    Loader<Plan> getPlanLiveData(int planId, Context context);

    Loader<Boolean> isPlanLiveToday(int planId, Context context);

    Loader<String> getPlanTitleLiveData(int planId, Context context);

    Loader<String> getPlanDateLiveData(int planId, Context context);

    Loader<String> getPlanNoteLiveData(int planId, Context context);

    Loader<Cursor> getPlanTimesCursorLiveData(int planId, Context context);

    Loader<Map<Integer, Person>> getPlanPeopleLiveData(int planId, Context context);

    /**
     * PersonSchedulePlansLiveData passes a null filterByThisPlan with includePlansFromBody false.
     * PersonScheduleForPlanLiveData passes the stored plan, which may be null, with
     * includePlansFromBody true.
     */
    List<Plan> loadPersonSchedule(int personId, boolean includeUnconfirmed, boolean includeDeclined, boolean includeLinkedAccounts, boolean includeTentative, boolean includePlansFromBody, Plan filterByThisPlan, Context context);

    List<Plan> loadPlans(int serviceTypeId, Context context);

    int getPlanCount(int serviceTypeId, Context context);

    int countPlans(int serviceTypeId, int seriesId, Context context);

    Plan getPlan(int planId, Context context);

    void deletePlans(List<Plan> oldPlans, int serviceTypeId, Context context);

    void savePlans(List<Plan> updatedPlans, int serviceTypeId, Context context);

    void insertPlans(List<Plan> plans, int serviceTypeId, Context context);

    void updatePlanInSeries(Plan plan, int serviceTypeId, Context context);

    void updatePlanAssignments(int personId, ArrayList<Integer> seriesIds, ArrayList<Integer> planIds, Context context);

    Plan cursorToPlan(Cursor cursor);

    void updatePlanPosition(Plan plan, int initialPosition, Context context);


    Plan readPlan(Cursor cursor) ;


    void updatePlan(Plan plan, Context context);


    void setPlanStatus(Plan plan, int planId, Context context);

    void savePlan(Plan plan, Context context);


    List<Plan> loadPlanSchedules(int personId, boolean includeUnconfirmed, boolean includeDeclined, boolean includeLinkedAccounts, Plan filterByThisPlan, Context context);

    /**
     * Adds operations to the caller's cpo list instead of applying them, so the caller decides
     * when the whole batch runs.
     */
    void addPlanOperations(int lastPlanId, final int planTime, ArrayList<ContentProviderOperation> cpo, Context context);


    void removePlan(Plan plan, Context context);

}
