/*
 * Declares operations on the people scheduled on a plan. It covers reading, saving, updating and
 * deleting PlanPerson records, plus Loader-based category, position and service time summaries.
 * Many methods receive other helpers as parameters on each call rather than this interface holding
 * them: plans, people, attendances, team leaders, person plan person categories and service types.
 * The caller supplies that wiring.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.organization.TeamLeadersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionSummary;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionsParameters;
import com.elrinix.pco.models.plans.PlanPeopleCategoryServiceTimeSummary;
import com.elrinix.pco.models.plans.PlanPeopleCategorySummary;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public interface PlanPeopleDataHelper {

    /**
     * savePlanPeopleBatch takes a flat list and only a plan id. savePlanPeopleForService below
     * also takes service type and organization ids and the service types and plans helpers.
     */
    void savePlanPeopleBatch(List<PlanPerson> flatList, int planId, ArrayList<ContentProviderOperation> operations, Context context);

    List<PlanPerson> getPlanPeopleForService(int planId, Context context);

    Loader<List<PlanPeopleCategorySummary>> fetchPlanPeopleCategorySummaries(int planId, int serviceTypeId, boolean includeEmptyCategories, Context context);

    /**
     * The plans, people and attendances helpers are supplied here rather than held.
     */
    Loader<List<PlanPeopleCategoryPositionSummary>> fetchPlanPeoplePositionSummaries(int planId,
                    int serviceTypeId, int categoryId, int timeId,
                    boolean filterByTime, boolean showEmptyPositions, boolean restrictedView,
                    PlansDataHelper plansDataHelper,
                    PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper,
                    PeopleDataHelper peopleDataHelper,
                    AttendancesDataHelper attendancesDataHelper,
                    Context context);

    /**
     * Unlike the other summary loaders, this one takes serviceTypeId before planId; both are int,
     * so swapping them still compiles. It also takes use24HourTime and a timeZone string.
     */
    Loader<List<PlanPeopleCategoryPositionsParameters>> fetchPlanPeopleCategoryPositionParameters(
                    int serviceTypeId, int planId, int personId, boolean includeEmpty,
                    boolean use24HourTime, String timeZone,
                    boolean byTimeSlot,
                    PlansDataHelper plansDataHelper,
                    PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper,
                    Context context);

    /**
     * Needs only the plans helper among the other helpers, where the position summaries above need
     * four.
     */
    Loader<List<PlanPeopleCategoryServiceTimeSummary>> fetchPlanPeopleServiceTimeSummaries(
            int planId, int categoryId, boolean includeEmptyTimes,
            PlansDataHelper plansDataHelper,
            Context context);

    /**
     * Also loads the plan person's attendances, so the attendances helper must be passed in.
     */
    Loader<PlanPerson> fetchPlanPersonForAttendance(
            int planPersonId,
            AttendancesDataHelper attendancesDataHelper,
            Context context);

    void savePlanPeopleForService(List<PlanPerson> planPeople,
                  int planId, int serviceTypeId, int organizationId,
                  ArrayList<ContentProviderOperation> operations,
                  ServiceTypesDataHelper serviceTypesDataHelper,
                  PlansDataHelper plansDataHelper,
                  Context context);

    void savePlanPerson(PlanPerson planPerson, Context context);

    /**
     * deletePlanPerson takes only the plan person id, while deletePlanPeople below also takes the
     * plan id.
     */
    void deletePlanPerson(int planPersonId, Context context);

    void deletePlanPeople(int planId, int planPersonId, Context context);

    PlanPerson getPlanPerson(int planPersonId, Context context);

    List<PlanPerson> getPlanPeopleByCategory(int planId, int categoryId, Context context);

    /**
     * The first two parameters are both person ids, personId and replyToPersonId, ahead of the
     * organization, service type and category ids. The people and team leaders helpers are
     * supplied per call.
     */
    Loader<List<Person>> fetchPeopleForPlanCategory(int personId, int replyToPersonId, int organizationId,
                                                          int serviceTypeId, int categoryId,
                                                          PeopleDataHelper peopleDataHelper,
                                                          TeamLeadersDataHelper teamLeadersDataHelper,
                                                          Context context);

    /**
     * countPlanPeople and getPlanPeopleByIds both take a decline flag, but with opposite senses by
     * name: excludeDeclines here and getDeclines there.
     */
    int countPlanPeople(int planId, int categoryId, boolean excludeDeclines, Context context);

    List<PlanPerson> getPlanPeopleByIds(int planId, List<Integer> personIds, boolean getDeclines, Context context);

    /**
     * Looks a plan person up by plan, person and category ids plus a position given as a String
     * name, not an id.
     */
    PlanPerson findPlanPerson(int planId, int personId, int categoryId, String position, Context context);

    /**
     * Status and decline reason are Strings. declinedTimeIds is a list of time ids, the same shape
     * as the declinedTimeIds parameter of PlanTimesDataHelper.fetchPlanTimesByIds.
     */
    void updatePlanPeopleStatus(int planId, int planPersonId, String status, String declineReason, List<Integer> declinedTimeIds, Context context);

    void updatePlanPerson(PlanPerson planPerson, Context context);
}
