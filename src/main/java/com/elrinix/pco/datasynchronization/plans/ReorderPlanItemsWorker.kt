/*
 * Worker that refreshes item order for a plan after a reorder live event. It parses the event,
 * checks that the plan is stored locally, and fetches the plan's items from the API. It then
 * passes their ids and sequence numbers as two parallel lists to updatePlanItemSequences. Errors
 * are logged and success is returned.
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

class ReorderPlanItemsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private val TAG = ReorderPlanItemsWorker::class.simpleName
        private val planLiveEventsParser = ApiParserFactory.getInstance().planLiveEventsParser
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val plansApi = ApiFactory.getInstance().plansApi

        @JvmStatic
        fun buildInputData(data: String): Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        val data = inputData.getString("data")
        if (data != null) {
            try {
                val planItemReorderLiveEvent = planLiveEventsParser.parsePlanItemReorderLiveEvent(data)
                // Reorders for plans not stored locally are dropped without any API call.
                val hasPlan = plansDataHelper.getPlanCount(planItemReorderLiveEvent.planId, applicationContext) != 0
                if (hasPlan) {
                    // The false argument is passed through unchanged; only the ids and sequences
                    // of the returned items are used.
                    val planItems = plansApi.fetchPlanItemsWithNotes(applicationContext, planItemReorderLiveEvent.serviceTypeId, planItemReorderLiveEvent.planId, false)
                    // itemIds and sequences are index-aligned, so entry i of each describes the
                    // same item: items 12 and 7 with sequences 2 and 1 give the lists [12, 7] and
                    // [2, 1].
                    val itemIds = ArrayList<Int>()
                    val sequences = ArrayList<Int>()
                    for (planItem in planItems) {
                        itemIds.add(planItem.id)
                        sequences.add(planItem.sequence)
                    }

                    // The sequences come straight from the fetched items.
                    plansDataHelper.updatePlanItemSequences(planItemReorderLiveEvent.planId, itemIds, sequences, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        // Returned even after a caught exception, so failed reorders are not retried.
        return Result.success()
    }
}
