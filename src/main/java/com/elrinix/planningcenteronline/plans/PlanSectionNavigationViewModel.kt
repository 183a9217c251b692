/*
 * Keeps the observable data for a plan navigation screen: a PlanLive holder that starts as null
 * and is handed to the plans repository on each refreshPlanLive call, plus two LiveData objects
 * for the plan and its today flag that are built lazily. Each lazy getter builds its LiveData on
 * the first call and returns that same instance on every later call, so the ids and helpers passed
 * after the first call are ignored.
 */
package com.elrinix.planningcenteronline.plans

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elrinix.pco.content.plans.PlanTimesDataHelper
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.content.plans.SeriesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanLiveData
import com.elrinix.pco.content.plans.livedata.PlanLiveTodayLiveData
import com.elrinix.pco.models.plans.Plan
import com.elrinix.pco.models.plans.PlanLive
import com.elrinix.pco.repositories.PlansRepository
import com.elrinix.pco.repositories.RepositoryFactory
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanSectionNavigationViewModel(application: Application) : BaseViewModel(application) {

    private val plansRepository: PlansRepository
    /**
     * The same holder is passed to every refresh and returned by getPlanLive, so observers keep
     * one subscription across refreshes.
     */
    private val planLive = MutableLiveData<PlanLive?>(null)
    /**
     * Null until the first getPlanLiveData call, then reused for the life of this view model.
     */
    private var planLiveData: LiveData<Plan>? = null
    private var planTodayLiveData: LiveData<Boolean>? = null

    init {
        plansRepository = RepositoryFactory.getInstance().getPlansRepository()
    }


    fun refreshPlanLive(serviceTypeId: Int, planId: Int) {
        plansRepository.loadPlanLive(serviceTypeId, planId, planLive, getApplication())
    }

    fun getPlanLiveData(
        planId: Int, plansDataHelper: PlansDataHelper, seriesDataHelper: SeriesDataHelper
    ): LiveData<Plan> {
        // Only the first call's planId is used: calling with plan 10 and then plan 12 returns the
        // plan 10 LiveData both times.
        if (planLiveData == null) {
            planLiveData = PlanLiveData(
                getApplication(),
                planId,
                plansDataHelper,
                seriesDataHelper
            )
        }
        return planLiveData!!
    }


    /**
     * Exposes the mutable holder typed as read-only LiveData, so callers cannot post values into
     * it.
     */
    fun getPlanLive(): LiveData<PlanLive?> {
        return planLive
    }

    fun getPlanTodayLiveData(
        planId: Int,
        planTimesDataHelper: PlanTimesDataHelper
    ): LiveData<Boolean> {
        // Created once, like planLiveData, so later arguments have no effect.
        if (planTodayLiveData == null) {
            planTodayLiveData = PlanLiveTodayLiveData(
                getApplication(),
                planId,
                planTimesDataHelper
            )
        }
        return planTodayLiveData!!
    }

}
