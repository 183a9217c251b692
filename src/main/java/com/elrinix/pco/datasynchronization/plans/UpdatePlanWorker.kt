/*
 * Background job that handles a plan live-event payload. doWork reads an organization id and a raw
 * string from its input and parses the string into a PlanLiveEvent. If the event's service type is
 * stored locally, it fetches that plan from the API and passes it to the plans data helper's
 * removePlan. Callers build the input with createInputData so the keys match what doWork reads.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.plans.PlansApi
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.organization.ServiceTypesDataHelper
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.models.plans.Plan
import com.elrinix.pco.models.plans.PlanLiveEvent
import com.elrinix.pco.parsing.ApiParserFactory
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser

/**
 * Worker that updates a plan
 *
 */

class UpdatePlanWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Companion fields are created once, on first use of the class, so every worker instance
     * shares the same parser, helpers and API client.
     */
    companion object {
        private val logTag = UpdatePlanWorker::class.simpleName
        private val planLiveEventsParser: PlanLiveEventsParser = ApiParserFactory.getInstance().planLiveEventsParser
        private val serviceTypesDataHelper: ServiceTypesDataHelper = OrganizationDataHelperFactory.getInstance().serviceTypesDataHelper
        private val plansDataHelper: PlansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val plansApi: PlansApi = ApiFactory.getInstance().plansApi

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
        // Zero is the missing-value default for the id, so an absent id or an absent data string
        // ends the job without doing anything.
        if (0 != organizationId && null != data) {
            try {
                val planLiveEventData: PlanLiveEvent = planLiveEventsParser.parseLiveEvent(data)
                val serviceTypeCount = serviceTypesDataHelper.getServiceTypeCount(planLiveEventData.serviceTypeId, applicationContext)
                // A count of 0 means the service type is not stored locally, so no network fetch
                // is made.
                if (serviceTypeCount != 0) {
                    val remotePlan: Plan = plansApi.fetchPlan(applicationContext, planLiveEventData.serviceTypeId, planLiveEventData.planId)
                    plansDataHelper.removePlan(remotePlan, applicationContext)
                }
            } catch (ex: Exception) {
                Log.e(logTag, "Error: " + ex.message)
            }
        }
        // Success is returned on every path, including after a logged exception, so WorkManager
        // never retries this job.
        return Result.success()
    }
}
