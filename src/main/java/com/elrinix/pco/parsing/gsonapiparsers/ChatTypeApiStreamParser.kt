/*
 * Fills a ChatType from the attributes of one streamed JSON object, reading each known attribute
 * into its matching setter and skipping all others, while the base class is given the item and
 * list classes it works with.
 */
package com.elrinix.pco.parsing.gsonapiparsers

import com.elrinix.pco.models.chat.ChatType
import com.elrinix.pco.models.chat.ChatTypes
import com.elrinix.pco.parsing.gson.BaseStreamParser

import java.io.IOException

import com.google.gson.stream.JsonReader

class ChatTypeApiStreamParser : BaseApiStreamParser<ChatType, ChatTypes?>(
    ChatType::class.java,
    ChatTypes::class.java
) {
    companion object

    @Throws(IOException::class)
    override fun parseAttribute(name: String, reader: JsonReader, dataItem: ChatType) {
        // Each branch must consume exactly one JSON value so the reader stays aligned for the next
        // name; preferred_app_options is read as a string list, the other known names as single
        // strings, and any unknown name is passed to skipValue.
        when (name) {
            "preferred_app" -> dataItem.setPreferredApp(
                BaseStreamParser.readString(
                    reader
                )
            )

            "preferred_app_options" -> dataItem.setPreferredAppOptions(
                BaseStreamParser.readStringList(
                    reader
                )
            )

            "source_app_name" -> dataItem.setSourceAppName(
                BaseStreamParser.readString(
                    reader
                )
            )

            "title" -> dataItem.setTitle(
                BaseStreamParser.readString(
                    reader
                )
            )

            "default_preferred_app" -> dataItem.setDefaultPreferredApp(
                BaseStreamParser.readString(
                    reader
                )
            )

            else -> BaseStreamParser.skipValue(reader, name)
        }
    }
}
