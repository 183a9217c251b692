/*
 * Concrete next-up widget provider that plugs its own class, NextUpUpdateWidgetDataWorker and
 * NextUpUpdateWidgetOptionsWorker into OptionAwareAppWidgetProvider's lifecycle and refresh
 * handling.
 */
package com.elrinix.planningcenteronline.appwidgets.nextup

import android.appwidget.AppWidgetProvider
import androidx.work.Worker
import com.elrinix.planningcenteronline.appwidgets.OptionAwareAppWidgetProvider

internal class NextUpAppWidgetProvider : OptionAwareAppWidgetProvider() {

    /**
     * Must return this class so the base's widget id lookups and deletions target this provider's
     * widgets.
     */
    override fun providerClass(): Class<out AppWidgetProvider> {
        return NextUpAppWidgetProvider::class.java
    }

    override fun dataWorkerClass(): Class<out Worker> {
        return NextUpUpdateWidgetDataWorker::class.java
    }



    override fun optionsWorkerClass(): Class<out Worker> {
        return NextUpUpdateWidgetOptionsWorker::class.java
    }
}
