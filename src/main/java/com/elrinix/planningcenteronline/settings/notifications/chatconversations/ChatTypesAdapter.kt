/*
 * Lists chat types as RecyclerView rows that all belong to one section, drawing the section header
 * only above the first row. Each row builds its label by formatting chatTypeString with the chat
 * type's title, and it also shows the chat type's preferred app. One click listener is shared by
 * every row. The bound ChatType is stored as the row's tag, so that listener can tell which chat
 * type was tapped.
 */
package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.chat.ChatType

internal class ChatTypesAdapter(
    private val sectionTitle: String,
    private val chatTypeString: String,
    private val chatTypes: List<ChatType>,
    private val chatTypeOnClickListener: View.OnClickListener
) : RecyclerView.Adapter<ChatTypesAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return chatTypes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(sectionTitle, chatTypeString, chatTypes[position], chatTypeOnClickListener, position)
    }

    /**
     * Every row uses the same layout, so the view type argument is ignored; passing false leaves
     * attaching the inflated view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.notification_settings_chat_type,
                parent,
                false
            )
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val chatTypesHeader: View
        private val headerTitleView: TextView
        private val chatTypeView: TextView
        private val preferredAppView: TextView

        init {
            chatTypesHeader = itemView.findViewById(R.id.chat_types_header)
            headerTitleView = chatTypesHeader.findViewById(R.id.header_title)
            chatTypeView = itemView.findViewById(R.id.chat_type)
            preferredAppView = itemView.findViewById(R.id.preferred_app)
        }

        fun bind(
            sectionTitle: String,
            chatTypeString: String,
            chatType: ChatType,
            onClickListener: View.OnClickListener,
            position: Int
        ) {
            itemView.setOnClickListener(onClickListener)
            // The tag is rewritten on each bind, so a recycled row hands the shared listener the
            // chat type it currently shows.
            itemView.tag = chatType
            // GONE rather than INVISIBLE, so rows after the first take up no header space; the
            // title text is still set on hidden headers.
            chatTypesHeader.visibility = if (position == 0) View.VISIBLE else View.GONE
            headerTitleView.text = sectionTitle
            // chatTypeString is used as a format pattern with one argument; for example, a pattern
            // of "%s chats" with the title "Group" gives "Group chats".
            chatTypeView.text = String.format(
                chatTypeString,
                chatType.getTitle()
            )
            preferredAppView.text = chatType.getPreferredApp()
        }
    }
}
