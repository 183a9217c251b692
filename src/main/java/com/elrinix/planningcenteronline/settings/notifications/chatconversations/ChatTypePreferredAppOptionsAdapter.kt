/*
 * Shows the preferred-app options of one chat type as a list, one row per option. Every row
 * inflates the same layout, which holds a header shown only on the first row and a footer shown
 * only on the last. The adapter keeps its own ChatType, filled by setChatType, and
 * setHasLinkedAccount changes only the footer text; both rebind every row. Rows for unselected
 * options carry the shared click listener, and the tapped option is read from the row's tag.
 */
package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.chat.ChatType
import com.elrinix.planningcenteronline.settings.AppIconProvider
import com.elrinix.planningcenteronline.settings.SettingsAppIconProvider

class ChatTypePreferredAppOptionsAdapter(
    private val churchCenterInstalled: Boolean,
    private val optionOnClickListener: View.OnClickListener,
    private val installChurchCenterOnClickListener: View.OnClickListener,
    private val context: Context
)
    : RecyclerView.Adapter<ChatTypePreferredAppOptionsAdapter.ViewHolder>() {

    /**
     * Only setHasLinkedAccount changes this. It adds the linked-account wording to the footer.
     */
    private var hasLinkedAccount = false

    /**
     * Never replaced. setChatType overwrites its fields, so the row count and selection always
     * come from this instance.
     */
    private val chatType = ChatType()

    private val appIconProvider = SettingsAppIconProvider()

    companion object {
        const val MAX_ITEM_COUNT = 8
    }

    /**
     * The base text is passed as the format argument of the linked-account string, so that
     * resource decides where the base text appears. The exact, case-sensitive source name
     * "Services" is required as well as a linked account.
     */
    private fun buildPreferredAppInfo(chatType: ChatType) : String {
        val infoText = context.getString(R.string.notification_settings_chat_preferred_app_info_text)
        // Formatting with no arguments still processes escapes such as "%%" in the resource.
        var info = String.format(infoText)
        if ("Services" == chatType.sourceAppName && hasLinkedAccount) {
            val linkedAccountInfoText = context.getString(R.string.notification_settings_chat_preferred_app_linked_account_info_text)
            info = String.format(linkedAccountInfoText, info)
        }
        return info
    }

    private fun buildChatTypeTitle(chatType: ChatType) : String {
        val typeText = context.getString(R.string.notification_settings_chat_type_string)
        return String.format(typeText, chatType.title)
    }

    class ViewHolder(itemView : View)
        : RecyclerView.ViewHolder(itemView) {

        private val preferredAppOptionsHeader : View = itemView.findViewById(R.id.preferred_app_options_header)

        private val headerTitle : TextView = preferredAppOptionsHeader.findViewById(R.id.header_title)
        private val appIcon : ImageView = itemView.findViewById(R.id.app_icon)
        private val optionTitle : TextView = itemView.findViewById<TextView>(R.id.option_title)

        private val selectedIndicator : View = itemView.findViewById(R.id.selected_indicator)

        private val footerContainer : View = itemView.findViewById(R.id.preferred_app_options_footer)

        private val footerInfo : TextView = itemView.findViewById(R.id.footer_info)

        private val churchCenterInstallInfo: View = itemView.findViewById(R.id.church_center_app_install_info)

        /**
         * Only the exact option "Church Center" gets the not-installed suffix, and only while it
         * is not installed. Every other option is returned unchanged.
         */
        private fun buildOptionTitle(option: String, churchCenterInstalled: Boolean, view: View) : String {
            val notInstalledText = view.context.getString(R.string.notification_settings_chat_preferred_app_not_installed_text)
            return option + if (option == "Church Center" && !churchCenterInstalled) notInstalledText else ""
        }

        fun bind(sectionTitle: String, option: String,
                 selected : Boolean, footerInfoString: String,
                 churchCenterInstalled: Boolean,
                 optionOnClickListener : View.OnClickListener,
                 installChurchCenterOnClickListener: View.OnClickListener,
                 appIconProvider: AppIconProvider,
                 position : Int, count : Int) {
            // The shared optionOnClickListener uses this tag to tell which option was tapped.
            itemView.tag = option

            // The current choice gets no listener, so tapping it sends no change request.
            itemView.setOnClickListener(if (selected) null else optionOnClickListener)

            // Rows are recycled, so visibility and text are set on every bind, not only when
            // shown.
            preferredAppOptionsHeader.visibility = if (position == 0) View.VISIBLE else View.GONE
            headerTitle.text = sectionTitle

            appIcon.setImageResource(appIconProvider.getIconFor(option))

            optionTitle.text = buildOptionTitle(option, churchCenterInstalled, itemView)

            selectedIndicator.visibility = if (selected) View.VISIBLE else View.GONE

            // With three options the footer shows only at position 2. With a single option, that
            // row shows both the header and the footer.
            footerContainer.visibility = if (position == count - 1) View.VISIBLE else View.GONE
            footerInfo.text = footerInfoString

            churchCenterInstallInfo.setOnClickListener(installChurchCenterOnClickListener)
            // Visible only while Church Center is not installed. Its listener is reattached on
            // each bind.
            churchCenterInstallInfo.visibility = if (churchCenterInstalled) View.GONE else View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return chatType.preferredAppOptions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Throws ClassCastException if an option is not a String.
        val option = chatType.preferredAppOptions[position] as String
        // These are the same for every row but are rebuilt on each bind.
        val sectionTitle = buildChatTypeTitle(chatType)
        val footerInfo = buildPreferredAppInfo(chatType)
        // A row counts as selected when its option equals the chat type's preferredApp.
        holder.bind(sectionTitle, option, option == chatType.preferredApp,
            footerInfo,
            churchCenterInstalled,
            optionOnClickListener,
            installChurchCenterOnClickListener,
            appIconProvider,
            position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val itemView = layoutInflater.inflate(R.layout.notification_settings_preferred_app_option,
            parent,
            false)
        return ViewHolder(itemView)
    }

    fun setHasLinkedAccount(hasLinkedAccount: Boolean) {
        // Rebinds only on a real change, since the flag affects only the footer text.
        if (this.hasLinkedAccount!= hasLinkedAccount) {
            this.hasLinkedAccount = hasLinkedAccount
            notifyDataSetChanged()
        }
    }

    /**
     * The fields are copied into the adapter's own instance, but the options list is shared by
     * reference with the caller's ChatType.
     */
    fun setChatType(chatType: ChatType) {
        this.chatType.title = chatType.title
        this.chatType.sourceAppName = chatType.sourceAppName
        this.chatType.preferredApp = chatType.preferredApp
        this.chatType.preferredAppOptions = chatType.preferredAppOptions
        notifyDataSetChanged()
    }
}
