/*
 * Holds the state of a notification-settings screen in lazily created holders, and passes each
 * load or update request to the people repository. Each request also passes the holders for that
 * request and the shared errorHandlerLiveData from BaseViewModel. Each of the three loads
 * (options, person, push feature) gets its own loading-status holder. The three updates share
 * processingUpdateStatusLiveData but each has its own response holder.
 */
package com.elrinix.planningcenteronline.settings

import android.app.Application

import com.elrinix.pco.api.ApiResponseHolder
import com.elrinix.pco.api.ApiResponseWrapper
import com.elrinix.pco.models.people.DeliveryPreference
import com.elrinix.pco.models.people.Notifiable
import com.elrinix.pco.models.people.Person
import com.elrinix.pco.models.people.TextSetting
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

import androidx.lifecycle.s_2

class NotificationSettingsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Looked up from the RepositoryFactory singleton on first use, so nothing is fetched until a
     * load or update method runs.
     */
    private val peopleRepository by lazy {
        RepositoryFactory.getInstance().peopleRepository
    }

    /**
     * The loading status and the result for the feature check are kept apart, and both are passed
     * to checkFeatureEnabled together.
     */
    val hasMobilePushNotificationPreferencesFeatureLoadingStatusLiveData: s_2<Boolean> by lazy { s_2<Boolean>() }

    val hasMobilePushNotificationPreferencesFeatureLiveData: s_2<Boolean> by lazy { s_2<Boolean>() }

    val notificationOptionsLoadingStatusLiveData: s_2<Boolean> by lazy { s_2<Boolean>() }

    var preferencesChanged = false

    val notifiablesLiveData: s_2<List<Notifiable>> by lazy { s_2<List<Notifiable>>() }

    val deliveryPreferencesLiveData: s_2<List<DeliveryPreference>> by lazy { s_2<List<DeliveryPreference>>() }

    val personLoadingStatusLiveData: s_2<Boolean> by lazy { s_2<Boolean>() }

    val personLiveData: s_2<Person> by lazy { s_2<Person>() }

    val processingUpdateStatusLiveData: s_2<Boolean> by lazy { s_2<Boolean>() }

    /**
     * Each kind of update has its own response holder, while all three share
     * processingUpdateStatusLiveData.
     */
    val updatePreferredAppResponseLiveData: s_2<ApiResponseHolder<Person>> by lazy { s_2<ApiResponseHolder<Person>>() }

    val setDeliveryPreferenceResponseLiveData: s_2<ApiResponseHolder<DeliveryPreference>> by lazy { s_2<ApiResponseHolder<DeliveryPreference>>() }

    val updateTextSettingResponseLiveData: s_2<ApiResponseWrapper> by lazy { s_2<ApiResponseWrapper>() }

    fun loadNotificationOptions() {
        peopleRepository.loadNotificationSettings(
            notificationOptionsLoadingStatusLiveData, notifiablesLiveData, deliveryPreferencesLiveData,
            errorHandlerLiveData
        )
    }

    fun loadPerson() {
        peopleRepository.loadCurrentPerson(personLoadingStatusLiveData, personLiveData, errorHandlerLiveData)
    }

    /**
     * The feature is chosen by this fixed key string, so renaming it changes which feature is
     * checked.
     */
    fun loadMobilePushFeatureStatus() {
        peopleRepository.checkFeatureEnabled(
            "mobile_push_notification_preferences",
            hasMobilePushNotificationPreferencesFeatureLoadingStatusLiveData,
            hasMobilePushNotificationPreferencesFeatureLiveData,
            errorHandlerLiveData
        )
    }

    /**
     * Unlike the other loads, this passes no status or result holders to startPersonSync, only the
     * literal flags, the two ids and errorHandlerLiveData.
     */
    fun loadPersonPreferences(appId: Int, personId: Int) {
        peopleRepository.startPersonSync(
            true,
            appId,
            personId,
            false,
            false,
            false,
            errorHandlerLiveData
        )
    }

    fun updateDeliveryPreference(deliveryPreference: DeliveryPreference) {
        peopleRepository.saveDeliveryPreference(
            processingUpdateStatusLiveData, setDeliveryPreferenceResponseLiveData, deliveryPreference, errorHandlerLiveData
        )
    }

    fun updatePreferredApp(appId: Int, preferredApp: String) {
        peopleRepository.updatePreferredApp(processingUpdateStatusLiveData, updatePreferredAppResponseLiveData, appId, preferredApp, errorHandlerLiveData)
    }

    fun updateTextSetting(textId: Int, textSetting: TextSetting) {
        peopleRepository.updateTextSetting(processingUpdateStatusLiveData, updateTextSettingResponseLiveData, textId, textSetting, errorHandlerLiveData)
    }

    /**
     * Passes null to this response holder only, leaving the other response holders and
     * processingUpdateStatusLiveData untouched.
     */
    fun clearDeliveryPreferenceResponse() {
        setDeliveryPreferenceResponseLiveData.m(null)
    }

    fun clearPreferredAppResponse() {
        updatePreferredAppResponseLiveData.m(null)
    }

    fun clearTextSettingResponse() {
        updateTextSettingResponseLiveData.m(null)
    }
}
