package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Key storage per organization. Methods that take an ArrayList of ContentProviderOperation let key
 * writes share a caller's batch instead of applying on their own.
 */
public interface KeysDataHelper
{

    Key parseKey(Cursor cursor, boolean isBasicItem);

    Key getKey(int id, Context ctxt, boolean isBasicItem);

    void saveKeysBatch(List<Key> keys, int organizationId, boolean isBasicItem, ArrayList<ContentProviderOperation> opList, Context ctxt);

    Loader<List<Key>> loadKeys(int organizationId, Context ctxt);

    Loader<Cursor> loadKeysCursor(int organizationId, Context ctxt);

    void saveKey(Key key, boolean isBasicItem, Context ctxt);

    List<Key> getKeys(int organizationId, Context ctxt, boolean isSummary);

    void queueKeyOperation(Key key, ArrayList<ContentProviderOperation> opList, Context ctxt);

    /**
     * Returns the count of keys
     *
     * @return count of keys
     */
    int countKeys(int organizationId, Context ctxt);
}
