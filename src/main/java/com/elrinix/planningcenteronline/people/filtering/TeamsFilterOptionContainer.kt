/*
 * Models one immutable row of the teams filter list, with a toString that prints every field. A
 * companion helper reorders a list of rows in place so that selected rows come first.
 */
package com.elrinix.planningcenteronline.people.filtering

import java.util.ArrayList

/*
    A flattened row of the teams filter list: one team, service type and position.
*/
class TeamsFilterOptionContainer (
        val teamId: Int,
        val teamName : String,
        val serviceTypeId: Int,
        val serviceTypeName : String,
        val positionId: Int,
        val positionName: String,
        val isTeamLeaderPosition: Boolean,
        val isSelected : Boolean
) {

    override fun toString(): String {
        return "TeamsFilterOptionContainer(teamId=$teamId, teamName='$teamName', serviceTypeId=$serviceTypeId, serviceTypeName='$serviceTypeName', positionId=$positionId, positionName='$positionName', isTeamLeaderPosition=$isTeamLeaderPosition, selected=$isSelected)"
    }


    companion object {

        /**
         * A stable partition in one pass: selected rows keep their relative order, and so do
         * unselected ones. Example: [A off, B on, C off, D on] becomes [B, D, A, C].
         */
        fun sortSelectedFirst(teamsFilterOptionContainers:ArrayList<TeamsFilterOptionContainer>) {
            val selected = ArrayList<TeamsFilterOptionContainer>()
            val notSelected = ArrayList<TeamsFilterOptionContainer>()

            for( optionContainer in teamsFilterOptionContainers) {
                if (optionContainer.isSelected) {
                    selected.add(optionContainer)
                } else {
                    notSelected.add(optionContainer)
                }
            }

            // Clearing is done only after both buckets hold every element, and the caller's own
            // list object is refilled rather than replaced.
            teamsFilterOptionContainers.clear()
            teamsFilterOptionContainers.addAll(selected)
            teamsFilterOptionContainers.addAll(notSelected)
        }
    }
}
