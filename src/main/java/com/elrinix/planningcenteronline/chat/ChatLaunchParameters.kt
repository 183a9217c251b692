/*
 * Holds the organization, person, Stream credentials and optional chat config that launchChat
 * passes unchanged to ChatActivity's launch intent.
 */
package com.elrinix.planningcenteronline.chat

class ChatLaunchParameters(
    val organizationId: Int,
    val personId: Int,
    val streamApiKey: String,
    val streamUserId: String,
    val chatConfig: ChatConfig?
) {
    override fun toString(): String {
        return "ChatLaunchParameters(organizationId=$organizationId, personId=$personId, " +
            "streamApiKey='$streamApiKey', streamUserId='$streamUserId', chatConfig=$chatConfig)"
    }
}
