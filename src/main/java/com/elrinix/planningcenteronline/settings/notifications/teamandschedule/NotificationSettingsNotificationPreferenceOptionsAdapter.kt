/*
 * Lists notification preference options as switch rows, with the first row carrying a section
 * header. Unlike the delivery adapter, the row count depends only on push availability. isEnabled
 * does not hide rows; instead it enables or disables each row's container and switch after
 * binding. Positions are stored as container tags, and one shared click listener maps a click back
 * to the option, which it passes with its position and switch to the selection listener.
 */
package com.elrinix.planningcenteronline.settings.notifications.teamandschedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils

internal class NotificationSettingsNotificationPreferenceOptionsAdapter(
    private val notificationPreferenceOptions: MutableList<NotificationPreferenceOption>,
    private val headerTitle: String,
    private var isEnabled: Boolean,
    private val notificationPreferenceOptionSelectionListener: NotificationPreferenceOptionSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val optionClickListener = View.OnClickListener { view -> onOptionClick(view) }


    interface NotificationPreferenceOptionSelectionListener {
        fun onOptionSelected(option: NotificationPreferenceOption, position: Int, switch: CompoundButton)
    }

    private fun onOptionClick(view: View) {
        // The tag is the position set in bind; a non-Int tag makes this cast throw.
        val position = view.tag as Int
        val switch = view.findViewById<CompoundButton>(R.id.option_switch)
        notificationPreferenceOptionSelectionListener.onOptionSelected(
            notificationPreferenceOptions[position],
            position,
            switch
        )
    }

    override fun getItemCount(): Int {
        // For example, with push available and four options the count is 4; without push it is 0
        // whatever isEnabled is.
        return if (!PushNotificationUtils.arePushNotificationsAvailable()) {
            0
        } else notificationPreferenceOptions.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else 1
    }

    /**
     * isEnabled is applied only during onBindViewHolder, so every row must be rebound for the
     * change to show.
     */
    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = notificationPreferenceOptions[position]
        val viewType = getItemViewType(position)
        when (viewType) {
            0 -> (holder as OptionWithHeaderViewHolder).bindWithHeader(
                option,
                optionClickListener,
                position,
                headerTitle
            )
            1 -> (holder as OptionViewHolder).bind(option, optionClickListener, position)
            else -> {
            }
        }
        // Runs after the type-specific bind, so it applies to both holder types; a disabled
        // container does not fire its click listener, which blocks onOptionClick.
        holder.itemView.findViewById<View>(R.id.option_container).isEnabled = isEnabled
        // The switch is disabled as well, so it cannot be toggled directly while the section is
        // off.
        holder.itemView.findViewById<View>(R.id.option_switch).isEnabled = isEnabled
    }

    /**
     * The variable is typed as the base holder because the header holder extends it, and both are
     * returned as RecyclerView.ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: OptionViewHolder
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_settings_option_with_header, parent, false)
            viewHolder = OptionWithHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_settings_option, parent, false)
            viewHolder = OptionViewHolder(view)
        }
        return viewHolder
    }

    open class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val optionContainer: View
        private val titleView: TextView
        private val switchView: CompoundButton

        init {
            optionContainer = itemView.findViewById(R.id.option_container)
            titleView = itemView.findViewById(R.id.option_title)
            switchView = itemView.findViewById(R.id.option_switch)
        }

        fun bind(
            notificationPreferenceOption: NotificationPreferenceOption,
            notificationPreferenceOptionOnClickListener: View.OnClickListener,
            position: Int
        ) {
            optionContainer.setOnClickListener(notificationPreferenceOptionOnClickListener)
            titleView.text = notificationPreferenceOption.preferenceName
            // Shows the model's own isEnabled flag, which is separate from the adapter-wide
            // isEnabled that greys the row out.
            switchView.isChecked = notificationPreferenceOption.isEnabled
            // onOptionClick reads this tag back to find the option.
            optionContainer.tag = position
        }
    }

    class OptionWithHeaderViewHolder(itemView: View) : OptionViewHolder(itemView) {
        private val headerTitleView: TextView

        init {
            headerTitleView = itemView.findViewById(R.id.header_title)
        }

        fun bindWithHeader(
            deliveryPreferenceOption: NotificationPreferenceOption,
            notificationPreferenceOptionOnClickListener: View.OnClickListener,
            position: Int,
            headerTitle: String
        ) {
            // Fills the shared row fields first, then the header title that only the header layout
            // has.
            bind(deliveryPreferenceOption, notificationPreferenceOptionOnClickListener, position)
            headerTitleView.text = headerTitle
        }
    }

    companion object
}
