/*
 * Works like the plan conversation config but for one team: the data bundle holds the plan id and
 * a team id list that always has exactly one entry, under the type "openTeamConversation".
 */
package com.elrinix.planningcenteronline.chat

import android.os.Bundle

class OpenTeamConversationChatConfig(
    private val planId: Int,
    teamId: Int,
) : BaseChatConfig() {

    companion object {
        private const val KEY_PLAN_ID = "planId"
        private const val KEY_TEAM_IDS = "teamIds"

        const val MAX_TEAM_IDS = 8

        private const val TYPE_OPEN_TEAM_CONVERSATION = "openTeamConversation"
    }

    private val teamIds = listOf(teamId)

    override val type: String
        get() = TYPE_OPEN_TEAM_CONVERSATION

    override val data: Bundle
        get() {
            val bundle = Bundle()
            bundle.putInt(KEY_PLAN_ID, planId)
            // Copied into an ArrayList because putIntegerArrayList requires one, and nothing is
            // truncated.
            val truncatedTeamIds = java.util.ArrayList(teamIds)
            bundle.putIntegerArrayList(KEY_TEAM_IDS, truncatedTeamIds)
            return bundle
        }
}
