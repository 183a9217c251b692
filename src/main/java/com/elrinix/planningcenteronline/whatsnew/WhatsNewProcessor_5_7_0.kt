/*
 * Supplies the what's-new page for version 5.7.0: it always asks to be shown, builds its link from
 * fixed query values plus the user's parsed permission level, and does nothing on state, display
 * or action callbacks.
 */
package com.elrinix.planningcenteronline.whatsnew

import android.content.Context
import android.net.Uri

import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.permission.PermissionHelper

class WhatsNewProcessor_5_7_0 : BaseWhatsNewProcessor(), WhatsNewProcessor {

    private val peopleDataHelper: PeopleDataHelper =
        PeopleDataHelperFactory.getInstance().getPeopleDataHelper()

    override fun getVersion(): String {
        return "5.7.0"
    }

    override fun getWhatsNewUrl(context: Context): String {
        // Permissions are read and parsed on every call, so the link reflects the access level at
        // that moment.
        val permissionsLevel = PermissionHelper.parseAccessLevel(peopleDataHelper.getPermissions(context))
        val builder = Uri.Builder()
        // Parameters keep their append order, for example "?p=android&a=services&v=5.7.0&mp="
        // followed by the level.
        builder.scheme("https")
            .authority("whats-new.example")
            .appendQueryParameter("p", "android")
            .appendQueryParameter("a", "services")
            .appendQueryParameter("v", getVersion())
            .appendQueryParameter("mp", permissionsLevel.toString())
        return builder.build().toString()
    }

    override fun onStateChanged(context: Context, stateChangeInfo: String) {

    }

    override fun onDisplayed(context: Context) {

    }

    /**
     * No condition is checked, so the page is offered in every context.
     */
    override fun shouldShow(context: Context): Boolean {
        return true
    }

    override fun onActionTaken(context: Context, actionKey: String) {

    }
}
