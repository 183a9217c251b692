/*
 * Saves one SavedLogin in the background by passing it to the given SavedLoginsDataHelper and
 * returning that helper's Boolean result as the loader's data.
 */
package com.elrinix.pco.content.login.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.models.SavedLogin;

public class SaveSavedLoginLoader extends AsyncTaskLoaderBase<Boolean> {

    /**
     * Stored as passed; the save writes whatever this object holds when loadInBackground runs.
     */
    private SavedLogin savedLogin;
    private SavedLoginsDataHelper dataHelper;

    public SaveSavedLoginLoader(Context context, SavedLogin savedLogin, SavedLoginsDataHelper dataHelper) {
        super(context);
        this.savedLogin = savedLogin;
        this.dataHelper = dataHelper;
    }

    @Override
    public Boolean loadInBackground() {
        return dataHelper.saveLogin(savedLogin, getContext());
    }

    /**
     * Left empty, so this loader watches no content and does not re-run after the save.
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
