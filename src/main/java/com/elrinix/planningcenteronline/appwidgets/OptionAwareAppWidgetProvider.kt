/*
 * Base home-screen widget provider that turns widget lifecycle callbacks and two custom broadcast
 * actions into WorkManager jobs. Subclasses supply their own provider class, a data worker and an
 * options worker. The base uses the provider class to look up its own widget ids and enqueues no
 * one-time work when it has none. One hourly periodic refresh, shared by name across all planner
 * widget providers, is scheduled on enable and update and cancelled only once no planner provider
 * has widgets left. A refreshing flag in the shared repository is set true by the refresh button
 * and reset to false on enable and update.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory
import com.elrinix.pco.appwidgets.RefreshNextUpDataWorker
import java.util.concurrent.TimeUnit

abstract class OptionAwareAppWidgetProvider : AppWidgetProvider() {

    /**
     * These are read from the factory singleton each time a provider instance is constructed, so
     * the factory must be ready before any widget broadcast arrives.
     */
    private val appWidgetRepository = AppWidgetComponentFactory.getInstance().repository
    private val nextUpInfo = AppWidgetComponentFactory.getInstance().nextUpRelatedInfo
    private val configurationHelper = AppWidgetComponentFactory.getInstance().configurationHelper
    private val dataHelper = AppWidgetComponentFactory.getInstance().dataHelper

    private fun cancelPeriodicRefresh(context:Context) {
        // The unique work name must match the one in schedulePeriodicRefresh exactly, or this
        // cancel would miss the periodic job.
        WorkManager.getInstance(context).cancelUniqueWork("com.elrinix.planningcenteronline.appwidgets.APP_WIDGET_NEXT_UP_DATA_PERIODIC_REFRESH_WORK_NAME")
    }

    private fun updateRefreshState(refreshInProgress: Boolean, context: Context) {
        appWidgetRepository.setRefreshing(refreshInProgress, context)
    }

    private fun schedulePeriodicRefresh(context: Context) {
        // Runs every 60 minutes; KEEP makes repeated calls from onUpdate and onEnabled leave an
        // existing schedule in place instead of restarting its interval.
        val manualRefreshRequest = PeriodicWorkRequestBuilder<RefreshNextUpDataWorker>(60,
            TimeUnit.MINUTES)
            .setInputData(RefreshNextUpDataWorker.createInputData(false)).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "com.elrinix.planningcenteronline.appwidgets.APP_WIDGET_NEXT_UP_DATA_PERIODIC_REFRESH_WORK_NAME", ExistingPeriodicWorkPolicy.KEEP,
                manualRefreshRequest
            )
    }

    private fun hasAppWidgets(context: Context): Boolean {
        val thisAppWidget = ComponentName(context, providerClass())
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget)
        // A null or empty id array both mean this provider has no placed widgets.
        return appWidgetIds != null && appWidgetIds.isNotEmpty()
    }

    protected open fun enqueueDataRefresh(context: Context) {
        if (hasAppWidgets(context)) {
            val updateDataRequest =
                OneTimeWorkRequest.Builder(
                    dataWorkerClass()
                )
                    .build()
            WorkManager.getInstance(context).enqueue(updateDataRequest)
        }
    }

    /**
     * The widget id and its options bundle travel to the worker through
     * AppWidgetBaseWorker.buildInputData, and only while this provider still has widgets.
     */
    protected open fun enqueueOptionsRefresh(context: Context, appWidgetId: Int, appWidgetOptions: Bundle) {
        if (hasAppWidgets(context)) {

            val updateOptionsRequest =
                OneTimeWorkRequest.Builder(
                    optionsWorkerClass()
                )
                    .setInputData(AppWidgetBaseWorker.buildInputData(appWidgetId, appWidgetOptions))
                    .build()
            WorkManager.getInstance(context).enqueue(updateOptionsRequest)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetId: Int, newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Re-reads the stored options for this id from the manager rather than passing newOptions
        // on.
        val appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId)
        enqueueOptionsRefresh(context, appWidgetId, appWidgetOptions)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        val thisAppWidget = ComponentName(context, providerClass())
        // Each deleted id is paired with this provider's component, so helper entries are
        // addressed by component and id together.
        for (appWidgetId in appWidgetIds) {
            configurationHelper.setComponent(appWidgetId, thisAppWidget, context)
            dataHelper.deleteNextUp(appWidgetId, thisAppWidget, context)
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        var plannerWidgetCount = 0
        // Other planner providers may still have widgets, so every provider in the list is
        // checked. A provider with zero widgets has its next-up data cleared, and counts are
        // summed: with two providers holding 0 and 3 widgets, the total is 3 and the periodic
        // refresh is kept.
        for (pvClass in AppWidgetConstants.plannerWidgetProviders) {
            val componentName = ComponentName(context, pvClass)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            if (appWidgetIds.isEmpty()) {
                dataHelper.clearNextUpForComponent(componentName, context)
            }
            plannerWidgetCount += appWidgetIds.size
        }
        if (plannerWidgetCount == 0) {
            cancelPeriodicRefresh(context)
        }
        nextUpInfo.registerWidgetProviders(context,
            AppWidgetConstants.plannerWidgetProviders)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        schedulePeriodicRefresh(context)
        updateRefreshState(false, context)
        nextUpInfo.registerWidgetProviders(
            context,
            AppWidgetConstants.plannerWidgetProviders
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The two custom actions are consumed here and never reach super; any other action,
        // including the standard widget broadcasts, goes to super, which dispatches to onUpdate,
        // onDeleted and the other callbacks.
        when (intent.action) {
            "com.elrinix.planningcenteronline.appwidgets.action.REFRESH_BUTTON_PRESSED" ->
                updateRefreshState(true, context)
            "com.elrinix.planningcenteronline.appwidgets.action.NEXT_UP_DATA_CHANGED" ->
                enqueueDataRefresh(context)
            else ->
                super.onReceive(context, intent)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // The periodic schedule is ensured, the refreshing flag cleared, and then a one-time data
        // refresh is enqueued for this provider's worker.
        schedulePeriodicRefresh(context)
        updateRefreshState(false, context)
        enqueueDataRefresh(context)

    }

    /**
     * Must name the concrete provider so ComponentName lookups find this provider's own widget
     * ids.
     */
    protected abstract fun providerClass(): Class<out AppWidgetProvider>

    protected abstract fun dataWorkerClass(): Class<out Worker>

    protected abstract fun optionsWorkerClass(): Class<out Worker>

    companion object {

        private val TAG = OptionAwareAppWidgetProvider::class.java.simpleName
    }
}
