/*
 * Defines a WorkManager job that cancels every notification this app has posted. It reports
 * success on each run, so WorkManager never retries it.
 */
package com.elrinix.planningcenteronline.pushnotifications

import android.content.Context

import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

class ClearAllNotificationsWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        NotificationManagerCompat.from(applicationContext).cancelAll()
        return Result.success()
    }

}
