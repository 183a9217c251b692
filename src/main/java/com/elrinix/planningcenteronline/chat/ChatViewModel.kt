/*
 * Holds the current person's Stream user for the current organization. loadStreamUser builds,
 * once, a LiveData that turns the matching database row into a StreamUser. refreshStreamUser asks
 * the people repository to refresh that user and reports progress through the loading LiveData. A
 * stream user id can also be stored and read back.
 */
package com.elrinix.planningcenteronline.chat

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.database.ServicesDatabase
import com.elrinix.pco.database.chat.PersonStreamUser
import com.elrinix.pco.models.people.StreamUser
import com.elrinix.pco.repositories.PeopleRepository
import com.elrinix.pco.repositories.RepositoryFactory

class ChatViewModel(application: Application) : AndroidViewModel(application) {

    private val peopleRepository: PeopleRepository = RepositoryFactory.getInstance().peopleRepository

    private val loading = MutableLiveData(false)

    private val organizationDataHelper: OrganizationDataHelper = OrganizationDataHelperFactory
        .getInstance()
        .organizationDataHelper

    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory
        .getInstance()
        .peopleDataHelper

    private var streamUserLiveData: LiveData<StreamUser?>? = null

    fun loadStreamUser(context: Context): LiveData<StreamUser?> {
        // Built only on the first call, and later calls return the same LiveData, so the
        // organization and person ids read then stay fixed even if the current ones change.
        if (streamUserLiveData == null) {
            val organizationId = organizationDataHelper.getCurrentOrganizationId(context)
            val personId = peopleDataHelper.getCurrentPersonId(context)
            val streamUserLiveDataFromDatabase = ServicesDatabase.getInstance(context)
                .personStreamUserDao
                .findByOrganizationAndPerson(organizationId, personId)
            // The mediator observes the database source only while it has an active observer, so
            // nothing is converted until a caller observes the result.
            streamUserLiveData = MediatorLiveData<StreamUser?>().apply {
                addSource(streamUserLiveDataFromDatabase) {
                    // Each row the database emits is passed through PersonStreamUser.toStreamUser
                    // before it becomes the mediator's value.
                    value = PersonStreamUser.toStreamUser(it)
                }
            }
        }
        return streamUserLiveData as LiveData<StreamUser?>
    }

    /**
     * The same loading LiveData, which starts false, is handed to refreshStreamUser and exposed
     * read-only through getLoading.
     */
    fun refreshStreamUser() {
        peopleRepository.refreshStreamUser(loading, getApplication())
    }

    fun getLoading(): LiveData<Boolean> = loading

    /**
     * A plain field, not LiveData: it is null until set, and setting it notifies no one.
     */
    private var streamUserId: String? = null

    fun getStreamUserId(): String? {
        return streamUserId
    }

    fun setStreamUserId(streamUserId: String?) {
        this.streamUserId = streamUserId
    }
}
