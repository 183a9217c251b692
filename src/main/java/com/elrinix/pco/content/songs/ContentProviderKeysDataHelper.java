/*
 * Reads and writes song keys through the app's content provider, converting between Key objects
 * and rows at Keys.DIR_URI. Writes are built as ContentProviderOperation batches: a caller may
 * pass its own batch, and the operations are only appended to it, or pass null, and the method
 * builds and applies a batch itself. Keys are removed from an arrangement softly, by setting
 * deleted_ind to 'Y', and the queries here return only rows not marked 'Y'. Alternate keys are
 * stored as one JSON text column through the shared Gson instance, and attachments are handed to
 * AttachmentsDataHelper inside the same batch.
 */
package com.elrinix.pco.content.songs;

import com.google.gson.Gson;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.reflect.TypeToken;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.PCOContentProvider.Keys;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.songs.loaders.ArrangementKeysLoader;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContentProviderKeysDataHelper extends BaseContentProviderDataHelper implements
        KeysDataHelper {

    private static final String TAG = ContentProviderKeysDataHelper.class.getName();

    /**
     * Captures the generic type ArrayList<AlternateKey>, which erasure would otherwise lose, so
     * Gson builds AlternateKey elements when parseKey decodes the alternate_keys column.
     */
    private Type alternateKeysType = new TypeToken<ArrayList<AlternateKey>>() {}.getType();

    private Gson jsonConverter;

    /**
     * Used only when a save is asked to include attachments; its operations join the same batch as
     * the key rows.
     */
    private AttachmentsDataHelper attachmentsDataHelper;

    public ContentProviderKeysDataHelper(AttachmentsDataHelper attachmentsDataHelper) {
        jsonConverter = new Gson();
        this.attachmentsDataHelper = attachmentsDataHelper;
    }

    /**
     * Maps every Key column for full saves, and includeId lets the row id be left out. deleted_ind
     * is always reset to 'N', which lets a saved key reappear after saveKeysBatch hides the
     * arrangement's old keys.
     */
    private ContentValues toContentValues(Key key, boolean includeId) {
        ContentValues values = new ContentValues();
        if (includeId) {
            values.put("id", key.getId());
        }
        values.put("starting", key.getStarting());
        values.put("ending", key.getEnding());
        values.put("name", key.getName());
        values.put("arrangementId", key.getArrangementId());
        values.put("created_at", key.getCreatedAt());
        values.put("updated_at", key.getUpdatedAt());
        values.put("transposed_chord_chart", key.getTransposedChordChart());
        values.put("alternate_keys", jsonConverter.toJson(key.getAlternateKeys()));
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Only id and the three name columns, so an update built from this leaves an existing row's
     * arrangement link, timestamps, chord chart and deleted_ind as they are.
     */
    private ContentValues toBasicContentValues(Key key) {
        ContentValues values = new ContentValues();
        values.put("id", key.getId());
        values.put("starting", key.getStarting());
        values.put("ending", key.getEnding());
        values.put("name", key.getName());
        return values;
    }

    /**
     * Removes the row outright rather than hiding it, and returns the count reported by the
     * resolver, which is 0 when no key has that id.
     */
    @Override
    public int deleteKey(int keyId, Context context) {
        String[] selectionArgs = {Integer.toString(keyId)};
        return context.getContentResolver().delete(Keys.DIR_URI,
                "id=?", selectionArgs);
    }

    /**
     * The basic flag must match the projection the cursor was queried with, because
     * getColumnIndexOrThrow throws when a requested column is absent. getKey and getKeys pass the
     * same flag they used to pick the projection.
     */
    @Override
    public Key parseKey(Cursor cursor, boolean basic) {
        Key key = new Key();
        key.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        key.setStarting(cursor.getString(cursor.getColumnIndexOrThrow("starting")));
        key.setEnding(cursor.getString(cursor.getColumnIndexOrThrow("ending")));
        key.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        if (!basic) {
            key.setArrangementId(cursor.getInt(cursor.getColumnIndexOrThrow("arrangementId")));
            key.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            key.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
            key.setTransposedChordChart(cursor.getString(cursor.getColumnIndexOrThrow("transposed_chord_chart")));
            key.setAlternateKeys((ArrayList<AlternateKey>) jsonConverter.fromJson(
                    cursor.getString(cursor.getColumnIndexOrThrow("alternate_keys")),
                    alternateKeysType)
            );
        }
        return key;
    }

    /**
     * IFNULL also counts a row whose deleted_ind is null as visible, unlike the deleted_ind='N'
     * filter in getKeys. Returns null when no visible row matches, and the cursor is closed on
     * both paths.
     */
    @Override
    public Key getKey(int id, Context context, boolean basic) {
        String[] projection = basic ? Keys.BASIC_PROJECTION : Keys.FULL_PROJECTION;
        String[] selectionArgs = new String[]{Integer.toString(id)};
        Cursor cursor = context.getContentResolver().query(Keys.DIR_URI, projection,
                "id=? AND IFNULL(deleted_ind,'N')='N'", selectionArgs, null);
        Key retrievedKey = moveCursorToFirst(cursor)
                ? parseKey(cursor, basic)
                : null;
        closeCursor(cursor);
        return retrievedKey;
    }

    /**
     * Replaces the key set of an arrangement. A null list does nothing, and an empty list hides
     * every visible key of the arrangement.
     */
    @Override
    public void saveKeysBatch(List<Key> keys, int arrangementId, boolean withAttachments,
                              ArrayList<ContentProviderOperation> batch, Context context) {
        if (keys != null) {
            boolean ownTransaction = false;
            if (batch == null) {
                ownTransaction = true;
                batch = new ArrayList<ContentProviderOperation>();
            }
            String[] selectionArgs = new String[]{Integer.toString(arrangementId)};
            // hide the keys previously associated with the arrangement
            ContentValues updateValues = new ContentValues();
            updateValues.put("deleted_ind", "Y");
            // The hide step must be queued before the per-key updates, because each listed key is
            // written back with deleted_ind 'N', so only keys missing from the new list stay
            // hidden. For example, old keys 5 and 6 with a new list [6, 7] leave 5 hidden and 6
            // and 7 visible.
            addUpdateOperation(batch, Keys.DIR_URI,
                    "arrangementId=? AND deleted_ind='N'",
                    selectionArgs, updateValues);

            for(Key keyToSave : keys) {
                ContentValues keyValues = toContentValues(keyToSave, true);
                // Sets the same insert-if-needed flag as saveKey and queueKeyOperation. The row is
                // selected by key id alone, not by arrangement.
                keyValues.put("keys.insert_if_needed_key", true);
                selectionArgs = new String[]{Integer.toString(keyToSave.getId())};
                addUpdateOperation(batch, Keys.DIR_URI,
                        "id=?", selectionArgs, keyValues);
                // Attachment replacement rides in the same batch, so it is applied together with
                // the key rows.
                if (withAttachments) {
                    attachmentsDataHelper.replaceAttachments(keyToSave.getAttachments(),
                            keyToSave.getId(), "Key", batch, context);
                }
            }
            // Only a batch created here is applied here. Failures are logged and swallowed, so
            // callers get no signal that the save did not happen.
            if (ownTransaction) {
                try {
                    context.getContentResolver().applyBatch(
                            PCOContentProvider.AUTHORITY, batch);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving keys", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving keys", e);
                }
            }
        }
    }

    @Override
    public Loader<List<Key>> loadKeys(int arrangementId, Context context) {
        return new ArrangementKeysLoader(context, arrangementId, this);
    }

    /**
     * Uses the same filter and order as getKeys but hands back a loader over the raw
     * full-projection cursor; 'starting ASC' sorts by the starting key as text.
     */
    @Override
    public Loader<Cursor> loadKeysCursor(int arrangementId, Context context) {
        String[] selectionArgs = new String[]{Integer.toString(arrangementId)};
        return new CursorLoader(context, Keys.DIR_URI,
                Keys.FULL_PROJECTION,
                "arrangementId=? AND deleted_ind='N'",
                selectionArgs,
                "starting ASC");
    }

    /**
     * Saves one key with full values in its own batch. Unlike saveKeysBatch, it hides nothing, so
     * the arrangement's other keys are untouched. A null key is ignored.
     */
    @Override
    public void saveKey(Key key, boolean withAttachments, Context context) {
        if (key != null) {
            ContentValues values = toContentValues(key, true);
            values.put("keys.insert_if_needed_key", true);
            String[] selectionArgs = new String[]{Integer.toString(key.getId())};
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            addUpdateOperation(batch, Keys.DIR_URI, "id=?",
                    selectionArgs, values);
            if (withAttachments) {
                attachmentsDataHelper.replaceAttachments(key.getAttachments(),
                        key.getId(), "Key", batch, context);
            }
            try {
                context.getContentResolver().applyBatch(
                        PCOContentProvider.AUTHORITY, batch);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving key", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving key", e);
            }
        }
    }

    /**
     * Returns null rather than an empty list when the arrangement has no visible keys, so callers
     * must check for null.
     */
    @Override
    public List<Key> getKeys(int arrangementId, Context context, boolean basic) {
        List<Key> keys = null;
        String[] projection = basic ? Keys.BASIC_PROJECTION : Keys.FULL_PROJECTION;
        String[] selectionArgs = new String[]{Integer.toString(arrangementId)};
        Cursor cursor = context.getContentResolver().query(Keys.DIR_URI, projection,
                "arrangementId=? AND deleted_ind='N'",
                selectionArgs, "starting ASC");
        if (moveCursorToFirst(cursor)) {
            keys = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                keys.add(parseKey(cursor, basic));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return keys;
    }

    /**
     * Queues an update built from the basic values only, for callers that have just the key's id
     * and names. With a null batch it applies the update at once; with a caller's batch it only
     * appends.
     */
    @Override
    public void queueKeyOperation(Key key, ArrayList<ContentProviderOperation> batch, Context context) {
        if (key != null) {
            ContentValues values = toBasicContentValues(key);
            values.put("keys.insert_if_needed_key", true);
            String[] selectionArgs = new String[]{Integer.toString(key.getId())};
            boolean ownTransaction = false;
            if (batch == null) {
                ownTransaction = true;
                batch = new ArrayList<ContentProviderOperation>();
            }
            addUpdateOperation(batch, Keys.DIR_URI, "id=?",
                    selectionArgs, values);
            if (ownTransaction) {
                try {
                    context.getContentResolver().applyBatch(
                            PCOContentProvider.AUTHORITY, batch);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan item key", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan item key", e);
                }
            }
        }
    }
}
