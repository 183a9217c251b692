/*
 * Redraws a single scheduler widget after its size options change. The widget id and four sizes
 * come from the worker's input data through the inherited getters, and the widget's NextUp is
 * loaded from the repository.
 */
package com.elrinix.planningcenteronline.appwidgets.scheduler

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

class SchedulerUpdateWidgetOptionsWorker(
    context: Context,
    workerParams: WorkerParameters
) : SchedulerBaseWidgetWorker(context, workerParams) {
    /**
     * Unlike the data worker, this does not notify the team list that its data changed; it only
     * re-renders the views at the new sizes.
     */
    private fun updateWidgets() {
        val appWidgetId = getAppWidgetId(inputData)
        val minWidth: Int = getMinWidth(inputData)
        val minHeight: Int = getMinHeight(inputData)
        val maxWidth: Int = getMaxWidth(inputData)
        val maxHeight: Int = getMaxHeight(inputData)
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        updateWidget(
            applicationContext, appWidgetManager, appWidgetId,
            appWidgetRepository.getNextUp(appWidgetId, applicationContext), minWidth,
            minHeight, maxWidth, maxHeight
        )
    }

    override fun doWork(): Result {
        updateWidgets()
        return Result.success()
    }
}
