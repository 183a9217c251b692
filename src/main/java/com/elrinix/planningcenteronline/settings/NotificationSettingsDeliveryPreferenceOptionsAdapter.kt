/*
 * Drives a RecyclerView list of delivery preference options. The first row also shows a header
 * title, and the other rows show only a title and a switch. Rows appear only while an app id other
 * than church_center is selected, options are enabled, and PushNotificationUtils reports the
 * runtime unavailable; setSelectedAppId and setOptionsEnabled change those conditions and redraw
 * the list. Tapping a row's container hands the option, its position and its switch to the
 * selection listener, which decides what changes.
 */
package com.elrinix.planningcenteronline.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils

class NotificationSettingsDeliveryPreferenceOptionsAdapter(private val deliveryPreferenceOptions: List<DeliveryPreferenceOption>,
                                                           private val headerTitle: String,
                                                           private var selectedAppId: String?,
                                                           private var enabled: Boolean,
                                                           private val selectionListener: DeliveryPreferenceOptionSelectionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The clicked view is a row container, and its tag holds the position written in bind. The
     * switch is looked up inside that container, so the listener gets the switch from the tapped
     * row.
     */
    private val optionClickListener = View.OnClickListener { view ->
        val position = view.tag as Int
        val switchView: CompoundButton = view.findViewById(R.id.option_switch)
        selectionListener.onOptionSelected(deliveryPreferenceOptions[position], position, switchView)
    }

    override fun getItemCount(): Int {
        // If any condition fails, every row is hidden: a null app id or disabled options gives a
        // count of 0 even when the list holds options.
        return if (selectedAppId != null
            && selectedAppId != "church_center"
            && enabled && PushNotificationUtils.isRuntimeUnavailable()) {
            deliveryPreferenceOptions.size
        } else 0
    }

    /**
     * Position 0 returns VIEW_TYPE_HEADER (0) and every other position returns VIEW_TYPE_OPTION
     * (1). For example, three options give one header row and two plain rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    fun setOptionsEnabled(enabled: Boolean) {
        this.enabled = enabled
        // The full refresh is needed because getItemCount depends on this flag, so the row count
        // can jump between 0 and the list size.
        notifyDataSetChanged()
    }

    fun setSelectedAppId(selectedAppId: String?) {
        this.selectedAppId = selectedAppId
        // Same reason as setOptionsEnabled: the selected app id decides whether any rows show at
        // all.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position is always below the list size, because getItemCount returns either 0 or
        // exactly that size.
        val option = deliveryPreferenceOptions[position]
        when (getItemViewType(position)) {
            VIEW_TYPE_HEADER -> (holder as OptionWithHeaderViewHolder).bind(
                option,
                optionClickListener,
                position,
                headerTitle)
            VIEW_TYPE_OPTION -> (holder as OptionViewHolder).bind(
                option,
                optionClickListener,
                position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type picks the layout. Because the header holder extends OptionViewHolder, the
        // header layout must contain option_container, option_title and option_switch as well as
        // header_title.
        return if (viewType == VIEW_TYPE_HEADER) OptionWithHeaderViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.notification_settings_option_with_header,
                parent,
                false)
        ) else OptionViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.notification_settings_option,
                parent,
                false))
    }

    /**
     * Left open so the header holder can reuse these view lookups and this bind.
     */
    open class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val container: View = itemView.findViewById(R.id.option_container)
        private val title: TextView = itemView.findViewById(R.id.option_title)
        private val switchView: CompoundButton = itemView.findViewById(R.id.option_switch)

        fun bind(deliveryPreferenceOption: DeliveryPreferenceOption,
                 deliveryPreferenceOptionOnClickListener: View.OnClickListener,
                 position: Int) {
            container.setOnClickListener(deliveryPreferenceOptionOnClickListener)
            title.text = deliveryPreferenceOption.getNotifiablePreference().getLabel()
            // The switch shows isDeliveryEnabled, so an option with no delivery preference appears
            // checked.
            switchView.isChecked = deliveryPreferenceOption.isDeliveryEnabled()
            // optionClickListener reads this tag back. Rebinding a recycled view overwrites it
            // with the new position, so taps report the current row.
            container.tag = position
        }
    }

    class OptionWithHeaderViewHolder(itemView: View) : OptionViewHolder(itemView) {
        private val headerTitle: TextView = itemView.findViewById<View>(
            com.elrinix.PlanningCenter.R.id.header_title) as TextView

        fun bind(deliveryPreferenceOption: DeliveryPreferenceOption,
                 deliveryPreferenceOptionOnClickListener: View.OnClickListener,
                 position: Int,
                 headerTitle: String) {
            // The base bind fills in the title, switch, click listener and tag first, and then the
            // header text is set.
            super.bind(deliveryPreferenceOption, deliveryPreferenceOptionOnClickListener, position)
            this.headerTitle.text = headerTitle
        }
    }

    /**
     * Implemented by the owner of the list. It receives the tapped option, its adapter position
     * and that row's switch, so it can update the switch or the data itself.
     */
    interface DeliveryPreferenceOptionSelectionListener {
        fun onOptionSelected(deliveryPreferenceOption: DeliveryPreferenceOption, position: Int, switchView: CompoundButton)
    }

    companion object {
        /**
         * These values must match the 0 and 1 returned by getItemViewType, since onBindViewHolder
         * and onCreateViewHolder compare against them.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_OPTION = 1
    }
}
