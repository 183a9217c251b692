package com.elrinix.planningcenteronline.settings

/**
 * The returned Int is a drawable resource id, not an index.
 */
interface AppIconProvider {
    /**
     * Returns a drawable resource id for the given app id
     */
    fun getIconFor(appId: String): Int
}
