/*
 * Publishes one service type, chosen by the id fixed at construction, as LiveData. It is loaded on
 * the inherited executor and posted with postValueAsync, and the service types URI tree is
 * observed between registerObserver and cancelRefresh.
 */
package com.elrinix.pco.content.organization.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;

public class ServiceTypeLiveData extends BaseContentLiveData<ServiceType> {

    private int serviceTypeId;
    private ServiceTypesDataHelper serviceTypesDataHelper;

    public ServiceTypeLiveData(Context context, int serviceTypeId, ServiceTypesDataHelper serviceTypesDataHelper) {
        super(context);
        this.serviceTypeId = serviceTypeId;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The helper's result, including null, is posted directly with no local copy kept.
                postValueAsync(serviceTypesDataHelper.getServiceType(serviceTypeId, context));
            }
        });
    }

    @Override
    protected void registerObserver() {
        // Any change under ServiceTypes.CONTENT_URI notifies the observer, even for other service
        // types.
        context.getContentResolver().registerContentObserver(PCOContentProvider.ServiceTypes.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
