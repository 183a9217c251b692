/*
 * Deletes one saved login in the background by handing its person and organization ids to the
 * given SavedLoginsDataHelper and returning that helper's Boolean result as the loader's data.
 */
package com.elrinix.pco.content.login.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;

public class DeleteSavedLoginLoader extends AsyncTaskLoaderBase<Boolean> {

    private int personId;
    private int organizationId;
    private SavedLoginsDataHelper dataHelper;

    public DeleteSavedLoginLoader(Context context, int personId, int organizationId, SavedLoginsDataHelper dataHelper) {
        super(context);
        this.personId = personId;
        this.organizationId = organizationId;
        this.dataHelper = dataHelper;
    }

    @Override
    public Boolean loadInBackground() {
        // The helper also receives the loader's context, so the data helper must be usable with it
        // off the UI thread.
        return dataHelper.deleteLogin(personId, organizationId, getContext());
    }

    /**
     * Left empty, so this loader watches no content and does not re-run when stored logins change.
     */
    @Override
    protected void registerContentObserver(ContentObserver mObserver) {
    }

    /**
     * A Boolean result holds nothing that needs releasing.
     */
    @Override
    protected void onReleaseResources(Boolean cursor) {
        // no cursor to release
    }
}
