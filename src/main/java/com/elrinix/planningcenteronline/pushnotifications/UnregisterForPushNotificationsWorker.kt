/*
 * Defines a WorkManager job that unregisters a push device through PushNotificationUtils. It uses
 * the registration token plus the token, token secret and refresh token carried in its input data.
 * buildInputData writes all four values under the keys doWork reads, so the key strings in both
 * places must stay identical.
 */
package com.elrinix.planningcenteronline.pushnotifications

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

class UnregisterForPushNotificationsWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        val registrationToken = inputData.getString("REGISTRATION_TOKEN")
        val token = inputData.getString("TOKEN")
        val tokenSecret = inputData.getString("TOKEN_SECRET")
        // The refresh token travels under the TOKEN_RAW_RESPONSE key rather than a key matching
        // its name, and buildInputData writes it under that same key.
        val refreshToken = inputData.getString("TOKEN_RAW_RESPONSE")
        try {
            // Only a null or empty registration token skips the call; the other three values are
            // passed through even when null. Failures are logged, and the job still returns
            // success, so it is not retried.
            if (!TextUtils.isEmpty(registrationToken)) {
                pushNotificationUtils.unregisterPushDevice(
                    applicationContext,
                    registrationToken,
                    token,
                    tokenSecret,
                    refreshToken
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error :" + e.message)
        }
        return Result.success()
    }

    companion object {
        private val TAG = UnregisterForPushNotificationsWorker::class.simpleName
        private val pushNotificationUtils: PushNotificationUtils = PushNotificationUtilsFactory.getInstance().utils

        @JvmStatic
        fun buildInputData(
            registrationToken: String,
            token: String,
            tokenSecret: String,
            refreshToken: String
        ): Data {
            return Data.Builder()
                .putString("REGISTRATION_TOKEN", registrationToken)
                .putString("TOKEN", token)
                .putString("TOKEN_SECRET", tokenSecret)
                .putString("TOKEN_RAW_RESPONSE", refreshToken)
                .build()
        }
    }

}
