/*
 * Declares the plan data-access contract. Methods that return a Loader give observable results,
 * while the List, Plan and int methods return their result directly. PlanLiveData,
 * PersonScheduleForPlanLiveData and PersonSchedulePlansLiveData call getPlan and
 * loadPersonSchedule from inside executor tasks. Every method takes its Context per call rather
 * than the helper holding one, and the write methods split between changing the store through a
 * Context and appending to a caller-owned operations list.
 */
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

public interface PlansDataHelper {

    /**
     * Takes personId and the same personSort, upcoming and includeLinkedAccounts flags as
     * loadPlanSchedules, but hands back a Loader instead of the finished list.
     */
    Loader<List<Plan>> getPlansLiveData(int personId, boolean personSort, boolean upcoming, boolean includeLinkedAccounts, Context context);

    Loader<List<Plan>> getPersonPlansLiveData(int serviceTypeId, boolean includePeople, Context context);

    Loader<List<Plan>> getPersonScheduleForPlanLiveData(int personId, int planId, Context context);

    Loader<Cursor> getPlanCursorLiveData(int planId, Context context);

    Loader<Plan> getPlanLiveData(int planId, Context context);

    Loader<Boolean> isPlanLiveToday(int planId, Context context);

    Loader<String> getPlanTitleLiveData(int planId, Context context);

    Loader<String> getPlanDateLiveData(int planId, Context context);

    Loader<String> getPlanNoteLiveData(int planId, Context context);

    Loader<Cursor> getMediaPlansCursorLiveData(int mediaId, Context context);

    Loader<Map<Integer, Person>> getPlanPeopleLiveData(int planId, Context context);

    /**
     * PersonSchedulePlansLiveData passes a null overridePlan with useHouseholdMemberStatusSemantics false.
     * PersonScheduleForPlanLiveData passes the stored plan, which may be null, with
     * useHouseholdMemberStatusSemantics true.
     */
    List<Plan> loadPersonSchedule(int personId, boolean personSort, boolean upcoming, boolean includeLinkedAccounts, boolean includeHouseholdMembers, boolean useHouseholdMemberStatusSemantics, Plan overridePlan, Context context);

    List<Plan> loadPlans(int serviceTypeId, Context context);

    int getPlanCount(int planId, Context context);

    int countPlans(int personId, int planId, Context context);

    Plan getPlan(int planId, Context context);

    void saveMediaPlans(List<Plan> plans, int mediaId, Context context);

    void savePlans(List<Plan> plans, int serviceTypeId, Context context);

    void insertPlans(List<Plan> plans, int personId, Context context);

    void updatePlanInSeries(Plan plan, int organizationId, Context context);

    void updatePlanItemSequences(int planId, ArrayList<Integer> planItemIds, ArrayList<Integer> sequences, Context context);

    Plan cursorToPlan(Cursor cursor);

    void updatePlanPosition(Plan plan, int organizationId, Context context);


    Plan readPlan(Cursor cursor) ;


    void updatePlan(Plan plan, Context context);


    void setPlanStatus(Plan plan, int personId, Context context);

    void savePlan(Plan plan, Context context);


    /**
     * Takes overridePlan as loadPersonSchedule does but has no household-member flags, so a caller
     * that needs household members or their status semantics has to use loadPersonSchedule.
     */
    List<Plan> loadPlanSchedules(int personId, boolean personSort, boolean upcoming, boolean includeLinkedAccounts, Plan overridePlan, Context context);

    /**
     * Adds operations to the caller's ops list instead of applying them, so the caller decides
     * when the whole batch runs.
     */
    void addPlanOperations(int planId, final int serviceTypeId, ArrayList<ContentProviderOperation> ops, Context context);


    void removePlan(Plan plan, Context context);

}
