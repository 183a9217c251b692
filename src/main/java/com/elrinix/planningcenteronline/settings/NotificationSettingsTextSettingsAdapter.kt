/*
 * Lists one row per phone number with the number, its carrier and four switches for text
 * notifications: general messages, scheduling requests, reminders and scheduling replies. The
 * first row uses a layout with a section header, and later rows show a spacer instead. Each of the
 * four option kinds has one click listener shared by all rows. Bind stores the row index in each
 * option container's tag. The matching companion handler reads the index back and passes the phone
 * number, index and switch to the TextSettingOptionSelectionListener. Switch states are taken from
 * the phone number's textSetting on each bind.
 */
package com.elrinix.planningcenteronline.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.people.PhoneNumber

class NotificationSettingsTextSettingsAdapter internal constructor(
    private val phoneNumbers: List<PhoneNumber>,
    private val textSettingListener: TextSettingOptionSelectionListener, private val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One listener per option kind, shared by every row; each learns its row only from the
     * container tag that bind writes.
     */
    private val generalMessagesClickListener: View.OnClickListener =
        View.OnClickListener { option -> onGeneralMessagesClick(this, option) }
    private val scheduleClickListener = View.OnClickListener { option: View -> onScheduleClick(this, option) }
    private val remindersClickListener = View.OnClickListener { option: View -> onRemindersClick(this, option) }
    private val schedulingRepliesClickListener =
        View.OnClickListener { option: View -> onSchedulingRepliesClick(this, option) }

    override fun getItemCount(): Int {
        // An empty list shows no rows at all, header included, since the header belongs to the
        // first row.
        return phoneNumbers.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 gets type 0, the header layout; with two phone numbers, row 0 has the header
        // and row 1 uses the plain layout.
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val phoneNumber = phoneNumbers[position]
        when (getItemViewType(position)) {
            // Both branches call the same inherited bind. The header holder's one extra, its
            // title, is set in its init, so this cast only checks that onCreateViewHolder built
            // the matching holder.
            0 -> (holder as NotificationSettingsTextSettingsAdapter.OptionWithHeaderViewHolder)
                .bind(
                    phoneNumber, generalMessagesClickListener, scheduleClickListener,
                    remindersClickListener, schedulingRepliesClickListener, position
                )
            1 -> (holder as NotificationSettingsTextSettingsAdapter.OptionViewHolder).bind(
                phoneNumber,
                generalMessagesClickListener,
                scheduleClickListener,
                remindersClickListener,
                schedulingRepliesClickListener,
                position
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val optionView = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout
                        .notification_settings_text_settings_option_with_header, parent, false
                )
            // Holders get the adapter's context, not the parent's, and use it only for string
            // lookups in their init blocks.
            OptionWithHeaderViewHolder(optionView, context)
        } else {
            val optionView = LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_settings_text_settings_option, parent, false)
            OptionViewHolder(optionView, context)
        }
    }

    open class OptionViewHolder(itemView: View, context: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Shown for every row but the first, as bind decides.
         */
        private val headerSpacer = itemView.findViewById<View>(R.id.header_spacer)
        private val phoneNumberText: TextView = itemView.findViewById(R.id.phone_number)
        private val carrierText: TextView = itemView.findViewById(R.id.carrier)
        private val textSettingsSection = itemView.findViewById<View>(R.id.text_settings_section)

        /**
         * Every option block uses the same child ids: option_container, option_title and
         * option_switch. The children are therefore looked up inside each block's own root, which
         * gets that block's copy rather than the first match in the row.
         */
        private val generalMessagesOption = itemView.findViewById<View>(R.id.general_messages_option)
        private val generalMessagesContainer =
            generalMessagesOption.findViewById<View>(R.id.option_container)
        private val generalMessagesTitle =
            generalMessagesOption.findViewById<TextView>(R.id.option_title)
        private val generalMessagesSwitch =
            generalMessagesOption.findViewById<CompoundButton>(R.id.option_switch)

        private val scheduleOption = itemView.findViewById<View>(R.id.schedule_option)
        private val scheduleContainer = scheduleOption.findViewById<View>(R.id.option_container)
        private val scheduleTitle = scheduleOption.findViewById<TextView>(R.id.option_title)
        private val scheduleSwitch = scheduleOption.findViewById<CompoundButton>(R.id.option_switch)

        private val remindersOption = itemView.findViewById<View>(R.id.reminders_option)
        private val remindersContainer = remindersOption.findViewById<View>(R.id.option_container)
        private val remindersTitle = remindersOption.findViewById<TextView>(R.id.option_title)
        private val remindersSwitch = remindersOption.findViewById<CompoundButton>(R.id.option_switch)

        private val schedulingRepliesOption =
            itemView.findViewById<View>(R.id.scheduling_replies_option)
        private val schedulingRepliesContainer =
            schedulingRepliesOption.findViewById<View>(R.id.option_container)
        private val schedulingRepliesTitle =
            schedulingRepliesOption.findViewById<TextView>(R.id.option_title)
        private val schedulingRepliesSwitch =
            schedulingRepliesOption.findViewById<CompoundButton>(R.id.option_switch)

        init {
            // The labels are the same for every row, so they are set once when the holder is
            // created rather than on each bind.
            generalMessagesTitle.text =
                context.getString(R.string.person_contact_info_general_emails_label)
            scheduleTitle.text =
                context.getString(R.string.person_contact_info_scheduling_emails_label)
            remindersTitle.text = context.getString(R.string.person_contact_info_reminders_label)
            schedulingRepliesTitle.text =
                context.getString(R.string.person_contact_info_scheduling_replies_label)
        }

        fun bind(
            phoneNumber: PhoneNumber,
            generalMessagesOptionOnClickListener: View.OnClickListener,
            scheduleOptionOnClickListener: View.OnClickListener,
            remindersOptionOnClickListener: View.OnClickListener,
            schedulingRepliesOptionOnClickListener: View.OnClickListener,
            position: Int
        ) {
            // Set both ways on each bind, because a recycled holder may still carry the other
            // state from an earlier row.
            if (position == 0) {
                headerSpacer.visibility = View.GONE
            } else {
                headerSpacer.visibility = View.VISIBLE
            }
            phoneNumberText.text = phoneNumber.number
            carrierText.text = phoneNumber.textSetting.carrier
            // The settings section shows only when the carrier is non-null and the text setting's
            // id is not 0. A carrier with id 0 still hides it, and the carrier text is set in
            // either case.
            if (phoneNumber.textSetting.carrier != null && phoneNumber.textSetting.id != 0) {
                textSettingsSection.visibility = View.VISIBLE
            } else {
                textSettingsSection.visibility = View.GONE
            }
            // Each container gets its shared listener plus the row index. The switches get no
            // listener and only show the stored values.
            generalMessagesContainer.setOnClickListener(generalMessagesOptionOnClickListener)
            generalMessagesContainer.tag = position
            generalMessagesSwitch.isChecked = phoneNumber.textSetting.isGeneralEmailsEnabled

            scheduleContainer.setOnClickListener(scheduleOptionOnClickListener)
            scheduleContainer.tag = position
            scheduleSwitch.isChecked = phoneNumber.textSetting.isSchedulingRequestsEnabled

            remindersContainer.setOnClickListener(remindersOptionOnClickListener)
            remindersContainer.tag = position
            remindersSwitch.isChecked = phoneNumber.textSetting.isRemindersEnabled

            schedulingRepliesContainer.setOnClickListener(schedulingRepliesOptionOnClickListener)
            schedulingRepliesContainer.tag = position
            // After this, all four switches match the current phone number, so a recycled holder
            // shows no state left over from its previous row.
            schedulingRepliesSwitch.isChecked = phoneNumber.textSetting.isSchedulingRepliesEnabled
        }
    }

    class OptionWithHeaderViewHolder(itemView: View, context: Context) :
        OptionViewHolder(itemView, context) {
        private val headerTitle: TextView =
            itemView.findViewById(com.elrinix.PlanningCenter.R.id.header_title)

        init {
            // The header text is the same for every header row, so it is set once at creation.
            headerTitle.text = context.getString(
                R.string.notification_settings_text_notifications_header_title
            )
        }
    }

    companion object {

        private fun onGeneralMessagesClick(
            adapter: NotificationSettingsTextSettingsAdapter,
            view: View
        ) {
            // The view is the tapped container. Its tag holds the Int index from bind, and its
            // option_switch child is the switch of that same option block.
            val position = view.tag as Int
            val switchView = view.findViewById<CompoundButton>(R.id.option_switch)
            // The adapter neither flips the switch nor updates the phone number; both are left to
            // the listener.
            adapter.textSettingListener.onGeneralMessagesToggled(
                adapter.phoneNumbers[position],
                position,
                switchView
            )
        }

        private fun onScheduleClick(
            adapter: NotificationSettingsTextSettingsAdapter,
            view: View
        ) {
            // Same lookup as onGeneralMessagesClick, but reports to onScheduleToggled.
            val position = view.tag as Int
            val switchView = view.findViewById<CompoundButton>(R.id.option_switch)
            adapter.textSettingListener.onScheduleToggled(
                adapter.phoneNumbers[position],
                position,
                switchView
            )
        }

        private fun onRemindersClick(
            adapter: NotificationSettingsTextSettingsAdapter,
            view: View
        ) {
            // Same lookup, but reports to onRemindersToggled.
            val position = view.tag as Int
            val switchView = view.findViewById<CompoundButton>(R.id.option_switch)
            adapter.textSettingListener.onRemindersToggled(
                adapter.phoneNumbers[position],
                position,
                switchView
            )
        }

        private fun onSchedulingRepliesClick(
            adapter: NotificationSettingsTextSettingsAdapter,
            view: View
        ) {
            // Same lookup, but reports to onSchedulingRepliesToggled.
            val position = view.tag as Int
            val switchView = view.findViewById<CompoundButton>(R.id.option_switch)
            adapter.textSettingListener.onSchedulingRepliesToggled(
                adapter.phoneNumbers[position],
                position,
                switchView
            )
        }
    }

    /**
     * Implemented by the adapter's owner, with one callback per switch kind. Each callback
     * receives the switch so it can change the switch's checked state itself.
     */
    interface TextSettingOptionSelectionListener {
        fun onGeneralMessagesToggled(phoneNumber: PhoneNumber, position: Int, view: CompoundButton)
        fun onScheduleToggled(phoneNumber: PhoneNumber, position: Int, view: CompoundButton)
        fun onRemindersToggled(phoneNumber: PhoneNumber, position: Int, view: CompoundButton)
        fun onSchedulingRepliesToggled(phoneNumber: PhoneNumber, position: Int, view: CompoundButton)
    }

}
