/*
 * Holds the LiveData that a signup sheets screen observes and passes work to repositories taken
 * from RepositoryFactory. acceptSignups hands the private completed and apiResponses LiveData to
 * the plans repository, so results reach observers through getCompleted and getApiResponses.
 * loadSignupData starts a person sync through the people repository. getHouseholdMembers creates
 * its LiveData on the first call and returns that same instance afterwards.
 */
package com.elrinix.planningcenteronline.plans.signupsheets

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrinix.pco.api.ApiResponseWrapper
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.people.HouseholdMembersDataHelper
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.livedata.HouseholdMembersLiveData
import com.elrinix.pco.models.people.HouseholdMember
import com.elrinix.pco.models.plans.AcceptSignupParameters
import com.elrinix.pco.repositories.PeopleRepository
import com.elrinix.pco.repositories.PlansRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class SignupSheetsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Kept mutable and private, and exposed through getters only as read-only LiveData.
     */
    private var apiResponses = MutableLiveData<List<ApiResponseWrapper>>()
    private var completed = MutableLiveData<Boolean>()

    private var plansRepository: PlansRepository = RepositoryFactory.getInstance().getPlansRepository()
    private val peopleRepository: PeopleRepository = RepositoryFactory.getInstance().getPeopleRepository()
    private var householdMembersLiveData: LiveData<List<HouseholdMember>>? = null

    fun getCompleted(): LiveData<Boolean> {
        return completed
    }

    fun getApiResponses(): LiveData<List<ApiResponseWrapper>> {
        return apiResponses
    }

    fun clearApiResponses() {
        // postValue may be called from any thread, and the value reaches observers later on the
        // main thread. Observers of getApiResponses must therefore accept null.
        apiResponses.postValue(null)
    }

    fun acceptSignups(acceptSignupParametersList: List<AcceptSignupParameters>) {
        // The repository receives the mutable LiveData objects themselves, so it can write
        // completion and responses into them.
        plansRepository.acceptSignups(acceptSignupParametersList, completed, apiResponses, getApplication<Application>())
    }

    fun loadSignupData(
        context: Context,
        peopleDataHelper: PeopleDataHelper,
        organizationDataHelper: OrganizationDataHelper
    ) {
        // Starts a sync for the current person, passing the current organization id from
        // organizationDataHelper. The flags are passed positionally, as given.
        peopleRepository.startPersonSync(
            true, peopleDataHelper.getCurrentPersonId(context), organizationDataHelper.getCurrentOrganizationId(
                context),
            false, false, true, context)
    }

    /**
     * The organizationId and helper from the first call fix the LiveData. If it is first called
     * with 5 and later with 7, both calls return the instance built for 5.
     */
    fun getHouseholdMembers(organizationId: Int, helper: HouseholdMembersDataHelper?): LiveData<List<HouseholdMember>> {
        return if (householdMembersLiveData != null) {
            householdMembersLiveData!!
        } else {
            householdMembersLiveData = HouseholdMembersLiveData(getApplication<Application>(), organizationId, helper)
            householdMembersLiveData!!
        }
    }
}
