/*
 * View model holding a cached PlanLiveData and a menu-open flag. loadPlan creates the PlanLiveData
 * once and returns it from then on, while the menu flag is a plain field that callers set and read
 * with no observers notified.
 */
package com.elrinix.planningcenteronline.plans.orderofservice

import android.app.Application

import androidx.lifecycle.LiveData

import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.content.plans.SeriesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanLiveData
import com.elrinix.pco.models.plans.Plan
import com.elrinix.planningcenteronline.application.BaseViewModel

class OrderOfServiceAddItemViewModel(application: Application) : BaseViewModel(application) {

    private var planLiveData: LiveData<Plan>? = null
    private var menuOpen = false

    fun loadPlan(
        planId: Int,
        plansDataHelper: PlansDataHelper,
        seriesDataHelper: SeriesDataHelper
    ): LiveData<Plan> {
        // Created on the first call only; planId and helpers passed later are ignored.
        if (planLiveData == null) {
            planLiveData = PlanLiveData(getApplication(), planId, plansDataHelper, seriesDataHelper)
        }
        return planLiveData as LiveData<Plan>
    }

    fun isMenuOpen(): Boolean {
        return menuOpen
    }

    fun setMenuOpen(menuOpen: Boolean) {
        this.menuOpen = menuOpen
    }
}
