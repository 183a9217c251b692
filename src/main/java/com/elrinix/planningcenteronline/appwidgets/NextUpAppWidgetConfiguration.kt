/*
 * Lets the user configure a Next Up widget instance before the host places it. The user chooses
 * whether the next plan comes from their own schedule or from a service type picked in
 * SelectServiceTypeActivity, and whether to show only teams they lead. Choices live in activity
 * fields, seeded in onCreate from the stored configuration or from saved instance state. They are
 * edited through the option popup, the picker result and the toggle group, and are written back
 * per person and widget id only when Done is pressed while authorized. Listener fields forward to
 * companion functions that take the activity explicitly.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButtonToggleGroup
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.ApiUtils
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory
import com.elrinix.pco.appwidgets.AppWidgetConfigurationHelper
import com.elrinix.pco.appwidgets.AppWidgetRepository
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.planningcenteronline.filtering.SelectServiceTypeActivity

/**
 * The configuration screen for the Next Up AppWidget.
 */
class NextUpAppWidgetConfiguration : AppCompatActivity() {
    companion object {
        private val TAG = NextUpAppWidgetConfiguration::class.java.simpleName

        /**
         * Stores all four settings under the current person and widget id, then sets the
         * repository's refreshing flag. When not authorized nothing is stored, yet the activity
         * still finishes with RESULT_OK and the widget id.
         */
        private fun onDoneClick(activity: NextUpAppWidgetConfiguration, v: View) {
            if (ApiUtils.getInstance().isAuthorized(activity)) {
                val personId = activity.peopleDataHelper.getCurrentPersonId(activity)
                activity.configurationHelper.setNextPlanFromSchedule(personId, activity.appWidgetId, activity.nextPlanFromMySchedule, activity)
                activity.configurationHelper.setServiceTypeId(personId, activity.appWidgetId, activity.serviceTypeId, activity)
                activity.configurationHelper.setServiceTypeName(personId, activity.appWidgetId, activity.serviceTypeName, activity)
                activity.configurationHelper.setShowOnlyTeamsILead(personId, activity.appWidgetId, activity.showOnlyTeamsILead, activity)
                activity.appWidgetRepository.setRefreshing(true, activity.applicationContext)
            }
            // The widget host reads the widget id from this result to complete placement.
            val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId)
            activity.setResult(RESULT_OK, resultValue)
            activity.finish()
        }

        private fun onNextPlanFromClick(activity: NextUpAppWidgetConfiguration, v: View) {
            // The tapped view becomes the popup anchor; the popup reports back through
            // onOptionSelectedListener.
            activity.nextPlanFromSelectionPopup.show(v, activity, activity.nextPlanFromOptions, activity.onOptionSelectedListener)
        }

        private fun onPlanFromOptionSelected(activity: NextUpAppWidgetConfiguration, option: NextPlanFromOption?) {
            // Id -1 is the my-schedule entry from populateOptions. Any other id, and also a null
            // option, opens the service type picker instead, whose result arrives later in
            // onServiceTypeResult.
            val isMySchedule = option?.id == -1
            if (isMySchedule) {
                activity.nextPlanFromMySchedule = true
                // Clearing the service type keeps the fields consistent with the schedule choice:
                // -1 and null alongside nextPlanFromMySchedule true.
                activity.serviceTypeId = -1
                activity.serviceTypeName = null
                activity.updateNextPlanFromText()
            } else {
                activity.launchServiceTypePicker()
            }
            // Dismissed in both branches; the picker path does not wait for the picker's result.
            activity.nextPlanFromSelectionPopup.dismiss()
        }

        /**
         * Example: the picker returns RESULT_OK with service_type_id 12 and service_type_name
         * "Sunday". The fields become false, 12 and "Sunday", and the label shows "Sunday". A
         * missing id extra reads as -1. On cancel the fields are left alone, so the earlier choice
         * stays and the label is only redrawn.
         */
        private fun onServiceTypeResult(activity: NextUpAppWidgetConfiguration, result: ActivityResult) {
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val selectedServiceTypeId = data.getIntExtra("service_type_id", -1)
                    val serviceTypeName = data.getStringExtra("service_type_name")
                    val servicePath = data.getStringExtra("service_type_path")
                    activity.nextPlanFromMySchedule = false
                    activity.serviceTypeId = selectedServiceTypeId
                    activity.serviceTypeName = serviceTypeName
                    activity.updateNextPlanFromText()
                }
            } else if (result.resultCode == RESULT_CANCELED) {
                activity.updateNextPlanFromText()
            }
        }

        /**
         * Only check events change the flag. Uncheck events are ignored, so the button that became
         * checked decides the value, whichever order the group reports the events in.
         */
        private fun onTeamsToggleChanged(activity: NextUpAppWidgetConfiguration, group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
            when (checkedId) {
                R.id.teams_i_lead_toggle_button -> {
                    if (isChecked) {
                        activity.showOnlyTeamsILead = true
                    }
                }
                R.id.all_teams_toggle_button -> {
                    if (isChecked) {
                        activity.showOnlyTeamsILead = false
                    }
                }
            }
        }
    }

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; every stored setting
     * is keyed by it.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var notLoggedInContainer: View
    private lateinit var widgetSettingsContainer: View
    private lateinit var nextPlanFromSelectionPopup: NextPlanFromSelectionPopup
    private lateinit var nextPlanFromSelection: View
    private lateinit var nextPlanFrom: TextView
    private lateinit var showTeamsGroup: MaterialButtonToggleGroup
    private lateinit var doneButton: Button
    /**
     * These defaults are overwritten in onCreate from stored configuration or saved state before
     * any view shows them.
     */
    private var nextPlanFromMySchedule = false
    private var serviceTypeId: Int = -1
    private var serviceTypeName: String? = null
    private var showOnlyTeamsILead = true
    /**
     * Filled once per activity instance by populateOptions; the popup is given this same list.
     */
    private val nextPlanFromOptions = ArrayList<NextPlanFromOption>()

    /**
     * Each listener captures this activity and forwards to a companion function, passing the
     * activity explicitly.
     */
    private val onSelectionClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        onNextPlanFromClick(this, v)
    }

    private val onOptionSelectedListener = NextPlanFromSelectedListener { option: NextPlanFromOption? ->
        onPlanFromOptionSelected(this, option)
    }

    private val onTeamsToggleListener = MaterialButtonToggleGroup.OnButtonCheckedListener { group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean ->
        onTeamsToggleChanged(this, group, checkedId, isChecked)
    }

    private val onDoneClickListener = View.OnClickListener { v: View ->
        onDoneClick(this, v)
    }

    /**
     * Obtained from shared factories when the activity object is constructed.
     */
    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper
    private val appWidgetRepository: AppWidgetRepository = AppWidgetComponentFactory.getInstance().repository
    private val configurationHelper: AppWidgetConfigurationHelper = AppWidgetComponentFactory.getInstance().configurationHelper

    /**
     * Registered during field initialization, because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    private val serviceTypePickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        onServiceTypeResult(this, result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.next_up_app_widget_configuration)
        // A missing intent or missing extras fall back to the invalid id.
        appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                ?: AppWidgetManager.INVALID_APPWIDGET_ID

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
        }

        val personId = peopleDataHelper.getCurrentPersonId(this)
        // A fresh launch reads the saved widget configuration. A recreation restores the
        // in-progress, unsaved choices from the bundle keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            nextPlanFromMySchedule = configurationHelper.isNextPlanFromSchedule(personId, appWidgetId, this)
            serviceTypeId = configurationHelper.getServiceTypeId(personId, appWidgetId, this)
            serviceTypeName = configurationHelper.getServiceTypeName(personId, appWidgetId, this)
            showOnlyTeamsILead = configurationHelper.isShowOnlyTeamsILead(personId, appWidgetId, this)
        } else {
            nextPlanFromMySchedule = savedInstanceState.getBoolean("SAVED_NEXT_PLAN_FROM_MY_SCHEDULE")
            serviceTypeId = savedInstanceState.getInt("SAVED_NEXT_PLAN_SERVICE_TYPE_ID")
            serviceTypeName = savedInstanceState.getString("SAVED_NEXT_PLAN_SERVICE_TYPE_NAME")
            showOnlyTeamsILead = savedInstanceState.getBoolean("SAVED_SHOW_ONLY_TEAMS_I_LEAD")
        }

        notLoggedInContainer = findViewById(R.id.not_logged_in_container)
        widgetSettingsContainer = findViewById(R.id.widget_settings_container)
        nextPlanFromSelection = findViewById(R.id.next_plan_from_selection)
        nextPlanFromSelection.setOnClickListener(onSelectionClickListener)
        nextPlanFrom = findViewById(R.id.next_plan_from)
        showTeamsGroup = findViewById(R.id.show_teams_toggle_button_group)
        // The listener is attached before updateTeamsToggle, so the initial check also reaches
        // onTeamsToggleChanged, which writes back the same value.
        showTeamsGroup.addOnButtonCheckedListener(onTeamsToggleListener)
        doneButton = findViewById(R.id.done_button)
        doneButton.setOnClickListener(onDoneClickListener)
        updateNextPlanFromText()
        updateTeamsToggle()
        nextPlanFromSelectionPopup = NextPlanFromSelectionPopup()
        populateOptions()
    }

    /**
     * Adds two menu entries. The -1 entry is for my schedule and is matched in
     * onPlanFromOptionSelected. The -2 entry is for picking a service type and reaches the picker
     * through that method's else branch.
     */
    private fun populateOptions() {
        val myScheduleText = getString(R.string.next_up_widget_configuration_my_schedule_text)
        nextPlanFromOptions.add(NextPlanFromOption(myScheduleText, -1))
        val selectServiceTypeText = getString(R.string.next_up_widget_configuration_select_service_type_text)
        nextPlanFromOptions.add(NextPlanFromOption(selectServiceTypeText, -2))
    }

    override fun onPause() {
        super.onPause()
        // Closes any open popup when the activity leaves the foreground; show() builds a new
        // window next time.
        nextPlanFromSelectionPopup.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume so that the layout and the Done label follow the current
        // authorization state each time the screen returns.
        val isAuthorized = ApiUtils.getInstance().isAuthorized(this)
        if (!isAuthorized) {
            notLoggedInContainer.visibility = View.VISIBLE
            widgetSettingsContainer.visibility = View.INVISIBLE
            doneButton.text = getString(R.string.next_up_widget_configuration_done_button_logged_out_text)
        } else {
            notLoggedInContainer.visibility = View.INVISIBLE
            widgetSettingsContainer.visibility = View.VISIBLE
            doneButton.text = getString(R.string.next_up_widget_configuration_done_button_text)
        }
    }

    private fun launchServiceTypePicker() {
        val serviceTypePickerIntent = Intent(this, SelectServiceTypeActivity::class.java)
        serviceTypePickerLauncher.launch(serviceTypePickerIntent)
    }

    /**
     * Shows the fixed my-schedule text, or otherwise the held service type name, which may be
     * null.
     */
    private fun updateNextPlanFromText() {
        if (nextPlanFromMySchedule) {
            nextPlanFrom.setText(R.string.next_up_widget_configuration_my_schedule_text)
        } else {
            nextPlanFrom.text = serviceTypeName
        }
    }

    /**
     * Checks the button matching showOnlyTeamsILead, so the group reflects the loaded or restored
     * value.
     */
    private fun updateTeamsToggle() {
        if (showOnlyTeamsILead) {
            showTeamsGroup.check(R.id.teams_i_lead_toggle_button)
        } else {
            showTeamsGroup.check(R.id.all_teams_toggle_button)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate's restore branch.
        outState.putBoolean("SAVED_NEXT_PLAN_FROM_MY_SCHEDULE", nextPlanFromMySchedule)
        outState.putInt("SAVED_NEXT_PLAN_SERVICE_TYPE_ID", serviceTypeId)
        outState.putString("SAVED_NEXT_PLAN_SERVICE_TYPE_NAME", serviceTypeName)
        outState.putBoolean("SAVED_SHOW_ONLY_TEAMS_I_LEAD", showOnlyTeamsILead)
    }
}
