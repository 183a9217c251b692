/*
 * Reacts to a plan item time event without needing an organization id. The serialized payload is
 * parsed, and that one item time is fetched from the API and saved only when both its plan and its
 * item are already stored locally. Errors are logged and success is still returned, so nothing is
 * retried.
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

class UpdatePlanItemTimesWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        private val TAG = UpdatePlanItemTimesWorker::class.simpleName

        private val parser = ApiParserFactory.getInstance().planLiveEventsParser
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val planItemsDataHelper = PlanDataHelperFactory.getInstance().planItems
        private val planItemTimesDataHelper = PlanDataHelperFactory.getInstance().planItemTimes
        private val plansApi = ApiFactory.getInstance().plansApi

        @JvmStatic
        fun createInputData(data: String): Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        val data = inputData.getString("data")
        if (data != null) {
            try {
                val planItemTimeLiveEvent =
                    parser.parsePlanItemTimeLiveEvent(data)
                val localPlanCount =
                    plansDataHelper.getPlanCount(
                        planItemTimeLiveEvent.planId,
                        applicationContext)
                // Both counts must be non-zero. The item count is queried only after the plan
                // check passes, because && short-circuits.
                if (localPlanCount != 0 &&
                    planItemsDataHelper.countPlanItems(
                        planItemTimeLiveEvent.itemId,
                        applicationContext) != 0) {
                    val planItemTime = plansApi.fetchPlanItemTime(
                        applicationContext,
                        planItemTimeLiveEvent.serviceTypeId,
                        planItemTimeLiveEvent.planId,
                        planItemTimeLiveEvent.itemId,
                        planItemTimeLiveEvent.itemTimeId
                    )
                    // The fetched time is saved as returned, with no null check here.
                    planItemTimesDataHelper.savePlanItemTime(planItemTime, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }
}
