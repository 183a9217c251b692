/*
 * Supplies OptionAwareAppWidgetProvider with this provider's own class and the scheduler widget's
 * two worker classes. SchedulerUpdateWidgetDataWorker redraws every placed instance, and
 * SchedulerUpdateWidgetOptionsWorker redraws one instance from the size values in its input.
 */
package com.elrinix.planningcenteronline.appwidgets.scheduler

import android.appwidget.AppWidgetProvider
import androidx.work.Worker
import com.elrinix.planningcenteronline.appwidgets.OptionAwareAppWidgetProvider

class SchedulerAppWidgetProvider : OptionAwareAppWidgetProvider() {
    override fun providerClass(): Class<out AppWidgetProvider> {
        return SchedulerAppWidgetProvider::class.java
    }

    override fun dataWorkerClass(): Class<out Worker> {
        return SchedulerUpdateWidgetDataWorker::class.java
    }

    override fun optionsWorkerClass(): Class<out Worker> {
        return SchedulerUpdateWidgetOptionsWorker::class.java
    }
}
