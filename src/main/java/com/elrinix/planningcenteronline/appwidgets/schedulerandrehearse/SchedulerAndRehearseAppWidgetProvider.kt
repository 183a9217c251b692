package com.elrinix.planningcenteronline.appwidgets.schedulerandrehearse

import android.appwidget.AppWidgetProvider
import androidx.work.Worker
import com.elrinix.planningcenteronline.appwidgets.OptionAwareAppWidgetProvider

/**
 * Binds the option-aware base provider to this widget: its own class plus the workers that refresh
 * data and react to option changes.
 */
class SchedulerAndRehearseAppWidgetProvider : OptionAwareAppWidgetProvider() {
    override val providerClass: Class<out AppWidgetProvider>
        get() =  SchedulerAndRehearseAppWidgetProvider::class.java

    override val dataWorkerClass: Class<out Worker>
        get() = SchedulerAndRehearseUpdateWidgetDataWorker::class.java

    override val optionsWorkerClass: Class<out Worker>
        get() = SchedulerAndRehearseUpdateWidgetOptionsWorker::class.java
}
