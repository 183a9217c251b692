package com.elrinix.planningcenteronline.media

import android.app.Application
import com.elrinix.pco.repositories.MediaRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

/**
 * Passes organizationId straight to the shared media repository, with no check of its own.
 */
class DeleteMediaViewModel(application: Application) : BaseViewModel(application) {

    private val mediaRepository: MediaRepository = RepositoryFactory.getInstance().mediaRepository

    fun reloadMedia(organizationId: Int) {
        mediaRepository.loadFilteredMediaPage(true, organizationId, true, getApplication())
    }

}
