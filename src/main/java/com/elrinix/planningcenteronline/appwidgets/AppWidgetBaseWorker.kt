/*
 * Shared base for widget workers. It gives subclasses helpers that carry a widget's id and size
 * limits through WorkManager Data, show or hide the staging marker, and build intents that open
 * the main activity or a specific plan. buildInputData writes the keys that the get helpers read
 * back, so both sides must use the same key strings.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.people.Schedule
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity
import com.elrinix.planningcenteronline.settings.SettingsUtils
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper

/**
 * Base Worker for AppWidgetProviders
 *
 */
abstract class AppWidgetBaseWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {

        /**
         * Bundle.getInt gives 0 for any size option absent from appWidgetOptions. The stored value
         * is then 0, not the -1 that the getters return when a key is missing from the Data.
         */
        fun buildInputData(appWidgetId: Int, appWidgetOptions: Bundle): Data {
            return Data.Builder()
                    .putInt("APP_WIDGET_ID", appWidgetId)
                    .putInt("appWidgetMinWidth", appWidgetOptions.getInt("appWidgetMinWidth"))
                    .putInt("appWidgetMinHeight", appWidgetOptions.getInt("appWidgetMinHeight"))
                    .putInt("appWidgetMaxWidth", appWidgetOptions.getInt("appWidgetMaxWidth"))
                    .putInt("appWidgetMaxHeight", appWidgetOptions.getInt("appWidgetMaxHeight"))
                    .build()
        }
    }

    protected fun setStagingIndicator(remoteViews: RemoteViews, context: Context) {
        // GONE rather than INVISIBLE frees the indicator's space when staging is off.
        if (SettingsUtils.isStagingEnabled(context)) {
            remoteViews.setViewVisibility(R.id.staging_indicator, View.VISIBLE)
        } else {
            remoteViews.setViewVisibility(R.id.staging_indicator, View.GONE)
        }
    }

    protected fun createLauncherIntent(context: Context): Intent {
        // Action MAIN with the LAUNCHER category makes this intent match a launch from the home
        // screen.
        val intent = Intent(context, PlanningCenterOnlineActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        return intent
    }

    protected fun createScheduleItemIntent(context: Context, schedule: Schedule): Intent {
        val intent = Intent(context, PlanningCenterOnlineActivity::class.java)
        // The custom action and the FROM_SCHEDULE_WIDGET extra mark the launch as coming from the
        // schedule widget; the three ids select the plan.
        intent.action = "com.elrinix.planningcenteronline.action.SCHEDULE_WIDGET_ITEM_SELECTED"
        intent.putExtra("com.elrinix.planningcenteronline.schedulewidget.FROM_SCHEDULE_WIDGET", true)
        intent.putExtra("organization_id", schedule.organizationId)
        intent.putExtra("service_type_id", schedule.serviceTypeId)
        intent.putExtra("plan_id", schedule.planId)
        // NEW_TASK is needed to start an activity from a non-activity context. Combined with
        // CLEAR_TASK, it clears any existing task before the activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return intent
    }

    /**
     * Each of these getters returns -1 when its key is missing from the Data.
     */
    protected fun getAppWidgetId(data: Data): Int {
        return data.getInt("APP_WIDGET_ID", -1)
    }

    protected fun getMaxHeight(data: Data): Int {
        return data.getInt("appWidgetMaxHeight", -1)
    }

    protected fun getMaxWidth(data: Data): Int {
        return data.getInt("appWidgetMaxWidth", -1)
    }

    protected fun getMinHeight(data: Data): Int {
        return data.getInt("appWidgetMinHeight", -1)
    }

    protected fun getMinWidth(data: Data): Int {
        return data.getInt("appWidgetMinWidth", -1)
    }

    protected fun createOpenPlanOrderIntent(context: Context, schedule: Schedule): Intent {
        return ShortcutHelper.createOrderOfServiceIntent(context,
                schedule.organizationId,
                schedule.serviceTypeId,
                schedule.planId)
    }

    protected fun createOpenPlanTeamsIntent(context: Context, schedule: Schedule): Intent {
        return ShortcutHelper.createPlanTeamsIntent(context,
                schedule.organizationId,
                schedule.serviceTypeId,
                schedule.planId)
    }
}
