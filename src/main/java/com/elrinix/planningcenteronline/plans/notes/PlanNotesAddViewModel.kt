/*
 * View model that builds one PlanLiveData on the first loadPlan call and returns that same
 * instance on every later call.
 */
package com.elrinix.planningcenteronline.plans.notes

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.content.plans.SeriesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanLiveData
import com.elrinix.pco.models.plans.Plan
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanNotesAddViewModel(application: Application) : BaseViewModel(application) {

    private var planLiveData: LiveData<Plan>? = null

    fun loadPlan(
        planId: Int,
        plansDataHelper: PlansDataHelper,
        seriesDataHelper: SeriesDataHelper
    ): LiveData<Plan> {
        // Only the first call's planId and helpers are used; a later call with a different planId
        // still gets the first plan's LiveData.
        if (planLiveData == null) {
            planLiveData = PlanLiveData(getApplication<Application>(), planId, plansDataHelper, seriesDataHelper)
        }
        return planLiveData as LiveData<Plan>
    }
}
