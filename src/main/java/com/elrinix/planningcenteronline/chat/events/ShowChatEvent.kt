/*
 * Gathers the organization and person ids, Stream API key, Stream user id and the optional name
 * and avatar URL into one immutable event.
 */
package com.elrinix.planningcenteronline.chat.events

class ShowChatEvent(
    private val organizationId: Int,
    private val personId: Int,
    private val streamApiKey: String,
    private val streamUserId: String,
    private val userName: String?,
    private val userAvatarUrl: String?
) {
    /**
     * Returns no field values, so printing the event shows neither the key nor the ids.
     */
    override fun toString(): String {
        return "ShowChatEvent()"
    }

    fun getUserName(): String? {
        return userName
    }

    fun getUserAvatarUrl(): String? {
        return userAvatarUrl
    }

    fun getOrganizationId(): Int {
        return organizationId
    }

    fun getPersonId(): Int {
        return personId
    }

    fun getStreamApiKey(): String {
        return streamApiKey
    }

    fun getStreamUserId(): String {
        return streamUserId
    }
}
