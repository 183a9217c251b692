package com.elrinix.planningcenteronline.people.filtering

/**
 * Which teams the teams filter offers: type 0 teams I lead, 1 my teams, 2 all teams, 3 the teams
 * of one service type (serviceTypeId). name is the label shown in the scope selector.
 */
data class TeamFilterScope(
    val type: Int,
    val serviceTypeId: Int?,
    val name: String?
)
