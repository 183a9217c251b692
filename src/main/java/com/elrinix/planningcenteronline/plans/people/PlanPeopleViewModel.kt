/*
 * Keeps the plan people screen's show-all-teams setting, stored through PlansUtils and mirrored in
 * a LiveData that starts from the stored value, and hands out a single team-leader-ids LiveData.
 * The toggle methods write the stored setting before posting the new value.
 */
package com.elrinix.planningcenteronline.plans.people

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper
import com.elrinix.pco.content.people.livedata.TeamLeaderIdsLiveData
import com.elrinix.planningcenteronline.application.BaseViewModel
import com.elrinix.planningcenteronline.plans.PlansUtils

class PlanPeopleViewModel(
    application: Application
) : BaseViewModel(application) {

    private var teamLeaderIdsLiveData: TeamLeaderIdsLiveData? = null
    private var allTeamsShown = MutableLiveData(PlansUtils.getShowAllTeams(application))

    val showAllTeams: LiveData<Boolean>
        get() = allTeamsShown

    /**
     * Reads the stored setting on each access, so it reflects a toggle before the posted LiveData
     * value reaches observers.
     */
    val isShowAllTeams: Boolean
        get() = PlansUtils.getShowAllTeams(getApplication<Application>())

    fun getTeamLeaderIds(
        personId: Int,
        personPlanPersonCategoriesDataHelper: PersonPlanPersonCategoriesDataHelper
    ): TeamLeaderIdsLiveData {
        // Built on the first call only; later calls return that same instance and do not use their
        // arguments.
        if (teamLeaderIdsLiveData == null) {
            teamLeaderIdsLiveData = TeamLeaderIdsLiveData(
                getApplication<Application>(),
                personId,
                personPlanPersonCategoriesDataHelper
            )
        }
        return teamLeaderIdsLiveData!!
    }

    fun enableShowAllTeams() {
        PlansUtils.setShowAllTeams(getApplication<Application>(), true)
        allTeamsShown.postValue(true)
    }

    fun disableShowAllTeams() {
        PlansUtils.setShowAllTeams(getApplication<Application>(), false)
        allTeamsShown.postValue(false)
    }
}
