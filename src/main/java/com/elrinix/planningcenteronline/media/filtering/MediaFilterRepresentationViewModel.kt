/*
 * View model for the filter representation. It lazily creates one MediaFilterLiveData and reuses
 * it, and it writes search text into a filter that it saves through MediaRepository.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.media.MediasDataHelper
import com.elrinix.pco.content.media.livedata.MediaFilterLiveData
import com.elrinix.pco.models.media.MediaFilter
import com.elrinix.pco.repositories.MediaRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class MediaFilterRepresentationViewModel(application: Application) :
    BaseViewModel(application) {

    private var repository: MediaRepository = RepositoryFactory.getInstance().mediaRepository

    private var filterLiveData: MediaFilterLiveData? = null


    fun applySearch(
        searchText: String?,
        organizationId: Int,
        filter: MediaFilter?
    ) {
        // Without a given filter, a new one from createNewMediaFilter is used, so a search can be
        // saved before any filter exists.
        val filter = filter ?: MediaFilter.createNewMediaFilter()
        filter?.searchText = searchText
        saveFilter(organizationId, filter)
    }


    fun getFilterLiveData(organizationId: Int, mediasDataHelper: MediasDataHelper): LiveData<MediaFilter> {
        // Created on the first call only; later calls return the same object even if they pass a
        // different organization id or helper.
        if (filterLiveData == null) {
            filterLiveData = MediaFilterLiveData(
                getApplication<Application>(),
                organizationId,
                mediasDataHelper
            )
        }
        return filterLiveData as MediaFilterLiveData
    }

    private fun saveFilter(organizationId: Int, filter: MediaFilter?) {
        // Saving goes through the repository with the application as context.
        repository.saveMediaFilter(organizationId, filter, getApplication<Application>())
    }
}
