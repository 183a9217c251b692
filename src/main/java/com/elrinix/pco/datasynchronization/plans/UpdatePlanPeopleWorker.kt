/*
 * Keeps local plan-person records in step with a plan person event. A remove event refreshes the
 * plan that the local record belongs to, then deletes the record. Any other event fetches the plan
 * person, and acts only when the plan is stored locally or the person is among the ids from
 * getSyncPersonIds. For such a synced person, it either refreshes the schedule details on the
 * record or, when this plan is not yet stored for them, loads that person's plans. For anyone else
 * it just updates the record. The plan is then fetched and saved. Errors are logged and success is
 * always returned.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class UpdatePlanPeopleWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        private val TAG = UpdatePlanPeopleWorker::class.simpleName

        private val parser = ApiParserFactory.getInstance().planLiveEventsParser
        private val planPeopleDataHelper = PlanDataHelperFactory.getInstance().planPeople
        private val peopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val householdMembersDataHelper =
            PeopleDataHelperFactory.getInstance().householdMembersDataHelper
        private val plansApi = ApiFactory.getInstance().plansApi
        private val peopleApi = ApiFactory.getInstance().peopleApi

        @JvmStatic
        fun createInputData(organizationId: Int, data: String): Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val planPersonLiveEvent =
                    parser.parsePlanPersonLiveEvent(
                        data)
                var shouldFetchPlanFromRemote = false
                // The lookup must come before the delete, because the local record supplies the
                // service type and plan ids used to refresh the plan. When no record exists, the
                // refresh is skipped and only the delete runs.
                if ("RemovePlanPersonLiveEvent" == planPersonLiveEvent.type) {
                    val localPlanPerson =
                        planPeopleDataHelper.getPlanPerson(planPersonLiveEvent.planPersonId,
                            applicationContext)
                    if (localPlanPerson != null) {
                        val plan = plansApi.fetchPlan(
                            applicationContext,
                            localPlanPerson.serviceTypeId,
                            localPlanPerson.planId)
                        plansDataHelper.savePlan(plan, applicationContext)
                    }
                    planPeopleDataHelper.deletePlanPerson(planPersonLiveEvent.planPersonId,
                        applicationContext)
                } else {
                    // Computed once and used twice below: first to decide whether to act at all,
                    // then to choose the synced-person branch.
                    val syncPersonIds =
                        PlanDataSynchronizationUtils.getSyncPersonIds(
                            peopleDataHelper,
                            householdMembersDataHelper,
                            applicationContext)
                    val planPerson = plansApi.fetchPlanPerson(
                        applicationContext,
                        planPersonLiveEvent.serviceTypeId,
                        planPersonLiveEvent.planId,
                        planPersonLiveEvent.planPersonId)
                    val localPlanCount = plansDataHelper.getPlanCount(
                        planPersonLiveEvent.planId,
                        applicationContext)
                    // Example: the plan is not stored locally (count 0), but the fetched personId
                    // is in syncPersonIds, so the flag turns true and the plan is fetched and
                    // saved. With count 0 and a null or non-synced plan person, the event is
                    // dropped.
                    shouldFetchPlanFromRemote = localPlanCount != 0
                    if (!shouldFetchPlanFromRemote && planPerson != null) {
                        shouldFetchPlanFromRemote =
                            syncPersonIds.contains(planPerson.personId)
                    }
                    // only handle plans stored locally or people being synced
                    if (shouldFetchPlanFromRemote) {
                        // person on plan was updated on remote
                        if (planPerson != null) {
                            if (syncPersonIds.contains(planPerson.personId)) {
                                // A positive count means this plan is already stored for the
                                // person, so only schedule details are refreshed. Otherwise the
                                // person's plans are inserted.
                                val planCount = plansDataHelper.countPlans(
                                    planPerson.personId,
                                    planPerson.planId,
                                    applicationContext)
                                val loggedInUserId =
                                    peopleDataHelper.getCurrentPersonId(applicationContext)
                                // refetch schedule and save; the current user's own schedule
                                // uses a different endpoint than a household member's
                                if (planCount > 0) {
                                    val schedule = if (planPerson.personId == loggedInUserId) {
                                        peopleApi.getUnscopedSchedule(applicationContext,
                                            planPerson.personId,
                                            planPerson.id.toString())
                                    } else {
                                        peopleApi.getSchedule(
                                            applicationContext,
                                            loggedInUserId,
                                            planPerson.personId,
                                            planPerson.id.toString())
                                    }
                                    // Without a schedule the record is still updated, just without
                                    // the schedule id and display times copied in.
                                    if (schedule != null) {
                                        planPerson.scheduleId = schedule.id
                                        planPerson.positionDisplayTimes =
                                            schedule.positionDisplayTimes
                                    }
                                    planPeopleDataHelper.updatePlanPerson(planPerson, applicationContext)
                                } else {
                                    // re-fetch and save the person's plans
                                    if (planPerson.personId == loggedInUserId) {
                                        // The logged-in user's plans come from the person-only
                                        // call; a household member's plans come from the call that
                                        // also takes the logged-in user's id.
                                        val plans = peopleApi.getPersonPlans(
                                            applicationContext,
                                            planPerson.personId)
                                        plansDataHelper.insertPlans(plans,
                                            planPerson.personId,
                                            applicationContext)
                                    } else {
                                        val plans = peopleApi.getPlans(
                                            applicationContext,
                                            loggedInUserId,
                                            planPerson.personId)
                                        plansDataHelper.insertPlans(plans,
                                            planPerson.personId,
                                            applicationContext)
                                    }
                                }
                            } else {
                                planPeopleDataHelper.updatePlanPerson(planPerson, applicationContext)
                            }
                        }
                        // Also runs when planPerson is null, which can only happen here when the
                        // plan is stored locally.
                        val plan = plansApi.fetchPlan(
                            applicationContext,
                            planPersonLiveEvent.serviceTypeId,
                            planPersonLiveEvent.planId)
                        plansDataHelper.savePlan(plan, applicationContext)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }
}
