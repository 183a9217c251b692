/*
 * Worker that applies one item-attachment live event to local storage. It parses the data string
 * into an event and continues only if the event's plan is stored locally. For a removal event it
 * deletes the attachment by id. For any other event type it fetches the attachment from the plans
 * API and saves it. Errors are logged and the result is success in every case.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.Worker

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.SharedDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.parsing.ApiParserFactory

class ItemAttachmentChangedWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private val TAG = ItemAttachmentChangedWorker::class.simpleName
        private val planLiveEventsParser = ApiParserFactory.getInstance().planLiveEventsParser
        private val plansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val attachmentsDataHelper = SharedDataHelperFactory.getInstance().attachmentsDataHelper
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
                val attachmentLiveEvent = planLiveEventsParser.parseItemAttachmentLiveEvent(data)
                // Events for plans not held locally are ignored, so no attachment is fetched or
                // deleted for a plan that was never synced.
                val hasPlan = plansDataHelper.getPlanCount(attachmentLiveEvent.planId, applicationContext) != 0
                if (hasPlan) {
                    // Any type other than this exact string, including null, is treated as an add
                    // or change and triggers a fetch.
                    if ("RemoveItemAttachmentLiveEvent" == attachmentLiveEvent.type) {
                        attachmentsDataHelper.deleteAttachment(attachmentLiveEvent.attachmentId, applicationContext)
                    } else {
                        val attachment = plansApi.fetchAttachment(applicationContext, attachmentLiveEvent.serviceTypeId, attachmentLiveEvent.planId, attachmentLiveEvent.attachmentId)
                        attachmentsDataHelper.saveAttachment(attachment, applicationContext)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        // Returned even after an exception, so a failed event is not retried.
        return Result.success()
    }
}
