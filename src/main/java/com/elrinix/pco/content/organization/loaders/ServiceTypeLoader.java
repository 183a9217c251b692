/*
 * Loads one service type, chosen by the id fixed at construction, on a background thread. The base
 * class observer is registered on the service types URI and its descendants, the same source
 * ServiceTypeLiveData uses.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;

public class ServiceTypeLoader extends AsyncTaskLoaderBase<ServiceType> {

    private int serviceTypeId;
    private ServiceTypesDataHelper serviceTypesDataHelper;

    public ServiceTypeLoader(Context context, int serviceTypeId, ServiceTypesDataHelper serviceTypesDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Changes to any service type under ServiceTypes.CONTENT_URI notify this loader, not just
        // serviceTypeId.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ServiceTypes.CONTENT_URI,
                true, observer);
    }

    @Override
    public ServiceType loadInBackground() {
        // The helper's result is returned unchanged, including null.
        return serviceTypesDataHelper.getServiceType(serviceTypeId, getContext());
    }

    @Override
    protected void onReleaseResources(ServiceType serviceType) {
    }
}
