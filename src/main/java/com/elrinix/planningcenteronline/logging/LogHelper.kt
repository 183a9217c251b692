/*
 * Plants a DatadogTree in Timber. Calling install twice plants two trees, and every forwarded log
 * is then duplicated.
 */
package com.elrinix.planningcenteronline.logging

import android.content.Context
import timber.log.Timber

object LogHelper {
    fun install(
        context: Context,
        datadogLoggingConfigurationProvider: DatadogLoggingConfigurationProvider
    ) {
        Timber.plant(DatadogTree(context, datadogLoggingConfigurationProvider))
    }
}
