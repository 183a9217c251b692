/*
 * Holds one ServiceTypeLiveData for the view model's lifetime and creates it on the first request.
 */
package com.elrinix.planningcenteronline.plans.notes

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.organization.ServiceTypesDataHelper
import com.elrinix.pco.content.organization.livedata.ServiceTypeLiveData
import com.elrinix.pco.models.organization.ServiceType
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanNotesViewModel(application: Application) : BaseViewModel(application) {

    private var serviceTypeLiveData: LiveData<ServiceType>? = null

    fun getServiceTypeLiveData(serviceTypeId: Int, serviceTypesDataHelper: ServiceTypesDataHelper): LiveData<ServiceType> {
        // Only the first call's serviceTypeId and helper are used. Later calls with a different id
        // still get the first service type's data.
        if (serviceTypeLiveData == null) {
            serviceTypeLiveData =
                ServiceTypeLiveData(getApplication<Application>(), serviceTypeId, serviceTypesDataHelper)
        }
        return serviceTypeLiveData as LiveData<ServiceType>
    }

}
