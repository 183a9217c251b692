/*
 * Applies one plan time event, but only for plans already stored locally. A remove event deletes
 * the time by its id. Any other event fetches that time from the API and saves it when one is
 * returned. Afterwards the plan is fetched and passed to savePlan and then to removePlan, in that
 * order. Errors are logged and success is always returned, so WorkManager does not retry.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class UpdatePlanTimesWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        private val TAG = UpdatePlanTimesWorker::class.simpleName

        private val parser = ApiParserFactory.getInstance().planLiveEventsParser
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val planTimesDataHelper = PlanDataHelperFactory.getInstance().planTimes
        private val plansApi = ApiFactory.getInstance().plansApi

        @JvmStatic
        fun createInputData(organizationId: Int, data: String): Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        // A missing organization id defaults to 0, which skips all work.
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val planTimeLiveEvent = parser.parsePlanTimeLiveEvent(data)
                val localPlanCount =
                    plansDataHelper.getPlanCount(planTimeLiveEvent.planId, applicationContext)
                if (localPlanCount != 0) {
                    // Only the exact type RemovePlanTimeLiveEvent deletes. Every other type is
                    // treated as an add or change.
                    if ("RemovePlanTimeLiveEvent" == planTimeLiveEvent.type) {
                        planTimesDataHelper.deletePlanTimes(planTimeLiveEvent.timeId,
                            applicationContext)
                    } else {
                        val planTime = plansApi.fetchPlanTime(
                            applicationContext,
                            planTimeLiveEvent.serviceTypeId,
                            planTimeLiveEvent.planId,
                            planTimeLiveEvent.timeId
                        )
                        // A null time is skipped without deleting anything, and the plan step
                        // below still runs.
                        if (planTime != null) {
                            planTimesDataHelper.savePlanTime(planTime, applicationContext)
                        }
                    }
                    val plan =
                        plansApi.fetchPlan(applicationContext, planTimeLiveEvent.serviceTypeId,
                            planTimeLiveEvent.planId)
                    plansDataHelper.savePlan(plan, applicationContext)
                    plansDataHelper.removePlan(plan, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }
}
