/*
 * Backs the chat-type notification settings screen: it loads the chat types, exposes the linked
 * accounts, and sends a preferred-app change for one chat type. Each request follows the same
 * pattern. A busy flag is set synchronously, and the repository callback clears it and then posts
 * the result. A preferred-app response stays in its LiveData until clearSetPreferredAppResponse
 * resets it. The request methods write with .value, so they must be called on the main thread.
 */
package com.elrinix.planningcenteronline.settings.notifications.chatconversations

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elrinix.pco.api.ApiResponseHolder
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.organization.livedata.LinkedAccountsLiveData
import com.elrinix.pco.models.chat.ChatTypes
import com.elrinix.pco.models.organization.LinkedAccount
import com.elrinix.pco.repositories.ChatRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class ChatNotificationSettingsViewModel(application: Application) :
    BaseViewModel(application) {

    private val chatRepository: ChatRepository = RepositoryFactory.getInstance().chatRepository

    private val linkedAccountsDataHelper: LinkedAccountsDataHelper =
        OrganizationDataHelperFactory.getInstance().linkedAccountsDataHelper
    private val organizationDataHelper: OrganizationDataHelper =
        OrganizationDataHelperFactory.getInstance().organizationDataHelper

    /**
     * Starts at false, so the screen shows no spinner until loadChatTypes is called.
     */
    private val mutLoadingChatTypesLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    /**
     * Has no initial value, so observers of chatTypes receive nothing until the first load
     * completes.
     */
    private val mutChatTypesLiveData: MutableLiveData<ChatTypes> by lazy {
        MutableLiveData<ChatTypes>()
    }

    private val mutProcessingChatTypePreferredAppLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    private val mutSetChatTypePreferredAppResponseLiveData:
            MutableLiveData<ApiResponseHolder<Any>> by lazy {
        MutableLiveData<ApiResponseHolder<Any>>()
    }

    /**
     * Built only on first access, from the application and the two organization helpers.
     */
    val linkedAccounts: LiveData<List<LinkedAccount>> by lazy {
        LinkedAccountsLiveData(
            application,
            linkedAccountsDataHelper,
            organizationDataHelper
        )
    }

    /**
     * Lets the screen handle a response once. After this, observers receive null and must ignore
     * it instead of treating it as a new result.
     */
    fun clearSetPreferredAppResponse() {
        mutSetChatTypePreferredAppResponseLiveData.value = null
    }

    val chatTypes: LiveData<ChatTypes> get() = mutChatTypesLiveData

    val loadingChatTypes: LiveData<Boolean> get() = mutLoadingChatTypesLiveData

    val processingPreferredApp: LiveData<Boolean> get() = mutProcessingChatTypePreferredAppLiveData

    val setPreferredAppResponse: LiveData<ApiResponseHolder<Any>>
            get() = mutSetChatTypePreferredAppResponseLiveData

    fun loadChatTypes() {
        // A synchronous write, which is why this method must be called on the main thread.
        mutLoadingChatTypesLiveData.value = true
        // The loading flag is raised before the request and cleared in the callback before the
        // result is posted, so observers see loading end first. The repository calls back on its
        // own thread, so both writes are posted to the main thread.
        chatRepository.loadChatTypes(getApplication()) { chatTypes ->
            mutLoadingChatTypesLiveData.postValue(false)
            mutChatTypesLiveData.postValue(chatTypes)
        }
    }

    /**
     * Mirrors loadChatTypes, but uses the caller's context instead of the application. The
     * processing flag is cleared before the response is posted, so the spinner ends before the
     * result arrives.
     */
    fun setChatTypePreferredApp(chatTypeId: String, preferredApp: String, context: Context) {
        mutProcessingChatTypePreferredAppLiveData.value = true
        chatRepository.setPreferredApp(chatTypeId, preferredApp, context) {
                apiResponseHolder ->
            mutProcessingChatTypePreferredAppLiveData.postValue(false)
            mutSetChatTypePreferredAppResponseLiveData.postValue(apiResponseHolder)
        }
    }
}
