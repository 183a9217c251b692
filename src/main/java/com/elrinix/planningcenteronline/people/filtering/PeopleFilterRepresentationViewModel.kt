/*
 * Hands out one PeopleFilterLiveData per view model instance. It saves search text changes by
 * giving the updated filter to PeopleRepository.loadFilteredPeople.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.livedata.PeopleFilterLiveData
import com.elrinix.pco.models.people.PeopleFilter
import com.elrinix.pco.repositories.PeopleRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class PeopleFilterRepresentationViewModel(application: Application) : BaseViewModel(application) {
    private var filterLiveData: PeopleFilterLiveData? = null
    private val peopleRepository: PeopleRepository = RepositoryFactory.getInstance().getPeopleRepository()

    private fun saveFilter(organizationId: Int, filter: PeopleFilter?) {
        peopleRepository.loadFilteredPeople(organizationId, filter, getApplication())
    }

    /**
     * Created on the first call and reused afterwards; later calls ignore their organizationId and
     * peopleDataHelper, so one instance serves the first organization only.
     */
    fun observeFilter(organizationId: Int, peopleDataHelper: PeopleDataHelper): LiveData<PeopleFilter> {
        if (filterLiveData == null) {
            filterLiveData = PeopleFilterLiveData(getApplication(), organizationId, peopleDataHelper)
        }
        return filterLiveData as PeopleFilterLiveData
    }

    /**
     * With no filter given, a fresh one from PeopleFilter.createNewPeopleFilter is used. Otherwise
     * the caller's filter object itself gets the new search text before it is saved.
     */
    fun updateSearchText(searchText: String?, organizationId: Int, filter: PeopleFilter?) {
        val filterToUse: PeopleFilter? = filter ?: PeopleFilter.createNewPeopleFilter()
        filterToUse?.setSearchText(searchText)
        saveFilter(organizationId, filterToUse)
    }
}
