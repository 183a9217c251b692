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
     * Taken from the shared factory once, when the view model is built.
     */
    private var plansRepository: PlansRepository = RepositoryFactory.getInstance().plansRepository

    private var contactData = MutableLiveData<ContactData>()
    private var planPersonPermissions = MutableLiveData<PlanPersonPermissions>()
    /**
     * Starts without a value, so observers get nothing until the repository sets one.
     */
    private var saveSucceeded = MutableLiveData<Boolean>()

    fun getSaveSucceeded(): LiveData<Boolean> {
        return saveSucceeded
    }

    /**
     * Returns nothing; the repository fills contactData, planPersonPermissions and saveSucceeded,
     * and callers observe those.
     */
    fun loadPerson(organizationId: Int, serviceTypeId: Int, planId: Int) {
        plansRepository.loadPlanPersonContact(
            organizationId, serviceTypeId, planId,
            contactData, planPersonPermissions, saveSucceeded, getApplication<Application>()
        )
    }

    fun getContactData(): LiveData<ContactData> {
        return contactData
    }

    fun getPlanPersonPermissions(): LiveData<PlanPersonPermissions> {
        return planPersonPermissions
    }
}
