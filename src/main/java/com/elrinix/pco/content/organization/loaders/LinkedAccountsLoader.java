/*
 * Loads every linked account in the background through AsyncTaskLoaderBase and registers the base
 * class observer on the linked accounts URI and its descendants, the same data
 * LinkedAccountsLiveData serves.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.List;

public class LinkedAccountsLoader extends AsyncTaskLoaderBase<List<LinkedAccount>> {

    private LinkedAccountsDataHelper linkedAccountsDataHelper;
    private OrganizationDataHelper organizationDataHelper;

    public LinkedAccountsLoader(Context context, LinkedAccountsDataHelper linkedAccountsDataHelper, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.LinkedAccounts.CONTENT_URI,
                true, observer);
    }

    @Override
    public List<LinkedAccount> loadInBackground() {
        // This is the same call LinkedAccountsLiveData makes, with Context first and the
        // organization helper only passed through.
        return linkedAccountsDataHelper.getLinkedAccounts(getContext(), organizationDataHelper);
    }

    /**
     * Left empty: the list is dropped without cleanup.
     */
    @Override
    protected void onReleaseResources(List<LinkedAccount> linkedAccounts) {
    }
}
