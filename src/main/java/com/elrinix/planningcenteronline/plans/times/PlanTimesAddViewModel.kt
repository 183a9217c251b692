/*
 * Holds a single PlanLiveData for one plan. The first loadPlan call creates it, and every later
 * call returns that same instance, so the screen keeps observing one LiveData across repeated
 * calls.
 */
package com.elrinix.planningcenteronline.plans.times

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.content.plans.SeriesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanLiveData
import com.elrinix.pco.models.plans.Plan
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanTimesAddViewModel(application: Application) : BaseViewModel(application) {
    private var planLiveData: LiveData<Plan>? = null

    fun loadPlan(planId: Int, plansDataHelper: PlansDataHelper, seriesDataHelper: SeriesDataHelper): LiveData<Plan> {
        // Later calls ignore all their arguments, including a different planId, and return the
        // instance built by the first call.
        if (planLiveData == null) {
            planLiveData = PlanLiveData(getApplication(), planId, plansDataHelper, seriesDataHelper)
        }
        return planLiveData!!
    }
}
