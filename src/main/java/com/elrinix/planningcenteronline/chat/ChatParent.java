/*
 * Callbacks a chat-hosting activity provides to ChatHelperModule.
 */
package com.elrinix.planningcenteronline.chat;

public interface ChatParent {
    void finishWithChannelId();

    void switchAccount(String organizationId, String personId);

    void setChannelId(String channelId);
}
