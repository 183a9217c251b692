/*
 * Mirrors a plan note event into local storage, but only for plans already stored locally. A
 * destroy event deletes that one note by id. Any other event fetches every note of the plan, then
 * saves each note that has visible text and deletes each note that is blank. The plan itself is
 * then fetched and saved. Errors are logged and success is always returned.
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

class UpdatePlanNotesWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        private val TAG = UpdatePlanNotesWorker::class.simpleName

        private val parser = ApiParserFactory.getInstance().planLiveEventsParser
        private val planNotesDataHelper = PlanDataHelperFactory.getInstance().planNotes
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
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
        val organizationId = inputData.getInt("organization_id", 0)
        val data = inputData.getString("data")
        if (organizationId != 0 && data != null) {
            try {
                val planNoteLiveEvent = parser.parsePlanNoteLiveEvent(data)
                val localPlanCount = plansDataHelper.getPlanCount(planNoteLiveEvent.planId, applicationContext)
                if (localPlanCount != 0) {
                    // The delete uses only the note id from the event and makes no API call for
                    // notes.
                    if ("DestroyPlanNoteLiveEvent" == planNoteLiveEvent.type) {
                        planNotesDataHelper.deletePlanNote(planNoteLiveEvent.planNoteId, applicationContext)
                    } else {
                        // A null list leaves local notes as they are. Notes absent from the
                        // returned list are not touched here.
                        val planNotes = plansApi.fetchPlanNotes(applicationContext, planNoteLiveEvent.serviceTypeId, planNoteLiveEvent.planId)
                        planNotes?.forEach {
                            // Trimming every character up to and including space strips whitespace
                            // and control characters. A note of "  \n" becomes empty and is
                            // deleted rather than saved, and a null note is deleted as well.
                            val strippedNotes = it.note?.trim { char -> char <= ' ' }
                            if (strippedNotes != null && strippedNotes != "") {
                                planNotesDataHelper.savePlanNote(it, applicationContext)
                            } else {
                                planNotesDataHelper.deletePlanNote(it.id, applicationContext)
                            }
                        }
                    }
                    val plan = plansApi.fetchPlan(applicationContext, planNoteLiveEvent.serviceTypeId, planNoteLiveEvent.planId)
                    plansDataHelper.savePlan(plan, applicationContext)
                }
            } catch (e:Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        return Result.success()
    }
}
