/*
 * Wraps a received push message's data Bundle and its optional Firebase notification part in one
 * immutable event, and toString prints both.
 */
package com.elrinix.planningcenteronline.chat.events

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage

class HandleChatMessageReceivedNotificationEvent(private val data: Bundle, private val notification: RemoteMessage.Notification?) {
    override fun toString(): String {
        return "HandleChatMessageReceivedNotificationEvent(data=$data, notification=$notification)"
    }

    fun getData(): Bundle {
        return data
    }

    fun getNotification(): RemoteMessage.Notification? {
        return notification
    }
}
