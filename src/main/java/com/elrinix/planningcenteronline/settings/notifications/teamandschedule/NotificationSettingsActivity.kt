/*
 * Shows and edits a person's team and schedule notification settings in one list built from four
 * adapters joined by a ConcatAdapter: preferred app, delivery preferences, notification
 * preferences, and text settings for mobile phone numbers. The ViewModel loads and saves the data.
 * LiveData observers copy it into list fields that the adapters hold by reference, then notify the
 * adapters. Most toggles send a save through the ViewModel, and the matching response handler
 * either applies the server's result or redraws from unchanged local state and shows an error
 * dialog. Loading and saving flags drive a processing indicator and an empty view.
 */
package com.elrinix.planningcenteronline.settings.notifications.teamandschedule

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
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
import com.elrinix.planningcenteronline.settings.NotificationSettingsTextSettingsAdapter

class NotificationSettingsActivity : AppCompatActivity() {

    companion object {
        private val className = NotificationSettingsActivity::class.java.simpleName
    }

    private lateinit var preferredAppOptionsAdapter: NotificationSettingsPreferredAppOptionsAdapter
    private lateinit var deliveryPreferenceOptionsAdapter: NotificationSettingsDeliveryPreferenceOptionsAdapter
    private lateinit var notificationPreferenceOptionsAdapter: NotificationSettingsNotificationPreferenceOptionsAdapter
    private lateinit var textSettingsAdapter: NotificationSettingsTextSettingsAdapter

    private val viewModel : NotificationSettingsViewModel by viewModels()

    /**
     * Total rows across all four adapters. The ConcatAdapter observer in onCreate refreshes it,
     * and updateEmptyView reads it.
     */
    private var itemCount = 0
    /**
     * Starts false, so the adapters are built disabled. The feature LiveData sets it later, and
     * applyEditableState pushes it to two of the adapters.
     */
    private var isEditable = false
    private var isChurchCenterInstalled = false

    /**
     * Shared by reference with the preferred app adapter. It holds null until setPerson writes the
     * person's preferred app into it.
     */
    private val preferredAppOption : PreferredAppOption = PreferredAppOption(null)
    /**
     * notifiables and deliveryPreferences are the two inputs that rebuildDeliveryPreferenceOptions
     * joins into options.
     */
    private val notifiables : ArrayList<Notifiable> = ArrayList()
    private val deliveryPreferences : ArrayList<DeliveryPreference> = ArrayList()
    /**
     * deliveryPreferenceOptions, notificationPreferenceOptions and phoneNumbers are passed to
     * adapters as these same instances. They must be cleared and refilled in place, never
     * reassigned, or the adapters would keep showing the old lists.
     */
    private val deliveryPreferenceOptions : ArrayList<DeliveryPreferenceOption> = ArrayList()
    private val notificationPreferenceOptions : ArrayList<NotificationPreferenceOption> = ArrayList()
    private val phoneNumbers : ArrayList<PhoneNumber> = ArrayList()

    /**
     * The first three flags feed isBusy. isSavingTextSetting only affects the processing
     * indicator.
     */
    private var isSavingPerson = false
    private var isLoadingPerson = false
    private var isLoadingPreferences = false
    private var isSavingTextSetting = false

    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper()
    private val organizationDataHelper: OrganizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper()

    private lateinit var emptyView : View
    private lateinit var processingIndicator : View

    private val preferredAppSelectedListener = object : NotificationSettingsPreferredAppOptionsAdapter.PreferredAppSelectedListener {
        override fun onPreferredAppSelected(preferredApp: String) {
            // Choosing Church Center without it installed warns. The warning does not block the
            // choice; the selection is still applied and saved.
            if (preferredApp != "services" && !isChurchCenterInstalled) {
                showChurchCenterNotInstalledDialog()
            }
            // Both adapters show the new choice before the save answers. handlePersonResponse puts
            // them back if the save fails.
            preferredAppOptionsAdapter.updatePreferredApp(preferredApp)
            deliveryPreferenceOptionsAdapter.setPreferredApp(preferredApp)
            // The result returns through updatePreferredAppResponseLiveData to
            // handlePersonResponse.
            viewModel.updatePreferredApp(peopleDataHelper.getCurrentPersonId(this@NotificationSettingsActivity), preferredApp)
        }

    }

    private val deliveryPreferenceOptionSelectionListener = object  : NotificationSettingsDeliveryPreferenceOptionsAdapter.DeliveryPreferenceOptionSelectionListener {
        override fun onOptionSelected(
            deliveryPreferenceOption: DeliveryPreferenceOption,
            id: Int,
            sender: CompoundButton
        ) {
            // The new state is the opposite of the option's current delivery state. The option
            // object is not changed here; the list is rebuilt from the saved response instead.
            val isEnabled = !deliveryPreferenceOption.isDeliveryEnabled
            sender.isChecked = isEnabled
            val deliveryPreference = DeliveryPreference()
            deliveryPreference.appId = deliveryPreferenceOption.appId
            deliveryPreference.notifiableKey = deliveryPreferenceOption.notifiableKey
            deliveryPreference.optionKey = deliveryPreferenceOption.notifiablePreference.optionKey
            // The stored value comes from the preference's own enabledValue or disabledValue, not
            // from the switch's boolean. Turning a switch on saves whatever enabledValue.isEnabled
            // holds for that preference.
            deliveryPreference.isEnabled = if (isEnabled) deliveryPreferenceOption.notifiablePreference.enabledValue.isEnabled else deliveryPreferenceOption.notifiablePreference.disabledValue.isEnabled
            // The result returns through setDeliveryPreferenceResponseLiveData to
            // handleDeliveryPreferenceResponse.
            viewModel.saveDeliveryPreference(deliveryPreference)
        }
    }

    private val notificationPreferenceOptionSelectionListener = object : com.elrinix.planningcenteronline.settings.notifications.teamandschedule.NotificationSettingsNotificationPreferenceOptionsAdapter.NotificationPreferenceOptionSelectionListener {
        override fun onOptionSelected(
            notificationPreferenceOption: NotificationPreferenceOption,
            id: Int,
            sender: CompoundButton
        ) {
            // toggle preference locally
            notificationPreferenceOption.isEnabled = !notificationPreferenceOption.isEnabled
            sender.isChecked = notificationPreferenceOption.isEnabled
            // Saved on the device only, with no ViewModel call, so there is no response to handle
            // and nothing to revert.
            PushNotificationUtils.setNotificationPreferenceEnabled(this@NotificationSettingsActivity,
                notificationPreferenceOption.preferenceKey,
                notificationPreferenceOption.isEnabled)
        }
    }

    private val textSettingsOptionSelectionListener : NotificationSettingsTextSettingsAdapter.TextSettingOptionSelectionListener = object : NotificationSettingsTextSettingsAdapter.TextSettingOptionSelectionListener {
        // Builds a fresh TextSetting, so the phone number's own setting stays unchanged until the
        // server confirms. Each toggle below copies all four flags and flips exactly one of them.
        private fun createTextSetting(id : Int, isGeneralEmailsEnabled : Boolean, isSchedulingRequestsEnabled : Boolean, isRemindersEnabled : Boolean, isSchedulingRepliesEnabled : Boolean) : TextSetting {
            val textSetting = TextSetting()
            textSetting.id = id
            textSetting.isGeneralEmailsEnabled = isGeneralEmailsEnabled
            textSetting.isSchedulingRequestsEnabled = isSchedulingRequestsEnabled
            textSetting.isRemindersEnabled = isRemindersEnabled
            textSetting.isSchedulingRepliesEnabled = isSchedulingRepliesEnabled
            return textSetting
        }
        override fun onGeneralMessagesToggled(phoneNumber: PhoneNumber, id: Int, sender: CompoundButton) {
            val textSetting =
                createTextSetting(phoneNumber.textSetting.id, !phoneNumber.textSetting.isGeneralEmailsEnabled,
                    phoneNumber.textSetting.isSchedulingRequestsEnabled, phoneNumber.textSetting.isRemindersEnabled,
                    phoneNumber.textSetting.isSchedulingRepliesEnabled)
            // The switch shows the requested value at once. If the save fails,
            // handleTextSettingResponse redraws from the unchanged phone number, which returns the
            // switch to its old state.
            sender.isChecked = textSetting.isGeneralEmailsEnabled
            viewModel.updateTextSetting(peopleDataHelper.getCurrentPersonId(this@NotificationSettingsActivity), textSetting)
        }

        override fun onScheduleToggled(phoneNumber: PhoneNumber, id: Int, sender: CompoundButton) {
            val textSetting =
                createTextSetting(phoneNumber.textSetting.id, phoneNumber.textSetting.isGeneralEmailsEnabled,
                    !phoneNumber.textSetting.isSchedulingRequestsEnabled, phoneNumber.textSetting.isRemindersEnabled,
                    phoneNumber.textSetting.isSchedulingRepliesEnabled)
            sender.isChecked = textSetting.isSchedulingRequestsEnabled
            viewModel.updateTextSetting(peopleDataHelper.getCurrentPersonId(this@NotificationSettingsActivity), textSetting)
        }

        override fun onRemindersToggled(phoneNumber: PhoneNumber, id: Int, sender: CompoundButton) {
            val textSetting =
                createTextSetting(phoneNumber.textSetting.id, phoneNumber.textSetting.isGeneralEmailsEnabled,
                    phoneNumber.textSetting.isSchedulingRequestsEnabled, !phoneNumber.textSetting.isRemindersEnabled,
                    phoneNumber.textSetting.isSchedulingRepliesEnabled)
            sender.isChecked = textSetting.isRemindersEnabled
            viewModel.updateTextSetting(peopleDataHelper.getCurrentPersonId(this@NotificationSettingsActivity), textSetting)
        }

        override fun onSchedulingRepliesToggled(phoneNumber: PhoneNumber, id: Int, sender: CompoundButton) {
            val textSetting =
                createTextSetting(phoneNumber.textSetting.id, phoneNumber.textSetting.isGeneralEmailsEnabled,
                    phoneNumber.textSetting.isSchedulingRequestsEnabled, phoneNumber.textSetting.isRemindersEnabled,
                    !phoneNumber.textSetting.isSchedulingRepliesEnabled)
            sender.isChecked = textSetting.isSchedulingRepliesEnabled
            viewModel.updateTextSetting(peopleDataHelper.getCurrentPersonId(this@NotificationSettingsActivity), textSetting)
        }
    }

    private fun noOp() {
    }

    /**
     * Leaves out text setting saves. A pending text save shows the indicator, but it does not stop
     * the empty view from showing.
     */
    private fun isBusy() = isLoadingPerson || isLoadingPreferences || isSavingPerson

    /**
     * A null list clears the stored preferences. This and setNotifiables can arrive in either
     * order; both rebuild, so the options always reflect whatever data is present.
     */
    private fun setDeliveryPreferences(deliveryPreferences: List<DeliveryPreference>?) {
        this.deliveryPreferences.clear()
        deliveryPreferences?.also { this.deliveryPreferences.addAll(it) }
        rebuildDeliveryPreferenceOptions()
    }

    /**
     * A null person is ignored, and the previous preferred app and phone list stay in place.
     */
    private fun setPerson(person: Person?) {
        person?.also {
            preferredAppOption.preferredApp = person.preferredApp
            preferredAppOptionsAdapter.setPreferredApp(person.preferredApp)
            deliveryPreferenceOptionsAdapter.setPreferredApp(person.preferredApp)
            phoneNumbers.clear()
            // Example: Mobile with text setting id 5, Home with id 7, and Mobile with id 0 leave
            // only the first number in the list.
            for (phoneNumber in person.contactData.phoneNumbers) {
                if (phoneNumber.location == "Mobile") {
                    // only add numbers with text settings set
                    if (phoneNumber.textSetting.id > 0) {
                        phoneNumbers.add(phoneNumber)
                    }
                }
            }
            notifyTextSettingsChanged()
        }
    }

    private fun setNotifiables(notifiables: List<Notifiable>?) {
        this.notifiables.clear()
        notifiables?.also { this.notifiables.addAll(it) }
        rebuildDeliveryPreferenceOptions()
    }

    /**
     * On success, the handler updates the preference that matches on id, notifiableKey and
     * optionKey, or appends it if none matches, then rebuilds so the switch shows the saved value.
     * On failure, it rebuilds from the unchanged list, which returns the flipped switch to its old
     * state.
     */
    private fun handleDeliveryPreferenceResponse(response : ApiResponseHolder<DeliveryPreference>?) {
        if (response != null) {
            if (ApiUtils.getInstance().isSuccessResponse(response)) {
                val deliveryPreference = response.responseData
                val existingDeliveryPreference = deliveryPreferences.firstOrNull { it.id == deliveryPreference.id &&
                        it.notifiableKey == deliveryPreference.notifiableKey && it.optionKey == deliveryPreference.optionKey }
                if (existingDeliveryPreference != null) {
                    existingDeliveryPreference.isEnabled = deliveryPreference.isEnabled
                } else {
                    deliveryPreferences.add(deliveryPreference)
                }
                rebuildDeliveryPreferenceOptions()
            } else {
                rebuildDeliveryPreferenceOptions()
                showProcessingErrorDialog()
            }
            // Clearing comes last, after local state has been updated. The null guard above skips
            // the cleared value.
            viewModel.clearDeliveryPreferenceResponse()
        }
    }

    private fun handlePersonResponse(response : ApiResponseHolder<Person>?) {
        if (response != null) {
            if (ApiUtils.getInstance().isSuccessResponse(response)) {
                // Writes into the person object the LiveData already holds without posting a new
                // value, so setPerson does not run again.
                viewModel.personLiveData.value?.preferredApp = response.responseData.preferredApp
            } else {
                // Only a success writes preferredApp into the stored person. After a failure, the
                // person still holds the value from before the selection, and the adapters are
                // reset to it.
                val originalPreferredApp = viewModel.personLiveData.value?.preferredApp
                preferredAppOptionsAdapter.updatePreferredApp(originalPreferredApp)
                deliveryPreferenceOptionsAdapter.setPreferredApp(originalPreferredApp)
                showProcessingErrorDialog()
            }
            viewModel.clearUpdatePreferredAppResponse()
        }
    }

    private fun handleTextSettingResponse(response : ApiResponseWrapper?) {
        if (response != null) {
            if (ApiUtils.getInstance().isSuccessWrapper(response)) {
                // This flag makes onBackPressed refresh the person. Only a successful text
                // setting save sets it here.
                viewModel.preferenceChanged = true
                // The wrapper's data is read as a TextSetting. The phone number is found by its
                // text setting id, and its four flags are overwritten with the server's values.
                val textSetting = response.responseData as TextSetting
                // No redraw follows a success, because the switch already shows the new value.
                val existingPhoneNumber = phoneNumbers.firstOrNull { it.textSetting.id ==  textSetting.id }
                if (existingPhoneNumber != null) {
                    existingPhoneNumber.textSetting.isGeneralEmailsEnabled = textSetting.isGeneralEmailsEnabled
                    existingPhoneNumber.textSetting.isSchedulingRequestsEnabled = textSetting.isSchedulingRequestsEnabled
                    existingPhoneNumber.textSetting.isRemindersEnabled = textSetting.isRemindersEnabled
                    existingPhoneNumber.textSetting.isSchedulingRepliesEnabled = textSetting.isSchedulingRepliesEnabled
                }
            } else {
                // Redrawing from the phone numbers, which were never changed, returns the switch
                // to its old state.
                notifyTextSettingsChanged()
                showProcessingErrorDialog()
            }
            viewModel.clearUpdateTextSetting()
        }
    }

    private fun showChurchCenterNotInstalledDialog() {
        val alert: DialogFragment = PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.notification_settings_preferred_app_church_center_not_installed_warning_title, R.string.notification_settings_preferred_app_church_center_not_installed_warning_message)
        alert.show(supportFragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG)
    }

    private fun showProcessingErrorDialog() {
        val alert: DialogFragment = PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.notification_settings_processing_error_title, R.string.notification_settings_processing_error_message)
        alert.show(supportFragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG)
    }

    /**
     * Builds one option per notifiable preference, in notifiable order. Example: two notifiables
     * with three preferences each give six options.
     */
    private fun rebuildDeliveryPreferenceOptions() {
        deliveryPreferenceOptions.clear()
        for (notifiable in notifiables) {
            for (notifiablePreference in notifiable.notifiablePreferences) {
                // The match is by notifiableKey and optionKey, and the first one wins. Options with
                // no stored preference get null.
                val deliveryPreference = deliveryPreferences.firstOrNull { it.notifiableKey == notifiable.id && it.optionKey == notifiablePreference.optionKey }
                val deliveryOption = DeliveryPreferenceOption(notifiablePreference, deliveryPreference, notifiable.notificationsAppId, notifiable.id)
                deliveryPreferenceOptions.add(deliveryOption)
            }
        }
        // The ConcatAdapter observer sees this change and recounts itemCount.
        deliveryPreferenceOptionsAdapter.notifyDataSetChanged()
    }

    private fun updateEmptyView() {
        val isBusy = isBusy()
        // Example: once all loading ends with itemCount 0, the empty view shows. While any load or
        // person save runs, it stays hidden.
        if (!isBusy && itemCount == 0) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
    }

    private fun updateProcessingIndicator() {
        val isBusy = isBusy()
        if (isBusy || isSavingTextSetting) {
            // Skips showView when the indicator is already visible, so a flag change while busy
            // does not run the show again. Hiding is called every time.
            if (processingIndicator.visibility != View.VISIBLE) {
                PCOAnimationUtils.showView(processingIndicator)
            }
        } else {
            PCOAnimationUtils.hideView(processingIndicator)
        }
        // The empty view depends on the same flags, so it is refreshed after every indicator
        // change.
        updateEmptyView()
    }

    /**
     * The preferred app and text settings adapters do not take this state.
     */
    private fun applyEditableState() {
        deliveryPreferenceOptionsAdapter.setEnabled(isEditable)
        notificationPreferenceOptionsAdapter.setEnabled(isEditable)
    }

    private fun notifyTextSettingsChanged() {
        textSettingsAdapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The person is refreshed only when something changed on this screen.
        if (viewModel.preferenceChanged) {
            viewModel.refreshPerson(peopleDataHelper.getCurrentPersonId(this), organizationDataHelper.getCurrentOrganizationId(this))
        }
    }

    /**
     * Up navigation goes through onBackPressed, so the same refresh check runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.notification_settings)

        // Checked once per creation and handed to the preferred app adapter and the selection
        // listener.
        isChurchCenterInstalled = AndroidRuntimeUtils.isAppInstalled(this, "com.elrinix.churchcenter")

        val recyclerView = findViewById<RecyclerView>(R.id.notification_settings_recycler_view)
        emptyView = findViewById(R.id.empty_view)
        // Stays hidden until updateEmptyView decides otherwise.
        emptyView.visibility = View.GONE
        processingIndicator = findViewById(R.id.processing_indicator)

        supportActionBar?.setTitle(R.string.notifications_team_and_schedule_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The observers are registered before the lateinit adapters are built further down. This
        // works because LiveData delivers to an observer only once the activity is started, which
        // happens after onCreate returns.
        viewModel.personLoadingStatusLiveData.observe(this) {
            isLoadingPerson = it ?: false
            updateProcessingIndicator()
        }

        viewModel.hasMobilePushNotificationPreferencesFeatureLiveData.observe(this) {
            isEditable = it ?: false
            applyEditableState()
        }

        viewModel.notificationOptionsLoadingStatusLiveData.observe(this) {
            isLoadingPreferences = it ?: false
            updateProcessingIndicator()
        }

        viewModel.notifiablesLiveData.observe(this) {
            setNotifiables(it)

        }

        viewModel.deliveryPreferencesLiveData.observe(this) {
            setDeliveryPreferences(it)
        }

        viewModel.personLoadingStatusLiveData.observe(this) {
            isSavingPerson = it ?: false
            updateProcessingIndicator()
        }

        viewModel.personLiveData.observe(this) {
            setPerson(it)
        }

        viewModel.processingUpdateStatusLiveData.observe(this) {
            isSavingTextSetting = it ?: false
            updateProcessingIndicator()
        }

        viewModel.updatePreferredAppResponseLiveData.observe(this) {
            handlePersonResponse(it)
        }

        viewModel.setDeliveryPreferenceResponseLiveData.observe(this) {
            handleDeliveryPreferenceResponse(it)
        }

        viewModel.updateTextSettingResponseLiveData.observe(this) {
            handleTextSettingResponse(it)
        }

        // Loads only on first creation. After a configuration change, the ViewModel from
        // viewModels() is kept, and its LiveData delivers the values it already holds to the new
        // observers.
        if (savedInstanceState == null) {
            viewModel.loadMobilePushNotificationPreferences()
            viewModel.loadNotificationOptions()
            viewModel.loadPerson()
        }

        noOp()

        val preferredAppHeaderTitle = getString(R.string.notification_settings_preferred_app_header_title)
        preferredAppOptionsAdapter = NotificationSettingsPreferredAppOptionsAdapter(preferredAppHeaderTitle, preferredAppOption, isChurchCenterInstalled, preferredAppSelectedListener)

        val deliveryPreferenceHeaderTitle = getString(R.string.notification_settings_delivery_preferences_header_title)
        // Built with preferredAppOption.preferredApp and isEditable as they stand now, null and
        // false, since no observer has run yet. setPerson and applyEditableState update them
        // later.
        deliveryPreferenceOptionsAdapter = NotificationSettingsDeliveryPreferenceOptionsAdapter(deliveryPreferenceOptions,
            deliveryPreferenceHeaderTitle, preferredAppOption.preferredApp, isEditable, deliveryPreferenceOptionSelectionListener)

        val notificationPreferenceHeaderTitle = getString(R.string.notification_settings_notification_preferences_header_title)
        notificationPreferenceOptionsAdapter = NotificationSettingsNotificationPreferenceOptionsAdapter(notificationPreferenceOptions,
            notificationPreferenceHeaderTitle, isEditable, notificationPreferenceOptionSelectionListener)

        // Holds phoneNumbers by reference. The in-place refill in setPerson, followed by
        // notifyTextSettingsChanged, is what updates this adapter.
        textSettingsAdapter = NotificationSettingsTextSettingsAdapter(phoneNumbers, textSettingsOptionSelectionListener, this)

        // The adapters' order here sets the order of the sections on screen.
        val concatAdapter = ConcatAdapter(preferredAppOptionsAdapter, deliveryPreferenceOptionsAdapter,
            notificationPreferenceOptionsAdapter, textSettingsAdapter)

        // The notifyDataSetChanged calls in this class reach the ConcatAdapter as onChanged, the
        // only event overridden here, so itemCount follows those rebuilds.
        concatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                itemCount = concatAdapter.itemCount
                updateEmptyView()
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = concatAdapter


    }


}
