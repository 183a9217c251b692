/*
 * Applies one plan item event to local storage, after the payload is parsed and the plan is found
 * to be stored locally. A destroy event deletes the item. Any other event fetches the item from
 * the API and saves it under the organization id. In both cases the whole plan is then fetched and
 * saved, so plan-level data follows the item change. Errors are logged and success is always
 * returned.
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

class UpdatePlanItemsWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        private val TAG = UpdatePlanItemsWorker::class.simpleName

        private val parser = ApiParserFactory.getInstance().planLiveEventsParser
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val planItemsDataHelper = PlanDataHelperFactory.getInstance().planItems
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
        // A missing organization id defaults to 0, which makes the worker skip all work.
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val planItemLiveEvent =
                    parser.parsePlanItemLiveEvent(data)
                val localPlanCount =
                    plansDataHelper.getPlanCount(planItemLiveEvent.planId, applicationContext)
                if (localPlanCount != 0) {
                    // Only the exact type string DestroyItemLiveEvent deletes. Every other type,
                    // including unknown ones, is handled as a create or update.
                    if ("DestroyItemLiveEvent" == planItemLiveEvent.type) {
                        planItemsDataHelper.deletePlanItem(planItemLiveEvent.planId,
                            planItemLiveEvent.itemId,
                            applicationContext)
                    } else {
                        val planItem = plansApi.fetchPlanItem(
                            applicationContext,
                            planItemLiveEvent.serviceTypeId,
                            planItemLiveEvent.planId,
                            planItemLiveEvent.itemId
                        )
                        // A null item from the API is skipped, but the plan refresh below still
                        // runs.
                        if (planItem != null) {
                            planItemsDataHelper.savePlanItemOperation(
                                planItem,
                                organizationId,
                                null,
                                applicationContext)
                        }
                    }
                    val plan =
                        plansApi.fetchPlan(
                            applicationContext,
                            planItemLiveEvent.serviceTypeId,
                            planItemLiveEvent.planId)
                    plansDataHelper.savePlan(plan, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }
}
