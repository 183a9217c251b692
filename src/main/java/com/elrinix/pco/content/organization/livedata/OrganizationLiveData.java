/*
 * Holds one organization, chosen by the id fixed at construction, as LiveData. refreshData queries
 * it on the inherited executor and posts it with postValueAsync, because the query runs off the
 * calling thread. The organizations URI tree is observed between registerObserver and
 * cancelRefresh.
 */
package com.elrinix.pco.content.organization.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.organization.Organization;

public class OrganizationLiveData extends BaseContentLiveData<Organization> {

    private int organizationId;
    private OrganizationDataHelper organizationDataHelper;

    public OrganizationLiveData(Context context, int organizationId, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Whatever getOrganization returns, including null, is posted unchanged.
                Organization organization = organizationDataHelper.getOrganization(organizationId, context);
                postValueAsync(organization);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // The whole Organizations URI tree is watched, so a change to any organization, not only
        // organizationId, reaches the observer.
        context.getContentResolver().registerContentObserver(PCOContentProvider.Organizations.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
