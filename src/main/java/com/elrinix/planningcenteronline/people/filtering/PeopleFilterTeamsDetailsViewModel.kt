/*
 * Holds the screen state for the teams filter details: which toggle button is selected, starting
 * at team_toggle_button, and the current team filter scope. The scope LiveData is created lazily
 * on the first getFilterScope call, so setFilterScope does nothing until then. Later
 * getFilterScope calls ignore their permission argument and return the same instance.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.permission.PermissionHelper
import com.elrinix.planningcenteronline.application.BaseViewModel

class PeopleFilterTeamsDetailsViewModel(application: Application) : BaseViewModel(application) {

    private val selectedToggle: MutableLiveData<Int> = MutableLiveData(R.id.team_toggle_button)
    private var teamFilterScope: MutableLiveData<TeamFilterScope?>? = null

    fun getSelectedToggle(): LiveData<Int> {
        return selectedToggle
    }

    fun getFilterScope(permissionsHighest: String?): LiveData<TeamFilterScope?> {
        if (teamFilterScope == null) {
            // Level 5 or higher starts at scope 0 ("Teams I Lead"); any other result starts at
            // scope 1 ("My Teams").
            teamFilterScope = if (PermissionHelper.hasLevelAtLeast(permissionsHighest, 5)) {
                MutableLiveData(TeamFilterScope(0, null, "Teams I Lead"))
            } else {
                MutableLiveData(TeamFilterScope(1, null, "My Teams"))
            }
        }

        return teamFilterScope as MutableLiveData<TeamFilterScope?>
    }

    fun setSelectedToggle(toggle: Int) {
        selectedToggle.value = toggle
    }

    fun setFilterScope(scope: TeamFilterScope?) {
        teamFilterScope?.value = scope
    }

    companion object

}
