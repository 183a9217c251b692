/*
 * Holds a plan id, an item id, a stream key, a user id and a ChatConfig as read-only properties.
 */
package com.elrinix.planningcenteronline.chat.events

import com.elrinix.planningcenteronline.chat.ChatConfig

class ShowChatFromPlanEvent(
        val planId: Int,
        val itemId: Int,
        val streamApiKey: String,
        val streamUserId: String,
        val chatConfig: ChatConfig
    ) {
}
