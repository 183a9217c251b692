/*
 * Asks chat to open a plan's conversation, sending the plan id and its team ids in the data bundle
 * under the type "openPlanConversation".
 */
package com.elrinix.planningcenteronline.chat

import android.os.Bundle

class OpenPlanConversationChatConfig(
    private val planId: Int,
    private val teamIds: List<Int>
) : BaseChatConfig() {

    companion object {
        private const val KEY_PLAN_ID = "planId"
        private const val KEY_TEAM_IDS = "teamIds"

        const val MAX_TEAM_IDS = 8

        private const val TYPE_OPEN_PLAN_CONVERSATION = "openPlanConversation"
    }

    override val type: String
        get() = TYPE_OPEN_PLAN_CONVERSATION

    override val data: Bundle
        get() {
            val bundle = Bundle()
            bundle.putInt(KEY_PLAN_ID, planId)
            // A full copy in the same order, with no ids dropped, made because putIntegerArrayList
            // needs an ArrayList.
            val truncatedTeamIds = java.util.ArrayList(teamIds)
            bundle.putIntegerArrayList(KEY_TEAM_IDS, truncatedTeamIds)
            return bundle
        }
}
