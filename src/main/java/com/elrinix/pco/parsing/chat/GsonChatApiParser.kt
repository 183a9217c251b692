/*
 * Implements ChatParser with Gson, where chat type lists go through the shared list parser with an
 * injected per-item parser, and preferred-app requests are built as Gson JSON trees.
 */
package com.elrinix.pco.parsing.chat

import android.util.Log

import com.elrinix.pco.models.chat.ChatType
import com.elrinix.pco.models.chat.ChatTypes
import com.elrinix.pco.parsing.BaseGsonApiParser
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser

import com.google.gson.JsonObject

class GsonChatApiParser(private val chatTypeApiParser: @JvmSuppressWildcards ApiParser<ChatType?, ChatTypes?>) : BaseGsonApiParser(), ChatParser {
    override fun parseChatTypes(json: String): ChatTypes {
        // A null or non-ChatTypes result from parseList makes this cast throw.
        return parseList(
            json,
            chatTypeApiParser
        ) as ChatTypes
    }

    /**
     * Produces {"data":{"attributes":{"app":preferredApp}}}, and any exception is logged and
     * turned into null, so callers must handle a missing request body.
     */
    override fun buildPreferredAppRequest(preferredApp: String): String? {
        return try {
            val root = JsonObject()
            val data = JsonObject()
            val attributes = JsonObject()
            attributes.addProperty("app", preferredApp)
            // The order of these two adds does not matter, since Gson stores the child objects by
            // reference and attributes is already filled.
            root.add("data", data)
            data.add("attributes", attributes)
            root.toString()
        } catch (e: Exception) {
            Log.e(TAG, "Error creating set chat type preferred app request: " + e.message, e)
            null
        }
    }

    companion object {
        private var TAG = GsonChatApiParser::class.java.simpleName
    }
}
