/*
 * Shows a settings screen for a person's notification choices: a preferred app, per-app delivery
 * preferences, local push-notification toggles and text-message settings for each mobile number.
 * The ViewModel loads the data, and its LiveData streams feed apply and handle methods that fill
 * the shared lists below. Each list is handed to one section adapter, and the four adapters are
 * stacked in a ConcatAdapter. Toggles update the switch at once and send a request. When the
 * request fails, the adapter is redrawn from the stored state and an error dialog is shown.
 * Separate loading flags drive a processing indicator and an empty view.
 */
package com.elrinix.planningcenteronline.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.ApiResponseHolder
import com.elrinix.pco.api.ApiResponseWrapper
import com.elrinix.pco.api.ApiUtils
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.models.people.DeliveryPreference
import com.elrinix.pco.models.people.Notifiable
import com.elrinix.pco.models.people.Person
import com.elrinix.pco.models.people.PhoneNumber
import com.elrinix.pco.models.people.TextSetting
import com.elrinix.pco.utils.AndroidRuntimeUtils
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils

class NotificationSettingsActivity : AppCompatActivity() {

    companion object {
        private var simpleClassName = NotificationSettingsActivity::class.simpleName
    }

    /**
     * Obtained through viewModels(), so it outlives configuration changes; this is why onCreate
     * only starts loading on first creation.
     */
    private val viewModel: NotificationSettingsViewModel by viewModels()
    /**
     * Adapters are assigned late in onCreate, after the observers are registered; LiveData only
     * delivers to observers once the activity is started, so the callbacks that use these adapters
     * run after they exist.
     */
    private lateinit var preferredAppOptionsAdapter: NotificationSettingsPreferredAppOptionsAdapter
    private lateinit var deliveryPreferenceOptionsAdapter: NotificationSettingsDeliveryPreferenceOptionsAdapter
    private lateinit var notificationPreferenceOptionsAdapter: NotificationSettingsNotificationPreferenceOptionsAdapter
    private lateinit var textSettingsAdapter: NotificationSettingsTextSettingsAdapter
    private lateinit var emptyView: View
    private lateinit var processingIndicator: View

    /**
     * One instance is passed to the preferred-app adapter and is updated in place by applyPerson,
     * so the adapter sees the new value without receiving a new object.
     */
    private val preferredAppOption = PreferredAppOption(null)
    /**
     * The notifiables and stored delivery preferences are kept as raw data, and
     * deliveryPreferenceOptions is rebuilt from both whenever either one changes.
     */
    private val notifiables: MutableList<Notifiable> = mutableListOf()
    private val deliveryPreferences: MutableList<DeliveryPreference> = mutableListOf()
    private val deliveryPreferenceOptions: MutableList<DeliveryPreferenceOption> = mutableListOf()
    private val notificationPreferenceOptions: MutableList<NotificationPreferenceOption> = mutableListOf()
    /**
     * Same list instance given to textSettingsAdapter; it holds only mobile numbers that have a
     * text setting (see applyPerson), and it is cleared and refilled in place so the adapter keeps
     * its reference.
     */
    private val phoneNumbers: MutableList<PhoneNumber> = mutableListOf()

    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper
    private val organizationDataHelper: OrganizationDataHelper = OrganizationDataHelperFactory.getInstance().organizationDataHelper

    /**
     * Each flag mirrors one LiveData loading stream wired in onCreate; isLoading() combines the
     * first three, and updateProcessingIndicator also checks the fourth.
     */
    private var isPersonLoading = false
    private var isNotifiablesLoading = false
    private var isDeliveryPreferencesLoading = false
       private var isPhoneNumbersLoading = false

    /**
     * Total rows in the ConcatAdapter, refreshed only by the onChanged observer registered in
     * onCreate, and read when deciding whether to show the empty view.
     */
    private var itemCount = 0

    /**
     * Set from the feature-status stream and pushed to the adapters by updateOptionsEnabled; it is
     * false until that stream delivers.
     */
    private var optionsEnabled = false
    private var isChurchCenterInstalled = false

    /**
     * On success, marks preferences as changed and copies the four returned flags onto the stored
     * phone number whose text setting id matches. The toggle listeners never change the stored
     * setting themselves, so this copy is the only place the local state moves forward. On
     * failure, redrawing the adapter from the unchanged stored settings resets the switch that was
     * flipped early. A null wrapper is ignored.
     */
    private fun handleTextSettingResponse(apiResponseWrapper: ApiResponseWrapper?) {
        apiResponseWrapper?.let {
            if (ApiUtils.getInstance().isSuccessWrapper(apiResponseWrapper)) {
                viewModel.setPreferencesChanged(true)
                val updatedTextSetting = apiResponseWrapper.responseData as TextSetting
                // If no stored number has a matching id, nothing local is updated, but the change
                // is still recorded as made.
                val moddedPhoneNumber = phoneNumbers.firstOrNull { it.textSetting.id == updatedTextSetting.id }
                moddedPhoneNumber?.let {
                    it.textSetting.isGeneralEmailsEnabled = updatedTextSetting.isGeneralEmailsEnabled
                    it.textSetting.isSchedulingRequestsEnabled = updatedTextSetting.isSchedulingRequestsEnabled
                    it.textSetting.isRemindersEnabled = updatedTextSetting.isRemindersEnabled
                    it.textSetting.isSchedulingRepliesEnabled = updatedTextSetting.isSchedulingRepliesEnabled
                }
            } else {
                refreshTextSettingsAdapter()
                showProcessingErrorDialog()
            }
            // Cleared once handled, on success or failure alike.
            viewModel.clearTextSettingResponse()
        }
    }

    private val preferredAppSelectedListener = object : NotificationSettingsPreferredAppOptionsAdapter.PreferredAppSelectedListener {
        override fun onPreferredAppSelected(preferredApp: String) {
            // Selecting Church Center (any app other than "services") without it installed shows a warning
            if (preferredApp != "services" && !isChurchCenterInstalled) {
                showChurchCenterNotInstalledWarning()
            }

            // The UI is updated before the request is sent; handlePersonResponse puts the
            // selection back if the server rejects it.
            preferredAppOptionsAdapter.updatePreferredAppItem(preferredApp)
            deliveryPreferenceOptionsAdapter.setSelectedAppId(preferredApp)

            viewModel.updatePreferredApp(
                peopleDataHelper.getPersonId(this@NotificationSettingsActivity),
                preferredApp
            )
        }
    }

    /**
     * Flips a delivery option and sends the new value. The value sent is not the plain boolean: it
     * comes from the option's preference, using enabledValue when turning on and disabledValue
     * when turning off. For example, an option that is currently off gives willBeEnabled = true,
     * so enabledValue.isEnabled is sent. The switch is set at once, and the stored lists stay
     * unchanged until handleDeliveryPreferenceResponse runs.
     */
    private val deliveryPreferenceOptionSelectionListener = object : NotificationSettingsDeliveryPreferenceOptionsAdapter.DeliveryPreferenceOptionSelectionListener {
        override fun onOptionSelected(
            deliveryPreferenceOption: DeliveryPreferenceOption,
            position: Int,
            compoundButton: CompoundButton
        ) {
            deliveryPreferenceOption.let {
                val willBeEnabled = !it.isDeliveryEnabled
                compoundButton.isChecked = willBeEnabled
                val deliveryPreference = DeliveryPreference()
                deliveryPreference.appId = it.appId
                deliveryPreference.notifiableKey = it.notifiableKey
                deliveryPreference.optionKey = it.notifiablePreference.optionKey
                deliveryPreference.isEnabled = if (willBeEnabled) {
                    it.notifiablePreference.enabledValue.isEnabled
                } else {
                    it.notifiablePreference.disabledValue.isEnabled
                }
                viewModel.updateDeliveryPreference(deliveryPreference)
            }
        }
    }

    /**
     * Push-notification preferences are device-local. The option is changed in place and written
     * through PushNotificationUtils, with no server request and no response to handle.
     */
    private val notificationPreferenceOptionSelectionListener = object : NotificationSettingsNotificationPreferenceOptionsAdapter.NotificationPreferenceOptionSelectionListener {
        override fun onOptionSelected(
            notificationPreferenceOption: NotificationPreferenceOption,
            position: Int,
            compoundButton: CompoundButton
        ) {
            notificationPreferenceOption.let {
                it.isEnabled = !it.isEnabled
                compoundButton.isChecked = it.isEnabled
                PushNotificationUtils.setPreferenceBoolean(
                    this@NotificationSettingsActivity,
                    it.preferenceKey,
                    it.isEnabled
                )
            }
        }
    }

    /**
     * Each toggle builds a new TextSetting with the same id and the current flags of the phone
     * number, inverting only the one that was toggled. The stored phone number is left unchanged
     * until handleTextSettingResponse succeeds. If the same toggle is tapped twice before a
     * response arrives, both requests are built from the same stored state.
     */
    private val textSettingsOptionSelectionListener = object : NotificationSettingsTextSettingsAdapter.TextSettingOptionSelectionListener {

        private fun buildTextSetting(
            id: Int,
            generalEmailsEnabled: Boolean,
            schedulingRequestsEnabled: Boolean,
            remindersEnabled: Boolean,
            schedulingRepliesEnabled: Boolean
        ): TextSetting {
            val textSetting = TextSetting()
            textSetting.id = id
            textSetting.isGeneralEmailsEnabled = generalEmailsEnabled
            textSetting.isSchedulingRequestsEnabled = schedulingRequestsEnabled
            textSetting.isRemindersEnabled = remindersEnabled
            textSetting.isSchedulingRepliesEnabled = schedulingRepliesEnabled
            return textSetting
        }

        override fun onGeneralMessagesToggled(
            phoneNumber: PhoneNumber,
            position: Int,
            compoundButton: CompoundButton
        ) {
            val textSetting = buildTextSetting(
                phoneNumber.textSetting.id,
                !phoneNumber.textSetting.isGeneralEmailsEnabled,
                phoneNumber.textSetting.isSchedulingRequestsEnabled,
                phoneNumber.textSetting.isRemindersEnabled,
                phoneNumber.textSetting.isSchedulingRepliesEnabled
            )

            compoundButton.isChecked = textSetting.isGeneralEmailsEnabled

            viewModel.updateTextSetting(
                peopleDataHelper.getPersonId(this@NotificationSettingsActivity ),
                textSetting
            )
        }

        override fun onScheduleToggled(
            phoneNumber: PhoneNumber,
            position: Int,
            compoundButton: CompoundButton
        ) {
            val textSetting = buildTextSetting(
                phoneNumber.textSetting.id,
                phoneNumber.textSetting.isGeneralEmailsEnabled,
                !phoneNumber.textSetting.isSchedulingRequestsEnabled,
                phoneNumber.textSetting.isRemindersEnabled,
                phoneNumber.textSetting.isSchedulingRepliesEnabled
            )

            compoundButton.isChecked = textSetting.isSchedulingRequestsEnabled

            viewModel.updateTextSetting(
                peopleDataHelper.getPersonId(this@NotificationSettingsActivity ),
                textSetting
            )
        }

        override fun onRemindersToggled(
            phoneNumber: PhoneNumber,
            position: Int,
            compoundButton: CompoundButton
        ) {
            val textSetting = buildTextSetting(
                phoneNumber.textSetting.id,
                phoneNumber.textSetting.isGeneralEmailsEnabled,
                phoneNumber.textSetting.isSchedulingRequestsEnabled,
                !phoneNumber.textSetting.isRemindersEnabled,
                phoneNumber.textSetting.isSchedulingRepliesEnabled
            )
            compoundButton.isChecked = textSetting.isRemindersEnabled
            viewModel.updateTextSetting(
                peopleDataHelper.getPersonId(this@NotificationSettingsActivity ),
                textSetting
            )
        }

        override fun onSchedulingRepliesToggled(
            phoneNumber: PhoneNumber,
            position: Int,
            compoundButton: CompoundButton
        ) {
            val textSetting = buildTextSetting(
                phoneNumber.textSetting.id,
                phoneNumber.textSetting.isGeneralEmailsEnabled,
                phoneNumber.textSetting.isSchedulingRequestsEnabled,
                phoneNumber.textSetting.isRemindersEnabled,
                !phoneNumber.textSetting.isSchedulingRepliesEnabled
            )
            compoundButton.isChecked = textSetting.isSchedulingRepliesEnabled
            viewModel.updateTextSetting(
                peopleDataHelper.getPersonId(this@NotificationSettingsActivity ),
                textSetting
            )
        }
    }

    private fun stub() {}

    private fun showChurchCenterNotInstalledWarning() {
        val alertDialog: DialogFragment = PlanningCenterOnlineAlertDialogFragment.newInstance(
            R.string.notification_settings_preferred_app_church_center_not_installed_warning_title,
            R.string.notification_settings_preferred_app_church_center_not_installed_warning_message
        )
        alertDialog.m1(supportFragmentManager.q(), PlanningCenterOnlineAlertDialogFragment.TAG)
    }

    private fun showProcessingErrorDialog() {
        val alertDialog: DialogFragment = PlanningCenterOnlineAlertDialogFragment.newInstance(
            R.string.notification_settings_processing_error_title,
            R.string.notification_settings_processing_error_message
        )
        alertDialog.m1(supportFragmentManager.q(), PlanningCenterOnlineAlertDialogFragment.TAG)
    }

    /**
     * Builds one option for every preference of every notifiable, in order. For example,
     * notifiables with 3 and 2 preferences give 5 options. Each option is paired with the stored
     * delivery preference whose optionKey matches and whose notifiableKey equals the notifiable's
     * id, or with null if none matches. Notifiables and delivery preferences load separately, so
     * this runs after either one arrives; until both are present the options may have no pairing,
     * or be empty.
     */
    private fun rebuildDeliveryPreferenceOptions() {
        deliveryPreferenceOptions.clear()
        notifiables.forEach { notifiable ->
            notifiable.notifiablePreferences.forEach { notifiablePreference ->
                val deliveryPreference = deliveryPreferences.firstOrNull {
                    it.optionKey == notifiablePreference.optionKey && it.notifiableKey == notifiable.id
                }
                val deliveryPreferenceOption = DeliveryPreferenceOption(
                    notifiablePreference,
                    deliveryPreference,
                    notifiable.notificationsAppId,
                    notifiable.id
                )
                deliveryPreferenceOptions.add(deliveryPreferenceOption)
            }
        }
        deliveryPreferenceOptionsAdapter.notifyDataSetChanged()
    }

    private fun updateEmptyViewVisibility() {
        // isPhoneNumbersLoading is not part of isLoading(), so the empty view can appear while
        // only that flag is set.
        val isShowingEmptyView = !isLoading() && itemCount == 0
        emptyView.visibility = if (isShowingEmptyView) View.VISIBLE else View.GONE
    }

    private fun updateProcessingIndicator() {
        if (isLoading() || isPhoneNumbersLoading) {
            // Show is skipped when the indicator is already visible, so repeated loading updates
            // don't restart it; hide is called every time.
            if (processingIndicator.visibility != View.VISIBLE) {
                PCOAnimationUtils.showLoading(processingIndicator)
            }
        } else {
            PCOAnimationUtils.hideLoading(processingIndicator)
        }
        updateEmptyViewVisibility()
    }

    /**
     * Only the delivery adapter's options and the notification adapter's header are switched; the
     * other two sections are not affected.
     */
    private fun updateOptionsEnabled() {
        deliveryPreferenceOptionsAdapter.setOptionsEnabled(optionsEnabled)
        notificationPreferenceOptionsAdapter.setHeaderEnabled(optionsEnabled)
    }

    private fun refreshTextSettingsAdapter() = textSettingsAdapter.notifyDataSetChanged()

    private fun isLoading(): Boolean {
        return isPersonLoading || isNotifiablesLoading || isDeliveryPreferencesLoading
    }

    /**
     * A null list clears the stored preferences instead of keeping old ones.
     */
    private fun applyDeliveryPreferences(data: List<DeliveryPreference>?) {
        deliveryPreferences.clear()
        data?.let {
            deliveryPreferences.addAll(it)
        }
        rebuildDeliveryPreferenceOptions()
    }

    /**
     * Takes the preferred app from the person and gives it to the shared option, the preferred-app
     * adapter and the delivery adapter, so the selected app matches in all three. It then rebuilds
     * the phone list, keeping only numbers with location "Mobile" and a text setting id above
     * zero. For example, a "Home" number, or a mobile number with id 0, is left out. A null person
     * changes nothing.
     */
    private fun applyPerson(data: Person?) {
        data?.let {
            preferredAppOption.setPreferredApp(it.preferredApp)
            preferredAppOptionsAdapter.setPreferredApp(it.preferredApp)
            deliveryPreferenceOptionsAdapter.setSelectedAppId(it.preferredApp)
            phoneNumbers.clear()
            it.contactData.phoneNumbers.forEach { phoneNumber ->
                if (phoneNumber.location == "Mobile" && phoneNumber.textSetting.id > 0) {
                    phoneNumbers.add(phoneNumber)
                }
            }
            refreshTextSettingsAdapter()
        }
    }

    private fun applyNotifiables(data: List<Notifiable>?) {
        notifiables.clear()
        data?.let {
            notifiables.addAll(it)
        }
        rebuildDeliveryPreferenceOptions()
    }

    /**
     * On success, the returned preference replaces the isEnabled of the stored entry matching on
     * id, notifiableKey and optionKey, or is appended when no entry matches, for example the first
     * time that option is saved. Both branches rebuild the options. On failure, the rebuild uses
     * the unchanged stored list, which redraws the switch flipped by the listener, and then an
     * error dialog is shown.
     */
    private fun handleDeliveryPreferenceResponse(apiResponseHolder: ApiResponseHolder<DeliveryPreference>?) {
        apiResponseHolder?.let {
            if (ApiUtils.getInstance().isSuccessCode(apiResponseHolder.responseCode)) {
                val updatedDeliveryPreference = apiResponseHolder.responseData
                val moddedDeliveryPreference = deliveryPreferences.firstOrNull {
                    it.id == updatedDeliveryPreference.id &&
                            it.notifiableKey == updatedDeliveryPreference.notifiableKey &&
                            it.optionKey == updatedDeliveryPreference.optionKey
                }
                if (moddedDeliveryPreference != null) {
                    moddedDeliveryPreference.isEnabled = updatedDeliveryPreference.isEnabled
                } else {
                    deliveryPreferences.add(updatedDeliveryPreference)
                }
                rebuildDeliveryPreferenceOptions()
            } else {
                rebuildDeliveryPreferenceOptions()
                showProcessingErrorDialog()
            }
            viewModel.clearDeliveryPreferenceResponse()
        }
    }

    /**
     * On success, only preferredApp is copied from the response onto the person cached in the
     * ViewModel. On failure, both adapters go back to the cached person's preferredApp, which is
     * null when no person has loaded, and an error dialog is shown.
     */
    private fun handlePersonResponse(apiResponseHolder: ApiResponseHolder<Person>?) {
        apiResponseHolder?.let {
            if (ApiUtils.getInstance().isSuccessCode(apiResponseHolder.responseCode)) {
                val person = viewModel.person.getValue()
                person?.let { it.preferredApp = apiResponseHolder.responseData.preferredApp }
            } else {
                val person = viewModel.person.getValue()
                val preferredApp = person?.preferredApp

                preferredAppOptionsAdapter.updatePreferredAppItem(preferredApp)
                deliveryPreferenceOptionsAdapter.setSelectedAppId(preferredApp)

                showProcessingErrorDialog()
            }
            viewModel.clearPreferredAppResponse()
        }
    }

    /**
     * The parent runs first, and the reload is requested afterwards through the ViewModel. In this
     * class the changed flag is set only by a successful text setting update.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (viewModel.getPreferencesChanged()) {
            viewModel.loadPersonPreferences(
                peopleDataHelper.getPersonId(this),
                organizationDataHelper.getCurrentOrganizationId(this)
            )
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_settings)

        // Checked once per creation; the result is also given to the preferred-app adapter when it
        // is built, so installing the app later needs the activity to be recreated.
        isChurchCenterInstalled =
            AndroidRuntimeUtils.isPackageInstalled(
                this,
                "com.elrinix.churchcenter"
            )

        val recyclerView =
            findViewById<RecyclerView>(R.id.notification_settings_recycler_view)
        emptyView = findViewById<View>(R.id.empty_view)
        emptyView.visibility = View.GONE
        processingIndicator = findViewById<View>(R.id.processing_indicator)

        supportActionBar?.F(R.string.notification_settings_title)
        supportActionBar?.v(true)

        // Each loading stream sets one flag and refreshes the indicator. The streams map to the
        // flags as written here, which is not always the flag with the matching name, so check
        // these lines before renaming either side.
        viewModel.hasMobilePushNotificationPreferencesFeatureLoadingStatus.observe(this, Observer { loading ->
            isPersonLoading = loading ?: false
            updateProcessingIndicator()
        })

        viewModel.hasMobilePushNotificationPreferencesFeature.observe(this, Observer { enabled ->
            optionsEnabled = enabled ?: false
            updateOptionsEnabled()
        })

        viewModel.notificationOptionsLoadingStatus.observe(this, Observer { loading ->
            isNotifiablesLoading = loading ?: false
            updateProcessingIndicator()
        })

        viewModel.notifiables.observe(this, Observer { notifiables ->
            applyNotifiables(notifiables)
        })

        viewModel.deliveryPreferences.observe(this, Observer { deliveryPreferences ->
            applyDeliveryPreferences(deliveryPreferences)
        })

        viewModel.personLoadingStatus.observe(this, Observer { loading ->
            isDeliveryPreferencesLoading = loading ?: false
            updateProcessingIndicator()
        })

        viewModel.person.observe(this, Observer { person ->
            applyPerson(person)
        })

        viewModel.processingUpdateStatus.observe(this, Observer { uploading ->
            isPhoneNumbersLoading = uploading ?: false
            updateProcessingIndicator()
        })

        // The three response streams handle update requests; each handler ignores null and clears
        // its response after use.
        viewModel.updatePreferredAppResponse.observe(this, Observer {
            handlePersonResponse(it)
        })

        viewModel.setDeliveryPreferenceResponse.observe(this, Observer {
            handleDeliveryPreferenceResponse(it)
        })

        viewModel.updateTextSettingResponseLiveData.observe(this, Observer {
            handleTextSettingResponse(it)
        })

        // Loading is started only on first creation; after recreation the surviving ViewModel
        // delivers its current values again to the new observers.
        if (savedInstanceState == null) {
            viewModel.loadMobilePushFeatureStatus()
            viewModel.loadNotificationOptions()
            viewModel.loadPerson()
        }

        stub()

        val preferredAppHeaderTitle = getString(R.string.notification_settings_preferred_app_header_title)
        preferredAppOptionsAdapter = NotificationSettingsPreferredAppOptionsAdapter(
            preferredAppHeaderTitle,
            preferredAppOption,
            isChurchCenterInstalled,
            preferredAppSelectedListener
        )

        val deliveryPreferencesHeaderTitle = getString(R.string.notification_settings_delivery_preferences_header_title)
        // Receives the preferred app and the enabled state as they are at this point, usually
        // before any data arrives; later values are pushed with setSelectedAppId and
        // setOptionsEnabled.
        deliveryPreferenceOptionsAdapter = NotificationSettingsDeliveryPreferenceOptionsAdapter(
            deliveryPreferenceOptions,
            deliveryPreferencesHeaderTitle,
            preferredAppOption.preferredApp,
            optionsEnabled,
            deliveryPreferenceOptionSelectionListener
        )

        val notificationPreferencesHeaderTitle = getString(R.string.notification_settings_notification_preferences_header_title)
        notificationPreferenceOptionsAdapter = NotificationSettingsNotificationPreferenceOptionsAdapter(
            notificationPreferenceOptions,
            notificationPreferencesHeaderTitle,
            optionsEnabled,
            notificationPreferenceOptionSelectionListener
        )

        // Gets the same phoneNumbers list that applyPerson changes, so a refresh is enough to show
        // new numbers.
        textSettingsAdapter = NotificationSettingsTextSettingsAdapter(
            phoneNumbers,
            textSettingsOptionSelectionListener,
            this
        )

        // The order here is the order of sections on screen.
        val concatAdapter = ConcatAdapter(
            preferredAppOptionsAdapter,
            deliveryPreferenceOptionsAdapter,
            notificationPreferenceOptionsAdapter,
            textSettingsAdapter
        )

        // Every section refresh in this class calls notifyDataSetChanged, which reaches this
        // onChanged; item-range notifications would not update itemCount.
        concatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                itemCount = concatAdapter.itemCount
                updateEmptyViewVisibility()
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = concatAdapter
    }

    /**
     * The up button uses the same path as back, so it also reloads preferences when they have
     * changed.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
