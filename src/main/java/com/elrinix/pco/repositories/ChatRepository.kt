/*
 * Loads chat types and sets a chat type's preferred app asynchronously, delivering results through
 * callbacks whose values may be null.
 */
package com.elrinix.pco.repositories

import android.content.Context

import com.elrinix.pco.api.ApiResponseHolder
import com.elrinix.pco.models.chat.ChatTypes

interface ChatRepository {
    fun loadChatTypes(context: Context, callback: (ChatTypes?) -> Unit)
    fun setPreferredApp(
        chatTypeId: String,
        preferredApp: String,
        context: Context,
        callback: (ApiResponseHolder<Any>?) -> Unit
    )
}
