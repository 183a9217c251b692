/*
 * View model for choosing a plan time and changing a team member's attendance. loadAttendanceTimes
 * builds one PlanAttendanceTimesLiveData on its first call, handing it the filter settings, three
 * section header texts and the shared loadingLiveData, and returns that instance afterwards. The
 * selected time lives in its own LiveData, and add and delete go straight to the plans repository.
 */
package com.elrinix.planningcenteronline.plans.people

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elrinix.pco.content.plans.PlanTimesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanAttendanceTimesLiveData
import com.elrinix.pco.models.plans.PlanTime
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanPeopleCategoryPositionsViewModel(application: Application) : BaseViewModel(application) {

    private var attendanceTimes: LiveData<List<PlanTime>>? = null
    /**
     * Created with the view model rather than by the times LiveData, so getLoadingLiveData can be
     * observed before loadAttendanceTimes runs.
     */
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val selectedTimeLiveData: MutableLiveData<PlanTime> = MutableLiveData()
    /**
     * Fetched once at construction from the factory singleton.
     */
    private val plansRepository = RepositoryFactory.getInstance().getPlansRepository()

    fun loadAttendanceTimes(
        planId: Int,
        filterByAssignedTimes: Boolean,
        assignedPlanTimeId: Int,
        serviceTimesHeaderText: String,
        rehearsalTimesHeaderText: String,
        otherTimesHeaderText: String,
        planTimesDataHelper: PlanTimesDataHelper
    ): LiveData<List<PlanTime>> {
        if (attendanceTimes == null) {
            attendanceTimes = PlanAttendanceTimesLiveData(
                getApplication<Application>(),
                planId,
                filterByAssignedTimes,
                assignedPlanTimeId,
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

    fun getSelectedTimeLiveData(): LiveData<PlanTime> {
        return selectedTimeLiveData
    }

    fun setSelectedTime(time: PlanTime?) {
        // setValue must run on the main thread; a null time is passed through to observers as is.
        selectedTimeLiveData.setValue(time)
    }

    fun deleteAttendance(serviceTypeId: Int, planId: Int, teamMemberId: Int, attendanceId: String) {
        // Returns nothing, so no result or error from the repository reaches the caller here.
        plansRepository.deleteAttendance(serviceTypeId, planId, teamMemberId, attendanceId, getApplication<Application>())
    }

    fun addAttendance(organizationId: Int, serviceTypeId: Int, planId: Int, teamMemberId: Int, timeId: Int) {
        plansRepository.addAttendance(organizationId, serviceTypeId, planId, teamMemberId, timeId, getApplication<Application>())
    }
}
