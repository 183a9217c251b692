/*
 * Forwards Timber log calls to a Datadog logger after setting up the Datadog SDK and enabling its
 * Logs feature once, when the tree is constructed. Timber asks isLoggable first, and that method
 * reads the configuration provider on every call, so changes to the enabled state or level take
 * effect without rebuilding the tree. Each accepted message is sent with the Timber tag and the
 * current person and organization ids, which are read from the data helpers on each call.
 */
package com.elrinix.planningcenteronline.logging

import android.content.Context
import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logger
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import timber.log.Timber

class DatadogTree(
    private val context: Context,
    private val configurationProvider: DatadogLoggingConfigurationProvider
) : Timber.Tree() {

    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper
    private val organizationDataHelper: OrganizationDataHelper = OrganizationDataHelperFactory.getInstance().organizationDataHelper

    /**
     * Built lazily on first use. The init block touches it only after Datadog reports that it is
     * initialized, so the builder runs after Logs.enable.
     */
    private val logger by lazy {
        buildLogger()
    }

    init {
        val datadogConfig = Configuration.Builder(
            clientToken = "YOUR_DATADOG_CLIENT_TOKEN",
            env = getEnvironment(),
            service = "services-android",
            variant = ""
        ).build()
        Datadog.initialize(context, datadogConfig, TrackingConsent.GRANTED)
        // If initialization did not take, Logs.enable and the tag are skipped, and the logger
        // stays unbuilt until the first log call.
        if (Datadog.isInitialized()) {
            Logs.enable(createDatadogConfig())
            getLogger().addTag("android:timber")
        }
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        // Priorities are the android.util.Log constants. With level WARN (5), an ERROR (6) passes
        // and a DEBUG (3) does not.
        return configurationProvider.isLoggingEnabled() && priority >= configurationProvider.getLoggingLevel()
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val attributes = mutableMapOf<String, Any>().apply {
            if (tag != null) {
                put("timber.tag", tag)
            }
            addPersonId(this)
            addOrganizationId(this)
        }

        getLogger().log(priority, message, t, attributes)
    }

    private fun addOrganizationId(attributes: MutableMap<String, Any>) {
        val orgId = organizationDataHelper.getCurrentOrganizationId(context)
        // -1 means there is no current organization, and then the key is left out rather than sent
        // as -1.
        if (orgId != -1) {
            attributes["org_id"] = orgId.toString()
        }
    }

    private fun addPersonId(attributes: MutableMap<String, Any>) {
        val personId = peopleDataHelper.getCurrentPersonId(context)
        if (personId != -1) {
            attributes["person_id"] = personId.toString()
        }
    }

    private fun buildLogger(): Logger {
        return Logger.Builder()
            .setNetworkInfoEnabled(true)
            .setLogcatLogsEnabled(false)
            .setRemoteSampleRate(DATADOG_SAMPLING_RATE)
            .setBundleWithTraceEnabled(true)
            .setName("Datadog Logger")
            .build()
    }

    private fun getEnvironment(): String {
        return "production"
    }

    @JvmName("getDatadogLogger")
    private fun getLogger(): Logger {
        return logger
    }

    private fun createDatadogConfig(): LogsConfiguration {
        return LogsConfiguration.Builder()
            .build()
    }

    companion object {

        private const val DATADOG_SAMPLING_RATE = 100f

    }
}
