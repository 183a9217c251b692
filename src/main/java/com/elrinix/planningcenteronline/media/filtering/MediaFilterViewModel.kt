/*
 * Hands a screen its media filter and the metadata for media under that filter as LiveData, and
 * forwards filter saves and clears to the media repository with the application context. Each
 * LiveData is built on first request and then cached, so it keeps the organization and helper from
 * that first call.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.media.MediasDataHelper
import com.elrinix.pco.content.media.livedata.FilteredMediaMetadataLiveData
import com.elrinix.pco.content.media.livedata.MediaFilterLiveData
import com.elrinix.pco.models.media.MediaFilter
import com.elrinix.pco.models.media.MediaMetadata
import com.elrinix.pco.repositories.MediaRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class MediaFilterViewModel(application: Application) : BaseViewModel(application) {


    private val mediaRepository: MediaRepository = RepositoryFactory.getInstance().getMediaRepository()
    /**
     * Both stay null until their getter first runs, and nothing here resets them.
     */
    private var filterLiveData: LiveData<MediaFilter>? = null
    private var metadataLiveData: LiveData<MediaMetadata>? = null

    fun clearFilter(organizationId: Int) {
        mediaRepository.clearMediaFilter(organizationId, getApplication<Application>())
    }

    /**
     * Later calls return the cached object, so asking for organization 5 and then 7 still yields
     * the organization 5 data.
     */
    fun getFilteredMediaMetadata(organizationId: Int, mediaDataHelper: MediasDataHelper?): LiveData<MediaMetadata> {
        return metadataLiveData ?: FilteredMediaMetadataLiveData(
            getApplication<Application>(),
            organizationId,
            mediaDataHelper
        ).also {
            metadataLiveData = it
        }
    }

    fun getFilterLiveData(organizationId: Int, mediaDataHelper: MediasDataHelper?): LiveData<MediaFilter> {
        return filterLiveData ?: MediaFilterLiveData(
            getApplication<Application>(),
            organizationId,
            mediaDataHelper
        ).also {
            filterLiveData = it
        }
    }

    /**
     * A null filter is passed to the repository as is.
     */
    fun updateMediaFilter(organizationId: Int, mediaFilter: MediaFilter?) {
        mediaRepository.saveMediaFilter(organizationId, mediaFilter, getApplication<Application>())
    }
}
