/*
 * Host activity contract: it takes a tapped chat type and sets the screen title from a string
 * resource.
 */
package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import androidx.annotation.StringRes
import com.elrinix.pco.models.chat.ChatType

interface ChatNotificationSettingsNavigator {
    fun onChatTypeSelected(chatType: ChatType)
    fun setTitle(@StringRes resId: Int)
}
