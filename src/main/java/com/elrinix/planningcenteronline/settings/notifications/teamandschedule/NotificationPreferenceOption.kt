/*
 * Mutable row model for a named notification preference: callers can toggle isEnabled, while the
 * name and key can only be assigned inside this class.
 */
package com.elrinix.planningcenteronline.settings.notifications.teamandschedule

class NotificationPreferenceOption {

    var preferenceName: String? = null
        private set
    var preferenceKey: String? = null
        private set

    var isEnabled: Boolean = false

    override fun toString(): String {
        return "NotificationPreferenceOption(preferenceName='$preferenceName', preferenceKey='$preferenceKey', enabled=$isEnabled)"
    }
}
