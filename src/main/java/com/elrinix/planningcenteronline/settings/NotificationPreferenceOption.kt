/*
 * Holds a preference name, a key and an enabled flag. Name and key start as null, and enabled,
 * which starts false, is the only field with a setter.
 */
package com.elrinix.planningcenteronline.settings

class NotificationPreferenceOption {
    private var preferenceName: String? = null
    private var preferenceKey: String? = null

    fun isEnabled(): Boolean {
        return enabled
    }

    private var enabled: Boolean = false

    fun getPreferenceKey(): String? {
        return preferenceKey
    }

    fun getPreferenceName(): String? {
        return preferenceName
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun toString(): String {
        return "NotificationPreferenceOption(preferenceName='$preferenceName', preferenceKey='$preferenceKey', enabled=$enabled)"
    }


}
