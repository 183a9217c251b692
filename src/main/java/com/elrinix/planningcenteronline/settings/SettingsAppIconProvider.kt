package com.elrinix.planningcenteronline.settings

import com.elrinix.PlanningCenter.R

class SettingsAppIconProvider : AppIconProvider {

    /**
     * Returns a drawable resource id for the given app id
     */
    override fun getIconFor(appId: String): Int {
        // Matching ignores case, so "Church Center" matches. Any other value, including an empty
        // string, gets the default icon.
        return when (appId.lowercase()) {
            "services" -> R.drawable.ic_settings_services_app
            "church center" -> R.drawable.ic_settings_church_center_app
            else -> R.drawable.ic_settings_default_app
        }
    }

    companion object
}
