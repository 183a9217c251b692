/*
 * Rebuilds one widget after its size options change. The widget id and the four dp sizes come from
 * the work's input data, and the repository supplies that widget's NextUp. No list-data
 * notification is sent here, and doWork always reports success.
 */
package com.elrinix.planningcenteronline.appwidgets.schedulerandrehearse

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.work.WorkerParameters

class SchedulerAndRehearseUpdateWidgetOptionsWorker(context: Context, workerParams: WorkerParameters) :
    SchedulerAndRehearseBaseWidgetWorker(context, workerParams) {

    /**
     * Min and max sizes are passed in the order updateWidgetLayouts expects, which pairs them into
     * its portrait and landscape layouts.
     */
    private fun updateSingleWidget() {
        val appWidgetId = getAppWidgetId(inputData)
        val dpMinWidth = getMinWidth(inputData)
        val dpMinHeight = getMinHeight(inputData)
        val dpMaxWidth = getMaxWidth(inputData)
        val dpMaxHeight = getMaxHeight(inputData)

        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        updateWidgetLayouts(
                applicationContext,
                appWidgetManager,
                appWidgetId,
                getAppWidgetRepository().getNextUp(appWidgetId, applicationContext),
                dpMinWidth,
                dpMinHeight,
                dpMaxWidth,
                dpMaxHeight
            )
    }

    override fun doWork(): Result {
        updateSingleWidget()
        return Result.success()
    }
}
