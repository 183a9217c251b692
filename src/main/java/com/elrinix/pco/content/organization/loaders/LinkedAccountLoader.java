/*
 * Loads the single linked account for the organization id given at construction on a background
 * thread. The base class observer is registered on the linked accounts URI and its descendants.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.models.organization.LinkedAccount;

public class LinkedAccountLoader extends AsyncTaskLoaderBase<LinkedAccount> {

    private LinkedAccountsDataHelper linkedAccountsDataHelper;
    private int organizationId;

    /**
     * The helper comes before organizationId here, unlike the id-then-helper order in
     * ServiceTypeLoader and PlanTemplatesLoader.
     */
    public LinkedAccountLoader(Context context, LinkedAccountsDataHelper linkedAccountsDataHelper, int organizationId) {
        super(context);
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
        this.organizationId = organizationId;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.LinkedAccounts.CONTENT_URI,
                true, observer);
    }

    @Override
    public LinkedAccount loadInBackground() {
        // The helper's result is returned unchanged, including null.
        return linkedAccountsDataHelper.getLinkedAccount(organizationId, getContext());
    }

    @Override
    protected void onReleaseResources(LinkedAccount linkedAccount) {
    }
}
