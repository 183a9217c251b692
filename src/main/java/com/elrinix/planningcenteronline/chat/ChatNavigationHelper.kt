/*
 * Moves the user into, out of and between chat screens. It starts ChatActivity with launch
 * parameters or at its home, finishes or backgrounds it, and switches accounts by handing off to
 * the main activity. Finishing removes the whole task, while closing only moves it to the back.
 */
package com.elrinix.planningcenteronline.chat

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.utils.StringUtils
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity
import com.elrinix.planningcenteronline.analytics.AnalyticsManager
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils

object ChatNavigationHelper {
    fun launchChat(
        context: Context,
        chatLaunchParameters: ChatLaunchParameters
    ) {
        context.startActivity(
            ChatActivity.newLaunchIntent(
                context,
                chatLaunchParameters.organizationId,
                chatLaunchParameters.personId,
                chatLaunchParameters.streamApiKey,
                chatLaunchParameters.streamUserId,
                chatLaunchParameters.chatConfig
            )
        )
    }

    fun launchChatHome(
        context: Context
    ) {
        context.startActivity(
            ChatActivity.newChatHomeIntent(
                context
            )
        )
    }

    fun finishChat(chatActivity: ChatActivity) {
        finishChatWithMessage(chatActivity)
    }

    fun finishChatWithMessage(
        chatActivity: ChatActivity,
        @StringRes messageId: Int? = null) {
        // A toast appears only when a message id is given, and the task is removed either way.
        messageId?.let {
            showToast(chatActivity, messageId)
        }
        chatActivity.finishAndRemoveTask()
    }

    fun switchAccount(
        chatActivity: ChatActivity,
        pushNotificationUtils: PushNotificationUtils,
        organizationId: String,
        personId: String,
        invalidId: Int
    ) {
        val parsedOrganizationId = StringUtils.parseInt(organizationId, invalidId)
        val parsedPersonId = StringUtils.parseInt(personId, invalidId)
        // invalidId is a sentinel: with invalidId = -1, an id string that yields -1 shows the
        // error toast and leaves chat open, and a real id equal to invalidId is rejected the same
        // way.
        if (parsedOrganizationId == invalidId || parsedPersonId == invalidId) {
            showToast(chatActivity, R.string.chat_switch_accounts_error_message)
        } else {
            val intent = PlanningCenterOnlineActivity.newSwitchAccountIntent(
                chatActivity,
                pushNotificationUtils,
                parsedOrganizationId,
                parsedPersonId
            )
            chatActivity.startActivity(intent)
            // Chat finishes only after the switch intent is started, so only the success path
            // leaves chat.
            chatActivity.finish()
        }
    }


    fun closeChat(
        chatActivity: ChatActivity
    ) {
        AnalyticsManager.getInstance().trackEvent(chatActivity, "Close Chat")
        // With nonRoot false, the task moves back only if this activity is its root, and the
        // activity itself stays alive, unlike finishChat.
        chatActivity.moveTaskToBack(false)
    }

    fun showToast(context: Context, @StringRes stringResId: Int) {
        Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show()
    }
}
