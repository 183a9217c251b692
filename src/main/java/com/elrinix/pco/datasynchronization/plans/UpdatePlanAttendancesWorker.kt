/*
 * Handles one attendance change that arrives as a serialized payload in the WorkManager input
 * data. The payload is parsed, and the service type, plan and team member ids are cut out of the
 * attendance's API link. Only when that plan is already stored locally, the person's attendances
 * for the plan are fetched from the API and replace the local ones. The parser, data helpers and
 * API client live in the companion object, so every worker instance shares them. Errors are logged
 * and success is still returned, so WorkManager never retries.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory
import java.util.regex.Matcher
import java.util.regex.Pattern

class UpdatePlanAttendancesWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        private val TAG = UpdatePlanAttendancesWorker::class.simpleName

        private val parser = ApiParserFactory.getInstance().plansParser
        private val serviceTypesDataHelper =
            OrganizationDataHelperFactory.getInstance().serviceTypesDataHelper
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val attendancesDataHelper = PlanDataHelperFactory.getInstance().attendances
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
        // A missing organization id reads as the default 0, which the check below treats as no
        // input.
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val attendance = parser.parseAttendance(data)
                // For a link such as .../service_types/12/plans/34/team_members/56/attendances/78,
                // the three calls yield "12", "34" and "56". A non-numeric segment makes toInt
                // throw, which lands in the catch.
                val serviceTypeId =
                    extractBetween(attendance.apiLink, "/service_types/", "/plans/")
                val planId =
                    extractBetween(attendance.apiLink, "/plans/", "/team_members/")
                val personId =
                    extractBetween(attendance.apiLink, "/team_members/", "/attendances/")
                if (serviceTypeId != null && planId != null && personId != null) {
                    // Events for plans not stored locally are ignored without any API call.
                    val localPlanCount = plansDataHelper.getPlanCount(planId.toInt(), applicationContext)
                    if (localPlanCount != 0) {
                        val attendances = plansApi.fetchPersonAttendances(
                            applicationContext,
                            serviceTypeId.toInt(),
                            planId.toInt(),
                            personId.toInt())
                        attendancesDataHelper.replaceAttendancesForPlanTime(
                            attendances,
                            personId.toInt(),
                            planId.toInt(),
                            serviceTypeId.toInt(),
                            organizationId,
                            null,
                            serviceTypesDataHelper,
                            plansDataHelper,
                            applicationContext)
                    }
                }
            } catch (e:Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }

    /**
     * Returns the text between the first startAt and the nearest endBefore after it. Returns null
     * when value is null or either marker is missing.
     */
    private fun extractBetween(value: String?, startAt: String, endBefore: String): String? {
        if (value == null) {
            return null
        }
        // The markers become regex source, so they must contain no regex metacharacters. The
        // reluctant group stops at the first endBefore, and DOTALL lets the match span line
        // breaks.
        val pattern: Pattern = Pattern.compile("$startAt(.*?)$endBefore", Pattern.DOTALL)
        val matcher: Matcher = pattern.matcher(value)
        if (matcher.find()) {
            return matcher.group(1)
        }
        return null
    }
}
