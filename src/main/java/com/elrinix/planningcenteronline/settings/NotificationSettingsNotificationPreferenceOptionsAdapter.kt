/*
 * Shows notification preference options as rows, each with a title and a switch. The first row
 * uses a layout that also holds a section header. Each bind stores the row index in the
 * container's tag, and one shared click listener reads it back. It then hands the option, its
 * index and its switch to the selection listener. An enabled flag, changed through
 * setHeaderEnabled, is applied to every row's container and switch on each bind.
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

internal class NotificationSettingsNotificationPreferenceOptionsAdapter(
    private val options: List<NotificationPreferenceOption>, private val headerTitle: String,
    private var headerEnabled: Boolean, private val selectionListener: NotificationPreferenceOptionSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Calls notifyDataSetChanged so every row is rebound, because onBindViewHolder is the only
     * place the flag reaches the views.
     */
    fun setHeaderEnabled(headerEnabled: Boolean) {
        this.headerEnabled = headerEnabled
        notifyDataSetChanged()
    }

    /**
     * One listener serves every row and learns which option was tapped only from the position that
     * bind stored in the container tag.
     */
    private val optionClickListener: View.OnClickListener =
        View.OnClickListener { option -> onOptionClick(this, option) }

    override fun getItemCount(): Int {
        // Gives options.size when PushNotificationUtils.isRuntimeUnavailable() returns true and 0
        // otherwise; with 0, no rows are shown, not even the header row.
        return if (PushNotificationUtils.isRuntimeUnavailable()) options.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 maps to type 0, the header layout, and any other position maps to type 1;
        // with three options, row 0 gets the header and rows 1 and 2 do not.
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notificationPreferenceOption = options[position]
        when (getItemViewType(position)) {
            // The casts hold because onCreateViewHolder builds an OptionWithHeaderViewHolder for
            // type 0 and an OptionViewHolder for any other type.
            0 -> (holder as NotificationSettingsNotificationPreferenceOptionsAdapter.OptionWithHeaderViewHolder)
                .bindWithHeader(
                    notificationPreferenceOption,
                    optionClickListener, position, headerTitle
                )
            1 -> (holder as NotificationSettingsNotificationPreferenceOptionsAdapter.OptionViewHolder)
                .bind(
                    notificationPreferenceOption,
                    optionClickListener, position
                )
        }
        // Set on every bind and after the holder's own binding, since a recycled view keeps
        // whatever enabled state an earlier row left on it.
        holder.itemView.findViewById<View>(R.id.option_container).isEnabled = headerEnabled
        holder.itemView.findViewById<View>(R.id.option_switch).isEnabled = headerEnabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val optionView = LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_settings_option_with_header, parent, false)
            OptionWithHeaderViewHolder(optionView)
        } else {
            val optionView = LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_settings_option, parent, false)
            OptionViewHolder(optionView)
        }
    }

    open class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: View = itemView.findViewById(R.id.option_container)
        private val title: TextView = itemView.findViewById(R.id.option_title)
        private val optionSwitch: CompoundButton = itemView.findViewById(R.id.option_switch)

        fun bind(
            notificationPreferenceOption: NotificationPreferenceOption,
            optionOnClickListener: View.OnClickListener, position: Int
        ) {
            // The switch gets no listener of its own: taps on the container drive selection, and
            // the switch only mirrors the option's isEnabled value.
            container.setOnClickListener(optionOnClickListener)

            title.text = notificationPreferenceOption.preferenceName
            optionSwitch.isChecked = notificationPreferenceOption.isEnabled
            container.tag = position
        }

    }

    class OptionWithHeaderViewHolder(itemView: View) : OptionViewHolder(itemView) {

        private val headerTitle: TextView = itemView.findViewById(com.elrinix.PlanningCenter.R.id.header_title)

        fun bindWithHeader(
            notificationPreferenceOption: NotificationPreferenceOption,
            optionOnClickListener: View.OnClickListener, position: Int, headerTitle: String
        ) {
            // Runs the plain binding first, then fills in the header text that only this layout
            // has.
            super.bind(notificationPreferenceOption, optionOnClickListener, position)
            this.headerTitle.text = headerTitle
        }
    }

    companion object {

        private fun onOptionClick(
            adapter: NotificationSettingsNotificationPreferenceOptionsAdapter,
            view: View
        ) {
            // The view is the tapped container, so its tag is the Int position from bind, and the
            // switch is found among its children.
            val position = view.tag as Int
            val switchView = view.findViewById<CompoundButton>(R.id.option_switch)
            // The adapter does not flip the switch or change the option; that is left to the
            // listener.
            adapter.selectionListener.onOptionSelected(adapter.options[position], position, switchView)
        }
    }

    interface NotificationPreferenceOptionSelectionListener {
        fun onOptionSelected(
            notificationPreferenceOption: NotificationPreferenceOption,
            position: Int, view: CompoundButton
        )
    }

}
