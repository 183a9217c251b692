/*
 * Asks chat to open one conversation, sending its id as a one-element string list under
 * "streamChannelIds" with the type "openConversation".
 */
package com.elrinix.planningcenteronline.chat

import android.os.Bundle

/**
 * @param conversationId Same format as Stream Chat channel ids
 */
class OpenConversationChatConfig(
    private val conversationId: String
) : BaseChatConfig() {

    companion object {
        private const val KEY_CONVERSATION_ID = "streamChannelIds"
        private const val TYPE_OPEN_CONVERSATION = "openConversation"
    }

    override val type: String
        get() = TYPE_OPEN_CONVERSATION

    override val data: Bundle
        get() {
            val bundle = Bundle()
            // A fresh list and bundle are built on every read of data.
            val conversationIds = arrayListOf(conversationId)
            bundle.putStringArrayList(KEY_CONVERSATION_ID, conversationIds)
            return bundle
        }
}
