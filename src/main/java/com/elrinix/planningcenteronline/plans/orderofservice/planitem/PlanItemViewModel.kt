/*
 * View model that creates one PlanLiveData on the first loadPlan call and returns it, typed as
 * LiveData<Plan>, on every call.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.content.plans.SeriesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanLiveData
import com.elrinix.pco.models.plans.Plan
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanItemViewModel(application: Application) : BaseViewModel(application) {

    private var planLiveData: PlanLiveData? = null

    fun loadPlan(
        planId: Int,
        plansDataHelper: PlansDataHelper,
        seriesDataHelper: SeriesDataHelper
    ): LiveData<Plan> {
        // Later calls reuse the first instance even if planId or the helpers differ.
        if (planLiveData == null) {
            planLiveData = PlanLiveData(getApplication(), planId, plansDataHelper, seriesDataHelper)
        }
        // The non-null cast holds because the branch above has assigned the field.
        return planLiveData as PlanLiveData
    }
}
