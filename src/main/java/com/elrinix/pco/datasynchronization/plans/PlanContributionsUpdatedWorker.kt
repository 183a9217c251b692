/*
 * Worker that parses a plan-contributions-updated live event from its input data string and asks
 * the plans data helper for that plan's local count. Parse or lookup failures are caught and
 * logged. The result is success either way, so WorkManager does not retry.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.Worker

import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class PlanContributionsUpdatedWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private val TAG = PlanContributionsUpdatedWorker::class.simpleName
        private val planLiveEventsParser = ApiParserFactory.getInstance().planLiveEventsParser
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans

        @JvmStatic
        fun buildInputData(data: String): Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        // When the "data" key is missing, parsing is skipped entirely.
        val data = inputData.getString("data")
        if (data != null) {
            try {
                val planContributionsUpdatedLiveEvent = planLiveEventsParser.parsePlanContributionsUpdatedLiveEvent(data)
                plansDataHelper.getPlanCount(planContributionsUpdatedLiveEvent.planId, applicationContext)
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }
}
