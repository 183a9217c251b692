/*
 * Loads the locally stored keys of one arrangement in the background. It registers its observer on
 * the keys content URI and its descendants, so changes to keys reach it. The list comes straight
 * from the keys data helper, with whatever the helper returns for an arrangement it does not know.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Key;

import java.util.List;

public class ArrangementKeysLoader extends AsyncTaskLoaderBase<List<Key>> {

    private KeysDataHelper keysDataHelper;
    private int arrangementId;

    public ArrangementKeysLoader(Context context, int arrangementId, KeysDataHelper keysDataHelper) {
        super(context);
        this.arrangementId = arrangementId;
        this.keysDataHelper = keysDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Keys.CONTENT_URI, true, observer);
    }

    @Override
    public List<Key> loadInBackground() {
        // The helper's list is returned as-is, with no filtering or sorting here.
        return keysDataHelper.getKeys(arrangementId, getContext(), true);
    }

    @Override
    protected void onReleaseResources(List<Key> keys) {
    }
}
