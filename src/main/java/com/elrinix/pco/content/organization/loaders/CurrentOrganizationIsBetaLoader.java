/*
 * Answers in the background whether the current organization is beta, and registers the base class
 * observer on the organizations URI and its descendants.
 */
package com.elrinix.pco.content.organization.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;

public class CurrentOrganizationIsBetaLoader extends AsyncTaskLoaderBase<Boolean> {

    private OrganizationDataHelper organizationDataHelper;

    public CurrentOrganizationIsBetaLoader(Context context, OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Organizations.CONTENT_URI,
                true, observer);
    }

    @Override
    public Boolean loadInBackground() {
        // No organization id is stored or passed; isOrganizationBeta receives only the Context.
        return organizationDataHelper.isOrganizationBeta(getContext());
    }

    /**
     * Left empty: a Boolean result needs no cleanup.
     */
    @Override
    protected void onReleaseResources(Boolean isBeta) {
    }
}
