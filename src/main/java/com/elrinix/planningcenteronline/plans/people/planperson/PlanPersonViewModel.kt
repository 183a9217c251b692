/*
 * Holds the contact data, permissions and loading flag for one plan person, each exposed as
 * read-only LiveData through a getter so only this view model and the repository it hands them to
 * can write them.
 */
package com.elrinix.planningcenteronline.plans.people.planperson

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrinix.pco.models.people.ContactData
import com.elrinix.pco.models.plans.PlanPersonPermissions
import com.elrinix.pco.repositories.PlansRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanPersonViewModel(
    application: Application
) : BaseViewModel(application) {

    /**
     * Taken from the shared RepositoryFactory instance when the view model is created.
     */
    private var plansRepository: PlansRepository = RepositoryFactory.getInstance().plansRepository

    /**
     * Empty until the repository call in loadPerson sets them; observers receive nothing before
     * that.
     */
    private var contactData = MutableLiveData<ContactData>()
    private var planPersonPermissions = MutableLiveData<PlanPersonPermissions>()
    private var loading = MutableLiveData<Boolean>()

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    /**
     * Returns nothing; the repository fills contactData, planPersonPermissions and loading,
     * and callers observe those.
     */
    fun loadPerson(serviceTypeId: Int, planId: Int, planPersonId: Int) {
        plansRepository.loadPlanPersonContact(
            serviceTypeId, planId, planPersonId,
            contactData, planPersonPermissions, loading, getApplication<Application>()
        )
    }

    fun getContactData(): LiveData<ContactData> {
        return contactData
    }

    fun getPlanPersonPermissions(): LiveData<PlanPersonPermissions> {
        return planPersonPermissions
    }
}
