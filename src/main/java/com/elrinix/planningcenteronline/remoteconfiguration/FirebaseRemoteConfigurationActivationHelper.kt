package com.elrinix.planningcenteronline.remoteconfiguration

object FirebaseRemoteConfigurationActivationHelper {

    // Keys whose remote values are safe to activate as soon as they are fetched
    private val activatedKeys = mutableSetOf<String>()

    /**
     * Keys from several providers accumulate, and a key registered twice is stored once.
     */
    fun registerSafeKeys(provider: ImmediateActivationSafeKeysProvider) {
        provider.getSafeKeys().forEach {
            if (!activatedKeys.contains(it)) {
                activatedKeys.add(it)
            }
        }
    }

    /**
     * This is true only when every updated key is registered. For example, {a, b} with only a
     * registered gives false. An empty set gives true.
     */
    fun containsOnlyActivatedKeys(updatedKeys: Set<String>): Boolean {
        return updatedKeys.subtract(activatedKeys).isEmpty()
    }
}
