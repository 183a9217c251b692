/*
 * Backs a songs filter screen. getFilterLiveData creates one SongsFilterLiveData the first time it
 * is called and returns that same object afterward. search writes the search text into a filter
 * and pushes it to the SongsRepository for the given service type.
 */
package com.elrinix.planningcenteronline.songs

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.songs.SongsDataHelper
import com.elrinix.pco.content.songs.livedata.SongsFilterLiveData
import com.elrinix.pco.models.songs.SongsFilter
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.pco.repositories.SongsRepository
import com.elrinix.planningcenteronline.application.BaseViewModel

class SongsFilterRepresentationViewModel(application: Application) : BaseViewModel(application) {

    private var songsRepository: SongsRepository = RepositoryFactory.getInstance().songsRepository
    private var filterLiveData: SongsFilterLiveData? = null



    private fun applyFilter(serviceTypeId: Int, filter: SongsFilter?) {
        // The application is passed as the context for the repository update.
        songsRepository.updateSongsFilter(serviceTypeId, filter, getApplication())
    }

    fun getFilterLiveData(serviceTypeId: Int, dataHelper: SongsDataHelper) : LiveData<SongsFilter> {
        // Later calls ignore their serviceTypeId and dataHelper and return the instance created by
        // the first call.
        if(filterLiveData == null) {
            filterLiveData = SongsFilterLiveData(getApplication(), serviceTypeId, dataHelper)
        }
        return filterLiveData!!
    }

    fun search(s: String?, serviceTypeId: Int, filter: SongsFilter?) {
        // A null filter is replaced by a new one; otherwise the caller's filter object itself is
        // changed by setSearchText.
        val existingFilter = if(filter == null) SongsFilter.createNewSongsFilter() else filter
        existingFilter?.setSearchText(s)
        applyFilter(serviceTypeId, existingFilter)
    }





}
