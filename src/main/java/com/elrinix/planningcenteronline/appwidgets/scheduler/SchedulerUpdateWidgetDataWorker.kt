/*
 * Redraws every placed scheduler widget when its data changes. It first tells each widget's team
 * list that its data changed, then, for each widget id, reads that widget's stored size options,
 * loads its NextUp from the repository and passes both to the shared updateWidget. It needs no
 * input data, because the ids come from AppWidgetManager.
 */
package com.elrinix.planningcenteronline.appwidgets.scheduler

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.elrinix.PlanningCenter.R

class SchedulerUpdateWidgetDataWorker(
    context: Context,
    workerParams: WorkerParameters
) : SchedulerBaseWidgetWorker(context, workerParams) {
    private fun updateWidgets() {
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        val widgetComponent = ComponentName(
            applicationContext,
            SchedulerAppWidgetProvider::class.java
        )
        // The team list is told to reload its items before the views are rebuilt, so the large
        // layout's rows match the new data.
        appWidgetManager.notifyAppWidgetViewDataChanged(
            appWidgetManager.getAppWidgetIds(widgetComponent), R.id.plan_teams_list
        )
        for (appWidgetId in appWidgetManager.getAppWidgetIds(widgetComponent)) {
            // A size missing from the options bundle reads as 0, which hides the app icon and the
            // team summary.
            val options: Bundle = appWidgetManager.getAppWidgetOptions(appWidgetId)
            updateWidget(
                applicationContext, appWidgetManager, appWidgetId,
                appWidgetRepository.getNextUp(appWidgetId, applicationContext),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
            )
        }
    }

    /**
     * Returns success every time updateWidgets returns, with no retry path here.
     */
    override fun doWork(): Result {
        updateWidgets()
        return Result.success()
    }
}
