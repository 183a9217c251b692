/*
 * Connects the team and schedule notification settings screen to PeopleRepository through LiveData
 * fields that the repository fills. Each load or update method passes the repository a
 * loading-status LiveData, one or more result LiveData and the Application, so results reach the
 * screen by observation rather than by return values. All three update methods share
 * processingUpdateStatusLiveData, so one busy flag covers whichever update is running. The clear
 * methods set a response back to null, which lets an observer tell a response it has already
 * handled from a new one.
 */
package com.elrinix.planningcenteronline.settings.notifications.teamandschedule

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.elrinix.pco.api.ApiResponseHolder
import com.elrinix.pco.api.ApiResponseWrapper
import com.elrinix.pco.models.people.DeliveryPreference
import com.elrinix.pco.models.people.Notifiable
import com.elrinix.pco.models.people.Person
import com.elrinix.pco.models.people.TextSetting
import com.elrinix.pco.repositories.PeopleRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class NotificationSettingsViewModel(application: Application) :
    BaseViewModel(application) {

    val hasMobilePushNotificationPreferencesFeatureLoadingStatusLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val hasMobilePushNotificationPreferencesFeatureLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val notificationOptionsLoadingStatusLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val notifiablesLiveData: MutableLiveData<List<Notifiable>> by lazy {
        MutableLiveData<List<Notifiable>>()
    }
    val deliveryPreferencesLiveData: MutableLiveData<List<DeliveryPreference>> by lazy {
        MutableLiveData<List<DeliveryPreference>>()
    }

    val personLoadingStatusLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val personLiveData: MutableLiveData<Person> by lazy {
        MutableLiveData<Person>()
    }
    val processingUpdateStatusLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val updatePreferredAppResponseLiveData: MutableLiveData<ApiResponseHolder<Person>?> by lazy {
        MutableLiveData<ApiResponseHolder<Person>?>()
    }
    val setDeliveryPreferenceResponseLiveData: MutableLiveData<ApiResponseHolder<DeliveryPreference>?> by lazy {
        MutableLiveData<ApiResponseHolder<DeliveryPreference>?>()
    }
    val updateTextSettingResponseLiveData: MutableLiveData<ApiResponseWrapper?> by lazy {
        MutableLiveData<ApiResponseWrapper?>()
    }

    /**
     * Fetched from the factory singleton on first use, so a view model that never calls a
     * repository method never touches it.
     */
    private val peopleRepository: PeopleRepository by lazy {
        RepositoryFactory.getInstance().peopleRepository
    }

    /**
     * Neither read nor set inside this class; whatever uses it decides when it changes.
     */
    var preferenceChanged = false

    /**
     * Fills none of this class's LiveData; any result reaches observers only through the
     * repository's own sync.
     */
    fun refreshPerson(personId: Int, organizationId: Int) {
        peopleRepository.startPersonSync(
            true,
            personId,
            organizationId,
            false,
            false,
            false,
            getApplication()
        )
    }

    fun saveDeliveryPreference(deliveryPreference: DeliveryPreference) {
        peopleRepository.saveDeliveryPreference(
            processingUpdateStatusLiveData,
            setDeliveryPreferenceResponseLiveData,
            deliveryPreference,
            getApplication()
        )
    }

    /**
     * Progress goes to the shared processingUpdateStatusLiveData, so observers cannot tell this
     * update from the other two by that flag alone.
     */
    fun updatePreferredApp(personId: Int, preferredApp: String) {
        peopleRepository.updatePreferredApp(
            processingUpdateStatusLiveData,
            updatePreferredAppResponseLiveData,
            personId,
            preferredApp,
            getApplication()
        )
    }

    fun updateTextSetting(personId: Int, textSetting: TextSetting) {
        peopleRepository.updateTextSetting(
            processingUpdateStatusLiveData,
            updateTextSettingResponseLiveData,
            personId,
            textSetting,
            getApplication()
        )
    }

    /**
     * Uses setValue, so this and the other clear methods must run on the main thread, unlike
     * postValue.
     */
    fun clearDeliveryPreferenceResponse() {
        setDeliveryPreferenceResponseLiveData.value = null
    }

    fun clearUpdatePreferredAppResponse() {
        updatePreferredAppResponseLiveData.value = null
    }

    fun clearUpdateTextSetting() {
        updateTextSettingResponseLiveData.value = null
    }

    /**
     * Asks the repository whether the named feature is enabled; the answer lands in
     * hasMobilePushNotificationPreferencesFeatureLiveData, tracked by its own loading flag.
     */
    fun loadMobilePushNotificationPreferences() {
        peopleRepository.checkFeatureEnabled(
            "mobile_push_notification_preferences",
            hasMobilePushNotificationPreferencesFeatureLoadingStatusLiveData,
            hasMobilePushNotificationPreferencesFeatureLiveData,
            getApplication()
        )
    }

    fun loadPerson() {
        peopleRepository.loadCurrentPerson(
            personLoadingStatusLiveData,
            personLiveData,
            getApplication()
        )
    }

    /**
     * One repository call fills both notifiablesLiveData and deliveryPreferencesLiveData, and both
     * share a single loading flag.
     */
    fun loadNotificationOptions() {
        peopleRepository.loadNotificationSettings(
            notificationOptionsLoadingStatusLiveData,
            notifiablesLiveData,
            deliveryPreferencesLiveData,
            getApplication()
        )
    }
}
