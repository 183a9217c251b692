/*
 * Groups the widget provider classes into two fixed lists. One holds the schedule widget provider
 * and the other holds the four planner widget providers. The @JvmField annotations expose both
 * lists as plain static fields, so Java callers read them directly without going through getter
 * methods.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.appwidget.AppWidgetProvider
import com.elrinix.planningcenteronline.appwidgets.nextup.NextUpAppWidgetProvider
import com.elrinix.planningcenteronline.appwidgets.rehearse.RehearseAppWidgetProvider
import com.elrinix.planningcenteronline.appwidgets.scheduler.SchedulerAppWidgetProvider
import com.elrinix.planningcenteronline.appwidgets.schedulerandrehearse.SchedulerAndRehearseAppWidgetProvider
import com.elrinix.planningcenteronline.schedulewidget.ScheduleWidgetAppWidgetProvider

/**
 * Constants for dealing with AppWidgetProvider classes
 *
 */

object AppWidgetConstants {

    @JvmField
    val scheduleWidgetProviders: List<Class<out AppWidgetProvider>> =
            listOf(ScheduleWidgetAppWidgetProvider::class.java)

    @JvmField
    val plannerWidgetProviders: List<Class<out AppWidgetProvider>> =
            listOf(NextUpAppWidgetProvider::class.java,
                    RehearseAppWidgetProvider::class.java,
                    SchedulerAppWidgetProvider::class.java,
                    SchedulerAndRehearseAppWidgetProvider::class.java) as MutableList<Class<out AppWidgetProvider>>
}
