/*
 * Says whether remote logging is on and its minimum accepted priority.
 */
package com.elrinix.planningcenteronline.logging

interface DatadogLoggingConfigurationProvider {
    fun isLoggingEnabled(): Boolean
    fun getLoggingLevel(): Int
}
