/*
 * Defines a WorkManager job that passes a push registration token from its input data to
 * PushNotificationUtils.onDeviceRegistered. buildInputData stores the token under the same key
 * that doWork reads back.
 */
package com.elrinix.planningcenteronline.pushnotifications

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

class RegisterForPushNotificationsWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        val registrationToken = inputData.getString("REGISTRATION_TOKEN")
        try {
            // A null or empty token skips registration. Exceptions are logged and swallowed, so
            // the job reports success in every case and is never retried.
            if (!TextUtils.isEmpty(registrationToken)) {
                pushNotificationUtils.onDeviceRegistered(applicationContext, registrationToken)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error :" + e.message)
        }
        return Result.success()
    }

    companion object {
        private val TAG = RegisterForPushNotificationsWorker::class.simpleName
        /**
         * Resolved once from the factory's singleton when the companion object initializes, then
         * shared by all runs.
         */
        private val pushNotificationUtils: PushNotificationUtils = PushNotificationUtilsFactory.getInstance().utils

        @JvmStatic
        fun buildInputData(registrationToken: String): Data {
            return Data.Builder()
                .putString("REGISTRATION_TOKEN", registrationToken)
                .build()
        }

    }

}
