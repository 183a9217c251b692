/*
 * Supplies remote config keys whose updates may be activated immediately.
 */
package com.elrinix.planningcenteronline.remoteconfiguration

interface ImmediateActivationSafeKeysProvider {
    fun getSafeKeys(): Set<String>
}
