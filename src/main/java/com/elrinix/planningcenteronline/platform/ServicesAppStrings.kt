/*
 * Resolves shared StringKey values to Android string resources through the given Context.
 */
package com.elrinix.planningcenteronline.platform

import android.content.Context
import com.elrinix.PlanningCenter.R
import shared.StringKey
import shared.Strings

class ServicesAppStrings(private val context: Context) : Strings {

    override fun get(key: StringKey): String {
        // This when is an expression, so it must cover every StringKey; a new key will not compile
        // until it gets a resource here.
        val resId = when (key) {
            StringKey.GENERIC_ERROR_LOAD_ARRANGEMENT -> R.string.song_arrangement_generic_error_load
            StringKey.GENERIC_ERROR_LOAD_LINKED_RECORDING -> R.string.song_arrangement_generic_error_load_linked_recording
            StringKey.GENERIC_ERROR_SAVE_ARRANGEMENT -> R.string.song_arrangement_generic_error_save
        }
        return context.resources.getString(resId)
    }
}
