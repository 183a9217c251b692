package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.elrinix.pco.models.songs.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Key storage per arrangement. Methods that take an ArrayList of ContentProviderOperation let key
 * writes share a caller's batch instead of applying on their own.
 */
public interface KeysDataHelper
{

    Key parseKey(Cursor cursor, boolean basic);

    Key getKey(int id, Context ctxt, boolean basic);

    void saveKeysBatch(List<Key> keys, int arrangementId, boolean withAttachments, ArrayList<ContentProviderOperation> opList, Context ctxt);

    Loader<List<Key>> loadKeys(int arrangementId, Context ctxt);

    Loader<Cursor> loadKeysCursor(int arrangementId, Context ctxt);

    void saveKey(Key key, boolean withAttachments, Context ctxt);

    List<Key> getKeys(int arrangementId, Context ctxt, boolean basic);

    void queueKeyOperation(Key key, ArrayList<ContentProviderOperation> opList, Context ctxt);

    /**
     * Deletes the key with this id
     *
     * @return count of deleted keys
     */
    int deleteKey(int keyId, Context ctxt);
}
