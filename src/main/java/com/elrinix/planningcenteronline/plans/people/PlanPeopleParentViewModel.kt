/*
 * View model that caches one PlanAttendanceTimesLiveData per instance and exposes the loading
 * LiveData it hands to it. The first loadAttendanceTimes call fixes the plan, the filter, the
 * confirmed time id and the header texts; later calls return the same LiveData whatever they pass.
 * loadingLiveData exists from construction, so it can be observed before the times are loaded.
 */
package com.elrinix.planningcenteronline.plans.people

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrinix.pco.content.plans.PlanTimesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanAttendanceTimesLiveData
import com.elrinix.pco.models.plans.PlanTime
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanPeopleParentViewModel(application: Application) : BaseViewModel(application) {

    private var attendanceTimes: LiveData<List<PlanTime>>? = null
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun loadAttendanceTimes(
        planId: Int,
        filterByConfirmedTimes: Boolean,
        confirmedPlanTimeId: Int,
        serviceTimesHeaderText: String,
        rehearsalTimesHeaderText: String,
        otherTimesHeaderText: String,
        planTimesDataHelper: PlanTimesDataHelper
    ): LiveData<List<PlanTime>> {
        // Once this is set, later calls ignore all their arguments.
        if (attendanceTimes == null) {
            attendanceTimes = PlanAttendanceTimesLiveData(
                getApplication<Application>(),
                planId,
                filterByConfirmedTimes,
                confirmedPlanTimeId,
                serviceTimesHeaderText,
                rehearsalTimesHeaderText,
                otherTimesHeaderText,
                planTimesDataHelper,
                loadingLiveData
            )
        }
        return attendanceTimes as LiveData<List<PlanTime>>
    }

    fun getLoadingLiveData(): LiveData<Boolean> {
        return loadingLiveData
    }
}
