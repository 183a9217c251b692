package com.elrinix.planningcenteronline.appwidgets.scheduler

import android.appwidget.AppWidgetProvider
import androidx.work.Worker
import com.elrinix.planningcenteronline.appwidgets.OptionAwareAppWidgetProvider

/**
 * Supplies this widget's own class and its two worker classes to the shared provider, which stays
 * free of scheduler-specific types.
 */
class SchedulerAppWidgetProvider : OptionAwareAppWidgetProvider() {
    override fun getProviderClass(): Class<out AppWidgetProvider> {
        return SchedulerAppWidgetProvider::class.java
    }

    override fun getDataWorkerClass(): Class<out Worker> {
        return SchedulerUpdateWidgetDataWorker::class.java
    }

    override fun getOptionsWorkerClass(): Class<out Worker> {
        return SchedulerUpdateWidgetOptionsWorker::class.java
    }
}
