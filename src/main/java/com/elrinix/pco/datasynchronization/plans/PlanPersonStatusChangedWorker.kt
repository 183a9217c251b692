/*
 * Worker that updates a locally stored plan person from a status-change live event. It needs a
 * nonzero organization id and a data string, parses the event, and continues only if the plan
 * exists locally. It then fetches the plan person and writes its status, decline reason and
 * declined time ids. If that person is among the synced person ids, it also fetches their schedule
 * and stores the schedule id and position display times on the plan person. Errors are logged and
 * success is returned.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.Worker

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class PlanPersonStatusChangedWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private val TAG = PlanPersonStatusChangedWorker::class.simpleName
        private val planLiveEventsParser = ApiParserFactory.getInstance().planLiveEventsParser
        private val planPeopleDataHelper = PlanDataHelperFactory.getInstance().planPeople
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val peopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper
        private val householdMembersDataHelper = PeopleDataHelperFactory.getInstance().householdMembersDataHelper
        private val plansApi = ApiFactory.getInstance().plansApi
        private val peopleApi = ApiFactory.getInstance().peopleApi

        @JvmStatic
        fun buildInputData(organizationId: Int, data: String): Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        // 0 is the fallback for a missing key, so a stored 0 also reads as absent.
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val planPersonStatusLiveEvent = planLiveEventsParser.parsePlanPersonStatusLiveEvent(data)
                val hasPlan = plansDataHelper.getPlanCount(planPersonStatusLiveEvent.planId, applicationContext) != 0
                if (hasPlan) {
                    val planPerson = plansApi.fetchPlanPerson(applicationContext,
                        planPersonStatusLiveEvent.serviceTypeId,
                        planPersonStatusLiveEvent.planId,
                        planPersonStatusLiveEvent.planPersonId)

                    if (planPerson != null) {
                        // The update is keyed by the event's plan and plan person ids, not the
                        // fetched object's, and it runs even when the person is not in the synced
                        // set.
                        planPeopleDataHelper.updatePlanPeopleStatus(planPersonStatusLiveEvent.planId, planPersonStatusLiveEvent.planPersonId,
                            planPerson.status,
                            planPerson.declineReason,
                            planPerson.declinedTimeIds, applicationContext)

                        val syncPersonIds = PlanDataSynchronizationUtils.getSyncPersonIds(
                            peopleDataHelper, householdMembersDataHelper, applicationContext)

                        // Only people in the synced set trigger the extra schedule request; for
                        // everyone else the status update is the only write.
                        if (syncPersonIds.contains(planPerson.personId)) {
                            val currentPersonId = peopleDataHelper.getCurrentPersonId(applicationContext)
                            // The current person uses the unscoped lookup, while anyone else is
                            // looked up through the current person's id; both key the schedule by
                            // the plan person id as a string.
                            val schedule = if (planPerson.personId == currentPersonId) {
                                peopleApi.getUnscopedSchedule(applicationContext, planPerson.personId, planPerson.id.toString())
                            } else {
                                peopleApi.getSchedule(applicationContext, currentPersonId, planPerson.personId, planPerson.id.toString())
                            }
                            // A null schedule leaves only the status update in place, with no
                            // second write.
                            schedule?.let {
                                planPerson.scheduleId = it.id
                                planPerson.positionDisplayTimes = it.positionDisplayTimes
                                planPeopleDataHelper.updatePlanPerson(planPerson, applicationContext)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        // Success is returned on every path, including caught failures.
        return Result.success()
    }
}
