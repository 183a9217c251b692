/*
 * Reads the Datadog logging switch and minimum level from Firebase Remote Config on each call. On
 * construction it registers both keys with the activation helper so they can be activated
 * immediately.
 */
package com.elrinix.planningcenteronline.logging

import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.elrinix.planningcenteronline.remoteconfiguration.FirebaseRemoteConfigurationActivationHelper
import com.elrinix.planningcenteronline.remoteconfiguration.ImmediateActivationSafeKeysProvider

class FirebaseDatadogLoggingConfigurationProvider : DatadogLoggingConfigurationProvider, ImmediateActivationSafeKeysProvider {

    init {
        FirebaseRemoteConfigurationActivationHelper.registerSafeKeys(this)
    }

    override fun isLoggingEnabled(): Boolean {
        return Firebase.remoteConfig.getBoolean("datadog_logging_enabled")
    }

    override fun getLoggingLevel(): Int {
        // Any other string, including a different case such as "Debug", falls back to WARN.
        return when (Firebase.remoteConfig.getString("datadog_logging_level")) {
            "verbose" -> Log.VERBOSE
            "debug" -> Log.DEBUG
            "info" -> Log.INFO
            "warn" -> Log.WARN
            "error" -> Log.ERROR
            else -> Log.WARN
        }
    }

    override fun getSafeKeys(): Set<String> {
        return mutableSetOf("datadog_logging_enabled", "datadog_logging_level")
    }

    companion object
}
