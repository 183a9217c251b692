/*
 * Refreshes every instance of this widget. It first tells the team and song lists of every widget
 * id that their data changed, so their adapters reload. It then rebuilds each widget's layouts
 * from its stored options bundle and the repository's NextUp for that id. doWork always reports
 * success.
 */
package com.elrinix.planningcenteronline.appwidgets.schedulerandrehearse

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.WorkerParameters
import com.elrinix.PlanningCenter.R

class SchedulerAndRehearseUpdateWidgetDataWorker(context: Context, workerParams: WorkerParameters) :
    SchedulerAndRehearseBaseWidgetWorker(context, workerParams) {

    private fun updateAllWidgets() {
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)

        val componentName = ComponentName(
            applicationContext,
            SchedulerAndRehearseAppWidgetProvider::class.java
        )

        appWidgetManager.notifyAppWidgetViewDataChanged(
            appWidgetManager.getAppWidgetIds(componentName),
            R.id.plan_teams_list
        )
        appWidgetManager.notifyAppWidgetViewDataChanged(
            appWidgetManager.getAppWidgetIds(componentName),
            R.id.plan_songs_list
        )

        // A bundle without a size key gives 0 from getInt, so that widget is laid out as narrow.
        val allAppWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
        for (appWidgetId in allAppWidgetIds) {
            val bundle = appWidgetManager.getAppWidgetOptions(appWidgetId)
            updateWidgetLayouts(
                applicationContext,
                appWidgetManager,
                appWidgetId,
                getAppWidgetRepository().getNextUp(appWidgetId, applicationContext),
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
            )
        }
    }

    override fun doWork(): Result {
        updateAllWidgets()
        return Result.success()
    }
}
