/*
 * Wraps a chat config into a Bundle shaped as action → {type, data}, with subclasses supplying the
 * type string and the data bundle.
 */
package com.elrinix.planningcenteronline.chat

import android.os.Bundle

abstract class BaseChatConfig : ChatConfig {

    companion object {
        private const val KEY_ACTION = "action"
        private const val KEY_DATA = "data"
        private const val KEY_TYPE = "type"
    }

    abstract val type: String
    abstract val data: Bundle

    override fun toBundle(): Bundle {
        val actionBundle = Bundle()
        actionBundle.putString(KEY_TYPE, type)
        // data is read once per call, and the subclasses build a new Bundle on each read.
        actionBundle.putBundle(KEY_DATA, data)
        val bundle = Bundle()
        bundle.putBundle(KEY_ACTION, actionBundle)
        return bundle
    }
}
