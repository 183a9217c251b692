/*
 * Exposes the linked accounts as LiveData. The accounts are reloaded on the base class executor,
 * and the linked-accounts content URI is watched for changes. registerObserver and cancelRefresh
 * register and unregister the same inherited observer, so they must stay paired.
 */
package com.elrinix.pco.content.organization.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.List;

public class LinkedAccountsLiveData extends BaseContentLiveData<List<LinkedAccount>> {

    private LinkedAccountsDataHelper linkedAccountsDataHelper;
    private OrganizationDataHelper organizationDataHelper;

    public LinkedAccountsLiveData(Context context, LinkedAccountsDataHelper linkedAccountsDataHelper, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void refreshData() {
        // The query runs on the inherited executor, so the result is delivered through
        // postValueAsync rather than set on the calling thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The organization helper is only handed through to getLinkedAccounts; this class
                // never calls it directly.
                List<LinkedAccount> linkedAccounts = linkedAccountsDataHelper.getLinkedAccounts(context, organizationDataHelper);
                postValueAsync(linkedAccounts);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // Passing true also delivers notifications for URIs beneath CONTENT_URI, so a change at
        // any descendant URI reaches the observer.
        context.getContentResolver().registerContentObserver(PCOContentProvider.LinkedAccounts.CONTENT_URI, true, observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
