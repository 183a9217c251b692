/*
 * Loads in the background the list that getServiceTypesByParentId returns for the parentId and
 * serviceTypeId given at construction. The base class observer is registered on the service types
 * URI and its descendants.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.List;

public class ServiceTypesByParentIdLoader extends AsyncTaskLoaderBase<List<ServiceType>> {

    private int parentId;
    private ServiceTypesDataHelper serviceTypesDataHelper;
    private int serviceTypeId;

    /**
     * The constructor order is parentId, then serviceTypeId, then the helper.
     */
    public ServiceTypesByParentIdLoader(Context context, int parentId, int serviceTypeId, ServiceTypesDataHelper serviceTypesDataHelper) {
        super(context);
        this.parentId = parentId;
        this.serviceTypeId = serviceTypeId;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Any change under ServiceTypes.CONTENT_URI notifies this loader, whatever the parent.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.ServiceTypes.CONTENT_URI,
                true, observer);
    }

    @Override
    public List<ServiceType> loadInBackground() {
        return serviceTypesDataHelper.getServiceTypesByParentId(parentId, serviceTypeId, getContext());
    }

    /**
     * Left empty: the list is dropped without cleanup.
     */
    @Override
    protected void onReleaseResources(List<ServiceType> serviceTypes) {
    }
}
