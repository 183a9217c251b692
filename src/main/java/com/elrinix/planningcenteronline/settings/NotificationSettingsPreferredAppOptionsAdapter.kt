/*
 * Shows at most one row for choosing between two preferred apps, "services" and "church_center",
 * with an indicator next to the current choice. The row appears only when
 * PushNotificationUtils.isRuntimeUnavailable() is true and the choice is "church_center", or
 * "services" while showServices is true. The adapter and its view holder share one
 * PreferredAppOption object. Taps on the unselected choice are only reported to the listener. The
 * row changes only after setPreferredApp or updatePreferredAppItem writes to that object and
 * triggers a rebind.
 */
package com.elrinix.planningcenteronline.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils

internal class NotificationSettingsPreferredAppOptionsAdapter(
    private val headerTitle: String, private val preferredAppOption:
    PreferredAppOption, private val showServices: Boolean,
    private val preferredAppListener: PreferredAppSelectedListener
) :
    RecyclerView.Adapter<NotificationSettingsPreferredAppOptionsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // Because && binds tighter than ||, this reads church_center OR (services AND
        // showServices). For example, "services" with showServices false gives 0 rows, and so does
        // any other string.
        return if (PushNotificationUtils.isRuntimeUnavailable() && (preferredAppOption.preferredApp == "church_center" ||
                    preferredAppOption.preferredApp == "services" && showServices)
        ) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.getHeaderTitle().text = headerTitle

        // The indicators switch between VISIBLE and INVISIBLE, so both keep their space in the
        // layout. The management note is removed with GONE unless "church_center" is chosen. Any
        // other value leaves the views as they were.
        when (preferredAppOption.preferredApp) {
            "services" -> {
                viewHolder.servicesIndicator.visibility = View.VISIBLE
                viewHolder.churchCenterIndicator.visibility = View.INVISIBLE
                viewHolder.manageInfo.visibility = View.GONE
            }
            "church_center" -> {
                viewHolder.servicesIndicator.visibility = View.INVISIBLE
                viewHolder.churchCenterIndicator.visibility = View.VISIBLE
                viewHolder.manageInfo.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val optionView =
            LayoutInflater.from(parent.context).inflate(R.layout.notification_settings_preferred_app_options,
                parent, false)
        // The holder receives the adapter's own PreferredAppOption instance, so its click checks
        // see values written later by setPreferredApp or updatePreferredAppItem.
        return ViewHolder(optionView, preferredAppListener, preferredAppOption)
    }

    fun setPreferredApp(preferredApp: String) {
        // notifyDataSetChanged also makes getItemCount be read again, which matters when the new
        // value turns the single row on or off.
        this.preferredAppOption.preferredApp = preferredApp
        notifyDataSetChanged()
    }

    fun updatePreferredAppItem(preferredApp: String) {
        this.preferredAppOption.preferredApp = preferredApp
        // Signals a change to row 0 only, so it suits updates where the row count stays the same.
        notifyItemChanged(0)
    }

    class ViewHolder(
        itemView: View,
        preferredAppSelectedListener:
        PreferredAppSelectedListener
        , preferredAppOption: PreferredAppOption
    ) : RecyclerView.ViewHolder(itemView) {
        private val headerTitleView: TextView =
            itemView.findViewById(com.elrinix.PlanningCenter.R.id.header_title)
        private val servicesOption: View = itemView.findViewById(R.id.services_option)
        val servicesIndicator: View = itemView.findViewById(R.id.services_selected_indicator)
        private val churchCenterOption: View = itemView.findViewById(R.id.church_center_option)
        val churchCenterIndicator: View =
            itemView.findViewById(R.id.church_center_selected_indicator)
        val manageInfo: View =
            itemView.findViewById(R.id.manage_in_church_center_information)

        fun getHeaderTitle(): TextView {
            return headerTitleView
        }

        init {

            // Listeners are attached once, when the holder is created, rather than on each bind.
            // They read the shared option object at tap time, so they stay current without
            // rebinding.
            servicesOption.setOnClickListener { onServicesClick(preferredAppOption, preferredAppSelectedListener, it) }
            churchCenterOption.setOnClickListener { it ->
                onChurchCenterClick(
                    preferredAppOption, preferredAppSelectedListener,
                    it
                )
            }
        }

        companion object {


            private fun onServicesClick(
                preferredAppOption: PreferredAppOption,
                preferredAppSelectedListener: PreferredAppSelectedListener, view: View
            ) {
                // Tapping the choice that is already selected does nothing. Otherwise only the
                // listener is told, and the option object is left unchanged here.
                if (preferredAppOption.preferredApp != "services") {
                    preferredAppSelectedListener.onPreferredAppSelected("services")
                }
            }

            private fun onChurchCenterClick(
                preferredAppOption: PreferredAppOption,
                preferredAppSelectedListener: PreferredAppSelectedListener, view: View
            ) {
                // Mirrors onServicesClick for the other choice.
                if (preferredAppOption.preferredApp != "church_center") {
                    preferredAppSelectedListener.onPreferredAppSelected("church_center")
                }
            }
        }
    }

    interface PreferredAppSelectedListener {
        fun onPreferredAppSelected(preferredApp: String)
    }
}
