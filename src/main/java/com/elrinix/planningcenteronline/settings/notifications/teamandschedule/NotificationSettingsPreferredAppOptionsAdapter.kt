/*
 * Shows at most one row that lets the user pick "services" or "church_center" as the preferred
 * app, marking the current choice with an indicator. The adapter and its holder share one
 * PreferredAppOption instance. Clicks compare against that instance's current value and only
 * report a change of choice to the listener, without changing any state themselves. The caller is
 * expected to answer by calling setPreferredApp or updatePreferredApp, which write the new value
 * into the shared option and redraw the row.
 */
package com.elrinix.planningcenteronline.settings.notifications.teamandschedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils

internal class NotificationSettingsPreferredAppOptionsAdapter(
    private val headerTitle: String,
    private val preferredAppOption: PreferredAppOption,
    private val hasServicesNotifications: Boolean,
    private val preferredAppSelectedListener: PreferredAppSelectedListener
) : RecyclerView.Adapter<NotificationSettingsPreferredAppOptionsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return if (!PushNotificationUtils.arePushNotificationsAvailable()) {
            0
        } else if (preferredAppOption.preferredApp == "church_center"
            || preferredAppOption.preferredApp == "services"
            && hasServicesNotifications) 1 else 0
    }

    interface PreferredAppSelectedListener {
        fun onPreferredAppSelected(preferredApp: String)
    }

    /**
     * Takes a non-null value; updatePreferredApp does the same work but accepts null, which hides
     * the row.
     */
    fun setPreferredApp(preferredApp: String) {
        preferredAppOption.preferredApp = preferredApp
        this.notifyDataSetChanged()
    }

    /**
     * The row exists only when the value is "services" or "church_center", so these two branches
     * cover what is bound.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.headerTitleView.text = headerTitle
        when (preferredAppOption.preferredApp) {
            "services" -> {
                // INVISIBLE keeps the unselected indicator's space, so the layout does not shift
                // when the choice changes.
                viewHolder.servicesSelectedIndicator.visibility = View.VISIBLE
                viewHolder.churchCenterSelectedIndicator.visibility = View.INVISIBLE
                viewHolder.manageInformationView.visibility = View.GONE
            }
            "church_center" -> {
                viewHolder.servicesSelectedIndicator.visibility = View.INVISIBLE
                viewHolder.churchCenterSelectedIndicator.visibility = View.VISIBLE
                // The manage-information view is shown only while church_center is chosen.
                viewHolder.manageInformationView.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.notification_settings_preferred_app_options, parent, false)
        // The holder gets the same PreferredAppOption object, so its click checks see values
        // written later by the adapter.
        return ViewHolder(view, preferredAppSelectedListener, preferredAppOption)
    }

    fun updatePreferredApp(preferredApp: String?) {
        preferredAppOption.preferredApp = preferredApp
        notifyDataSetChanged()
    }

    class ViewHolder(
        itemView: View,
        preferredAppSelectedListener: PreferredAppSelectedListener,
        preferredAppOption: PreferredAppOption
    ) : RecyclerView.ViewHolder(itemView) {
        val headerTitleView: TextView
        private val servicesOption: View
        val servicesSelectedIndicator: View
        private val churchCenterOption: View
        val churchCenterSelectedIndicator: View
        val manageInformationView: View

        init {
            headerTitleView = itemView.findViewById(R.id.header_title)
            servicesOption = itemView.findViewById(R.id.services_option)
            servicesSelectedIndicator = itemView.findViewById(R.id.services_selected_indicator)
            churchCenterOption = itemView.findViewById(R.id.church_center_option)
            churchCenterSelectedIndicator = itemView.findViewById(R.id.church_center_selected_indicator)
            manageInformationView = itemView.findViewById(R.id.manage_in_church_center_information)
            // Listeners are attached once here rather than in onBindViewHolder because they read
            // the shared option only when a click happens.
            servicesOption.setOnClickListener { v -> onServicesClicked(preferredAppOption, preferredAppSelectedListener, v) }
            churchCenterOption.setOnClickListener { v -> onChurchCenterClicked(preferredAppOption, preferredAppSelectedListener, v) }
        }

        private fun onServicesClicked(
            preferredAppOption: PreferredAppOption,
            preferredAppSelectedListener: PreferredAppSelectedListener,
            v: View
        ) {
            // Tapping the option that is already selected does nothing, so the listener hears only
            // real changes.
            if (preferredAppOption.preferredApp != "services") {
                preferredAppSelectedListener.onPreferredAppSelected("services")
            }
        }

        private fun onChurchCenterClicked(
            preferredAppOption: PreferredAppOption,
            preferredAppSelectedListener: PreferredAppSelectedListener,
            v: View
        ) {
            // Same check for church_center: the listener is not called when church_center is
            // already chosen.
            if (preferredAppOption.preferredApp != "church_center") {
                preferredAppSelectedListener.onPreferredAppSelected("church_center")
            }
        }
    }
}
