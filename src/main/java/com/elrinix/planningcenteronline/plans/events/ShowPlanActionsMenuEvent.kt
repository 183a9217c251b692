/*
 * Event carrying a View to anchor a menu, exposed through getAnchorView and printed by toString.
 */
package com.elrinix.planningcenteronline.plans.events

import android.view.View

class ShowPlanActionsMenuEvent(private val anchorView: View) {


    fun getAnchorView(): View {
        return anchorView
    }

    override fun toString(): String {
        return "ShowPlanActionsMenuEvent(anchorView=$anchorView)"
    }
}
