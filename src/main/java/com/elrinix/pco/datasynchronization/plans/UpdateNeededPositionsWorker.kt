/*
 * Worker that applies one needed-position live event to a locally stored plan. It needs a nonzero
 * organization id, a data string and a local copy of the plan. A destroy event deletes the stored
 * position. Any other event fetches the needed position, then either clears matching positions
 * when its quantity is zero or updates the quantity and, depending on the count returned, replaces
 * matching positions with the fetched one. Every handled event ends by refetching and saving the
 * plan, and errors are logged with success returned.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.Worker

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class UpdateNeededPositionsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private val TAG = UpdateNeededPositionsWorker::class.simpleName
        private val planLiveEventsParser = ApiParserFactory.getInstance().planLiveEventsParser
        private val planPositionsDataHelper = PlanDataHelperFactory.getInstance().planPositions
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val plansApi = ApiFactory.getInstance().plansApi

        @JvmStatic
        fun buildInputData(organizationId: Int, data: String): Data {
            return Data.Builder()
                .putInt("organization_id", organizationId)
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        // A missing organization id reads as 0, which stops all work below.
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val neededPositionLiveEvent = planLiveEventsParser.parseNeededPositionLiveEvent(data)
                val hasPlan = plansDataHelper.getPlanCount(neededPositionLiveEvent.planId, applicationContext) != 0
                if (hasPlan) {
                    // Only this exact type deletes; any other type, including null, takes the
                    // fetch route.
                    if ("NeededPositionDestroyedLiveEvent" == neededPositionLiveEvent.type) {
                        planPositionsDataHelper.deletePlanPosition(neededPositionLiveEvent.planId, neededPositionLiveEvent.neededPositionId, applicationContext)
                    } else {
                        val neededPosition = plansApi.fetchNeededPosition(applicationContext, neededPositionLiveEvent.serviceTypeId, neededPositionLiveEvent.planId, neededPositionLiveEvent.neededPositionId)
                        // A null fetch skips position changes, but the plan refresh below still
                        // runs.
                        neededPosition?.let {
                            // A quantity of zero removes the position's rows rather than storing a
                            // zero-quantity position.
                            if (it.quantity == 0) {
                                // Positions scheduled to "time" are deleted by time id as well as
                                // category and position; a null or any other categoryScheduleTo
                                // uses the delete by category and position.
                                if (it.categoryScheduleTo != null && "time" == it.categoryScheduleTo) {
                                    planPositionsDataHelper.deletePlanPositionsForTime(neededPositionLiveEvent.planId, it.categoryId, it.timeId, it.position, applicationContext)
                                } else {
                                    planPositionsDataHelper.deletePlanPositions(neededPositionLiveEvent.planId, it.categoryId, it.position, applicationContext)
                                }
                            } else {
                                // Only a returned count of 0 leads to clearing matching rows and
                                // saving the fetched position; any other count leaves the rows as
                                // the quantity update left them.
                                val invalidPositionCount = planPositionsDataHelper.updatePlanPositionQuantity(neededPositionLiveEvent.planId, it.id, it.quantity, applicationContext)

                                if (invalidPositionCount == 0) {
                                    if (it.categoryScheduleTo != null && "time" == it.categoryScheduleTo) {
                                        planPositionsDataHelper.deletePlanPositionsForTime(neededPositionLiveEvent.planId, it.categoryId, it.timeId, it.position, applicationContext)
                                    } else {
                                        planPositionsDataHelper.deletePlanPositions(neededPositionLiveEvent.planId, it.categoryId, it.position, applicationContext)
                                    }
                                    // The save follows the delete, so the fetched position is
                                    // written after the matching rows are cleared.
                                    planPositionsDataHelper.savePlanPosition(it, applicationContext)
                                }
                            }
                        }
                    }

                    // The plan is refetched and saved after every event that reaches this point,
                    // including destroy events and a null fetched position.
                    val plan = plansApi.fetchPlan(applicationContext, neededPositionLiveEvent.serviceTypeId, neededPositionLiveEvent.planId)
                    plansDataHelper.savePlan(plan, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        // Success on every path, so WorkManager does not retry a failed event.
        return Result.success()
    }
}
