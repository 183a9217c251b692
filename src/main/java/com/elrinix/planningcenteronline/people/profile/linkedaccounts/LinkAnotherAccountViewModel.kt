/*
 * Exposes the repository's current person to the linked-accounts screen. loadPerson passes both
 * LiveData holders to the people repository, which fills the loading flag and the person value;
 * this class posts neither value itself.
 */
package com.elrinix.planningcenteronline.people.profile.linkedaccounts

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.elrinix.pco.models.people.Person
import com.elrinix.pco.repositories.PeopleRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class LinkAnotherAccountViewModel(application: Application) :
    BaseViewModel(application) {
    val personLoadingStatusLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    val personLiveData: MutableLiveData<Person> by lazy {
        MutableLiveData<Person>()
    }

    /**
     * The repository is resolved from the shared factory on first use, so creating the view model
     * does not touch it.
     */
    private val peopleRepository: PeopleRepository by lazy {
        RepositoryFactory.getInstance().peopleRepository
    }

    fun loadPerson() {
        peopleRepository.loadCurrentPerson(
            personLoadingStatusLiveData,
            personLiveData,
            getApplication<Application>()
        )
    }
}
