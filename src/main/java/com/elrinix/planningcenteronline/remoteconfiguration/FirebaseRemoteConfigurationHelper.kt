/*
 * Sets up Firebase Remote Config at startup: initialize applies defaults and settings, activates
 * values fetched earlier, starts a fetch, then listens for real-time updates. A pushed update is
 * activated at once only if every changed key was registered as safe with
 * FirebaseRemoteConfigurationActivationHelper; otherwise it waits for a later activate call.
 */
package com.elrinix.planningcenteronline.remoteconfiguration

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.elrinix.PlanningCenter.R
import timber.log.Timber

internal object FirebaseRemoteConfigurationHelper {

    private val remoteConfigLazy = lazy {
        Firebase.remoteConfig
    }

    private fun getRemoteConfig(): FirebaseRemoteConfig {
        return remoteConfigLazy.value
    }

    private fun startListeningForUpdates() {
        getRemoteConfig().addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onUpdate(configUpdate: ConfigUpdate) {
                // For example, updated keys {a, b} with only a registered leaves b, so nothing is
                // activated.
                if (FirebaseRemoteConfigurationActivationHelper.containsOnlyActivatedKeys(configUpdate.updatedKeys)) {
                    getRemoteConfig().activate()
                }
            }

            override fun onError(error: FirebaseRemoteConfigException) {
                Timber.e(
                    error,
                    "Firebase remote configuration update error with code: " + error.code
                )
            }
        })
    }

    fun initialize() {
        getRemoteConfig().setDefaultsAsync(R.xml.remote_config_defaults)

        val configSettings: FirebaseRemoteConfigSettings = remoteConfigSettings {
            // Fetches are throttled to once per hour (3600 seconds).
            minimumFetchIntervalInSeconds = 3600
        }
        getRemoteConfig().setConfigSettingsAsync(configSettings)

        // Activating before fetching exposes values from a previous fetch; the fetch below does
        // not activate what it gets.
        getRemoteConfig().activate()

        getRemoteConfig().fetch()

        startListeningForUpdates()
    }
}
