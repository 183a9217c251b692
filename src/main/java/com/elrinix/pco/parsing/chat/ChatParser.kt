/*
 * Declares chat type parsing from JSON and building of the preferred-app request body.
 */
package com.elrinix.pco.parsing.chat

import com.elrinix.pco.models.chat.ChatTypes

interface ChatParser {
    fun parseChatTypes(json: String): ChatTypes
    fun buildPreferredAppRequest(preferredApp: String): String?
}
