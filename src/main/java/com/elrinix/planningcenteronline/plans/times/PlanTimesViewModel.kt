/*
 * Shows whether plan times are enabled in two ways: a LiveData seeded from PlansUtils when the
 * ViewModel is built, and a direct read of PlansUtils. enableTimes and disableTimes save the
 * setting first and then post the new value to observers.
 */
package com.elrinix.planningcenteronline.plans.times

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrinix.planningcenteronline.application.BaseViewModel
import com.elrinix.planningcenteronline.plans.PlansUtils

class PlanTimesViewModel(application: Application) : BaseViewModel(application) {

    private val timesEnabled = MutableLiveData<Boolean>(PlansUtils.isTimesEnabled(application))

    fun getTimesEnabled(): LiveData<Boolean> {
        return timesEnabled
    }

    /**
     * Reads the stored setting on every call instead of the LiveData, so it returns the saved
     * value even before a posted update arrives.
     */
    fun isTimesEnabled(): Boolean {
        return PlansUtils.isTimesEnabled(getApplication())
    }

    fun enableTimes() {
        PlansUtils.setTimesEnabled(getApplication(), true)
        // postValue hands the value to the main thread later, so observers see true after this
        // method returns.
        timesEnabled.postValue(true)
    }

    fun disableTimes() {
        PlansUtils.setTimesEnabled(getApplication(), false)
        timesEnabled.postValue(false)
    }
}
