/*
 * Ties the scheduler-and-rehearse widget to its work. It gives OptionAwareAppWidgetProvider this
 * provider class, a worker that refreshes the data of every widget, and a worker that re-lays-out
 * one widget after its options change.
 */
package com.elrinix.planningcenteronline.appwidgets.schedulerandrehearse

import android.appwidget.AppWidgetProvider
import androidx.work.Worker
import com.elrinix.planningcenteronline.appwidgets.OptionAwareAppWidgetProvider

class SchedulerAndRehearseAppWidgetProvider : OptionAwareAppWidgetProvider() {
    override fun providerClass(): Class<out AppWidgetProvider> =  SchedulerAndRehearseAppWidgetProvider::class.java

    override fun dataWorkerClass(): Class<out Worker> = SchedulerAndRehearseUpdateWidgetDataWorker::class.java

    override fun optionsWorkerClass(): Class<out Worker> = SchedulerAndRehearseUpdateWidgetOptionsWorker::class.java
}
