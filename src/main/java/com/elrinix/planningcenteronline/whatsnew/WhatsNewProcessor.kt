package com.elrinix.planningcenteronline.whatsnew

import android.content.Context

/**
 * One release's "What's new" page: which version it belongs to, where the page is, whether it
 * should be shown, and the callbacks of the page's life (shown, state changes, actions taken).
 */
interface WhatsNewProcessor {

    fun getVersion(): String

    fun getWhatsNewUrl(context: Context): String

    fun shouldShow(context: Context): Boolean

    fun onDisplayed(context: Context)

    fun onStateChanged(context: Context, stateChangeInfo: String)

    fun onActionTaken(context: Context, actionKey: String)
}
