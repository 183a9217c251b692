/*
 * Shows the option list in a modal ListPopupWindow anchored to a view and relays row clicks to a
 * caller-supplied listener. show() stores the listener and builds a new window and adapter on each
 * call. Every row of the adapter shares onItemClickListener, which reads the position tag on the
 * clicked container, fetches that option from the current adapter and passes it on. dismiss()
 * closes the window if it is showing and drops the reference.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.content.Context
import android.view.View
import androidx.appcompat.widget.ListPopupWindow

import com.elrinix.PlanningCenter.R

class NextPlanFromSelectionPopup {
    companion object {
        private val TAG = NextPlanFromSelectionPopup::class.java.simpleName

        private fun handleOptionClick(popup: NextPlanFromSelectionPopup, v: View) {
            // The tag is the row position written by the adapter's getView on each bind.
            val index = v.tag as Int
            val option: NextPlanFromOption? = popup.adapter?.getItem(index)
            popup.listener?.onOptionSelected(option)
        }
    }

    private var popupWindow: ListPopupWindow? = null
    private var adapter: NextPlanFromSelectionListAdapter? = null
    private var listener: NextPlanFromSelectedListener? = null
    private val onItemClickListener = View.OnClickListener { v: View ->
        handleOptionClick(this, v)
    }

    fun dismiss() {
        if (popupWindow != null && popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        popupWindow = null
    }

    fun show(anchor: View?, context: Context, options: List<NextPlanFromOption>, listener: NextPlanFromSelectedListener?) {
        this.listener = listener
        popupWindow = ListPopupWindow(context)
        val adapter = NextPlanFromSelectionListAdapter(context, R.layout.widget_next_plan_from_selection_list_row, 0, options, onItemClickListener)
        this.adapter = adapter
        popupWindow?.setAdapter(adapter)
        popupWindow?.anchorView = anchor
        popupWindow?.isModal = true
        popupWindow?.width = context.resources.getDimensionPixelOffset(R.dimen.widget_configuration_next_plan_from_popup_width)
        popupWindow?.show()
    }
}
