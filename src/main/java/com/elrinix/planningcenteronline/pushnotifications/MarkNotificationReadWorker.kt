/*
 * Defines a WorkManager job that reads a notification id from its input data and asks the
 * organization API to mark that notification read. Callers build the input with buildInputData,
 * which writes the same key that doWork reads.
 */
package com.elrinix.planningcenteronline.pushnotifications

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.organization.OrganizationApi

class MarkNotificationReadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val notificationId = inputData.getString("NOTIFICATION_ID")
        // A missing id skips the call. API exceptions are only logged. Either way the job returns
        // success, so WorkManager never retries it.
        if (notificationId != null) {
            try {
                organizationApi.markNotificationRead(applicationContext, notificationId)
            } catch (e: Exception) {
                Log.e(TAG, "Error :" + e.message)
            }
        }
        return Result.success()
    }

    companion object {
        private val TAG = MarkNotificationReadWorker::class.simpleName
        /**
         * Obtained once, when the companion object is first used, and shared by all runs of this
         * worker.
         */
        private val organizationApi: OrganizationApi = ApiFactory.getInstance().organizationApi

        @JvmStatic
        fun buildInputData(notificationId: String): Data {
            return Data.Builder().putString("NOTIFICATION_ID", notificationId).build()
        }
    }
}
