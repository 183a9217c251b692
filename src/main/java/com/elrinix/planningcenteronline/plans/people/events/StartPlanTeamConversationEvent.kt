/*
 * Event carrying the id of the plan whose team conversation should start.
 */
package com.elrinix.planningcenteronline.plans.people.events

class StartPlanTeamConversationEvent(val planId: Int)
