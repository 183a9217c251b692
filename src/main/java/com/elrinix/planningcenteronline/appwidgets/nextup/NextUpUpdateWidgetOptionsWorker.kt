/*
 * Options worker that OptionAwareAppWidgetProvider enqueues for next-up widgets when their options
 * change; its doWork reports success without reading its input data or updating any widget.
 */
package com.elrinix.planningcenteronline.appwidgets.nextup

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.elrinix.planningcenteronline.appwidgets.AppWidgetBaseWorker

class NextUpUpdateWidgetOptionsWorker(context: Context,
                                      workerParams: WorkerParameters
) :
    AppWidgetBaseWorker(context, workerParams) {
    override fun doWork(): ListenableWorker.Result {
        return ListenableWorker.Result.success()
    }


}
