/*
 * Holds screen data for the service-types view: one ServiceType LiveData, created on first request
 * and kept by the view model across configuration changes, plus the title text chosen for the
 * screen.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.organization.livedata.ServiceTypeLiveData;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class ServiceTypesViewModel extends BaseViewModel {

    private LiveData<ServiceType> serviceTypeLiveData;

    public ServiceTypesViewModel(Application application) {
        super(application);
    }

    public LiveData<ServiceType> loadServiceType(int serviceTypeId, ServiceTypesDataHelper serviceTypesDataHelper) {
        // Only the first call builds the LiveData, and later calls return it even if a different
        // serviceTypeId is passed.
        if (serviceTypeLiveData == null) {
            serviceTypeLiveData = new ServiceTypeLiveData(getApplication(), serviceTypeId, serviceTypesDataHelper);
        }
        return serviceTypeLiveData;
    }

    public String getDisplayName(ServiceType serviceType, int serviceTypeCount, OrganizationDataHelper organizationDataHelper) {
        String displayName;
        if (serviceType != null) {
            displayName = serviceType.getName();
        } else {
            // With no service type, the organization name is kept only when serviceTypeCount is 0;
            // any other count, for example 3, gives "No Folder Name" instead.
            displayName = organizationDataHelper.getOrganizationName(getApplication());
            if (serviceTypeCount != 0) {
                displayName = "No Folder Name";
            }
        }
        return displayName;
    }

}
