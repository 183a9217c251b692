/*
 * Runs chat API calls on the "Chat" named executor and hands their results to the caller's
 * callback.
 */
package com.elrinix.pco.repositories

import android.content.Context

import com.elrinix.pco.ExecutorProvider
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.ApiResponseHolder
import com.elrinix.pco.api.chat.ChatApi
import com.elrinix.pco.models.chat.ChatTypes

class ChatRepositoryProcessor(private val executorProvider: ExecutorProvider) : ChatRepository {

    companion object

    /**
     * Created when the repository is constructed, from the shared API factory.
     */
    private val chatApi: ChatApi = ApiFactory.getInstance().createChatApi()


    override fun loadChatTypes(
        context: Context,
        callback: (ChatTypes?) -> Unit) {
        // The callback runs on the executor's thread, not the caller's, so UI code must switch
        // threads itself.
        executorProvider.namedExecutor("Chat").execute {
            val holder = chatApi.getChatTypes(context)
            // Only the response data is forwarded, and the rest of the holder is dropped.
            callback(holder.responseData)
        }
    }

    override fun setPreferredApp(
        chatTypeId: String,
        preferredApp: String,
        context: Context,
        callback: (ApiResponseHolder<Any>?) -> Unit
    ) {
        executorProvider.namedExecutor("Chat").execute {
            val responseHolder =
                chatApi.setChatTypePreferredApp(
                    chatTypeId,
                    preferredApp,
                    context
                )
            callback(responseHolder)
        }
    }
}
