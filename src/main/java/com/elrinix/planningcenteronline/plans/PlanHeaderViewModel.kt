/*
 * Caches one LiveData for each kind of plan-header data for the life of the view model: the
 * organization, the person's schedule plans and the plan. Each load method builds its LiveData on
 * the first call and returns that same instance afterwards, so observers that outlive a
 * configuration change keep one source. Arguments passed on later calls are ignored.
 */
package com.elrinix.planningcenteronline.plans

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.livedata.OrganizationLiveData
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.content.plans.SeriesDataHelper
import com.elrinix.pco.content.plans.livedata.PersonScheduleForPlanLiveData
import com.elrinix.pco.content.plans.livedata.PlanLiveData
import com.elrinix.pco.models.organization.Organization
import com.elrinix.pco.models.plans.Plan
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanHeaderViewModel(application: Application) : BaseViewModel(application) {
    private var plansLiveData: LiveData<List<Plan>>? = null
    private var planLiveData: LiveData<Plan>? = null
    private var organizationLiveData: LiveData<Organization>? = null

    fun loadOrganization(organizationId: Int, organizationDataHelper: OrganizationDataHelper) : LiveData<Organization> {
        // A later call with another organizationId still returns the LiveData built for the first
        // id.
        if(organizationLiveData == null) {
            val organizationLiveData: LiveData<Organization> =
                OrganizationLiveData(getApplication(), organizationId, organizationDataHelper)
            this.organizationLiveData = organizationLiveData
        }
        // The cast succeeds because the field was set either above or on an earlier call.
        return organizationLiveData as LiveData<Organization>
    }

    fun loadPersonSchedulePlans(
        personId: Int,
        planId: Int,
        plansDataHelper: PlansDataHelper
    ) : LiveData<List<Plan>> {
        // The first personId and planId are used; later calls with different ids get the cached
        // instance.
        if(plansLiveData == null) {
            plansLiveData = PersonScheduleForPlanLiveData(
                getApplication(),
                personId,
                planId,
                plansDataHelper
            )
        }
        return plansLiveData as LiveData<List<Plan>>
    }

    fun loadPlan(
        planId: Int,
        plansDataHelper: PlansDataHelper,
        seriesDataHelper: SeriesDataHelper
    ) : LiveData<Plan> {
        // As above, the planId from the first call is the only one used.
        if(planLiveData == null) {
            planLiveData = PlanLiveData(getApplication(), planId, plansDataHelper, seriesDataHelper)
        }
        return planLiveData as LiveData<Plan>
    }
}
