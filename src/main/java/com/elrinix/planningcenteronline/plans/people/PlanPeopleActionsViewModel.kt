/*
 * View model holding four UI flags and two cached LiveData sources. The flags for teams filter,
 * my-teams expanded, other-teams expanded and show-empty teams all start false and are read and
 * written only through their getters and setters. loadServiceTypeTeams and loadTeamLeaderIds each
 * build their LiveData on the first call and return that same instance afterwards, so the ids
 * passed first stay in effect for this view model's lifetime.
 */
package com.elrinix.planningcenteronline.plans.people

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper
import com.elrinix.pco.content.organization.livedata.ServiceTypeTeamsLiveData
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper
import com.elrinix.pco.content.people.livedata.TeamLeaderIdsLiveData
import com.elrinix.pco.models.organization.PlanPersonCategory
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanPeopleActionsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * These are plain fields, so changing them notifies no observer; callers must read them again
     * after a change.
     */
    private var myTeamsExpanded = false
    private var otherTeamsExpanded = false
    private var teamsFilterEnabled = false
    private var showEmptyTeams = false
    private var teamLeaderIdsLiveData: TeamLeaderIdsLiveData? = null
    private var serviceTypeTeamsLiveData: ServiceTypeTeamsLiveData? = null

    fun isTeamsFilterEnabled(): Boolean {
        return teamsFilterEnabled
    }

    /** Load the teams of the service type */
    fun loadServiceTypeTeams(
        serviceTypeId: Int,
        planPersonCategoriesDataHelper: PlanPersonCategoriesDataHelper
    ): LiveData<List<PlanPersonCategory>> {
        // Built once; a later call with another serviceTypeId still returns the teams of the first
        // one.
        if (serviceTypeTeamsLiveData == null) {
            serviceTypeTeamsLiveData = ServiceTypeTeamsLiveData(getApplication<Application>(), serviceTypeId, planPersonCategoriesDataHelper)
        }
        return serviceTypeTeamsLiveData as ServiceTypeTeamsLiveData
    }

    fun isMyTeamsExpanded(): Boolean {
        return myTeamsExpanded
    }

    fun isOtherTeamsExpanded(): Boolean {
        return otherTeamsExpanded
    }

    fun isShowEmptyTeams(): Boolean {
        return showEmptyTeams
    }

    /** Load the ids of the teams led by this person */
    fun loadTeamLeaderIds(
        planId: Int,
        personPlanPersonCategoriesDataHelper: PersonPlanPersonCategoriesDataHelper
    ): LiveData<List<Int>> {
        // Built once per view model and tied to the first planId only.
        if (teamLeaderIdsLiveData == null) {
            teamLeaderIdsLiveData = TeamLeaderIdsLiveData(getApplication<Application>(), planId, personPlanPersonCategoriesDataHelper)
        }
        return teamLeaderIdsLiveData as TeamLeaderIdsLiveData
    }

    fun setTeamsFilterEnabled(areTeamsFiltered: Boolean) {
        teamsFilterEnabled = areTeamsFiltered
    }

    fun setMyTeamsExpanded(myTeamsExpanded: Boolean) {
        this.myTeamsExpanded = myTeamsExpanded
    }

    fun setShowEmptyTeams(showEmptyTeams: Boolean) {
        this.showEmptyTeams = showEmptyTeams
    }

    fun setOtherTeamsExpanded(otherTeamsExpanded: Boolean) {
        this.otherTeamsExpanded = otherTeamsExpanded
    }
}
