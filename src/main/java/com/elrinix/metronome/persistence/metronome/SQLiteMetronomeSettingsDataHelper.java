/*
 * Stores metronome settings in SQLite, one row per organization, person, song and arrangement
 * combination. save and delete hold an instance lock, open the writable database, run inside a
 * transaction, notify CONTENT_URI after marking success, and close again. An exception is logged
 * and swallowed, so the transaction ends without the success mark, rolls back and sends no
 * notification. get opens the readable database and does not take the lock. All methods share the
 * inherited database field, which each open replaces.
 */
package com.elrinix.metronome.persistence.metronome;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elrinix.metronome.persistence.BaseSQLiteDataHelper;

public class SQLiteMetronomeSettingsDataHelper extends BaseSQLiteDataHelper implements MetronomeSettingsDataHelper {

    private static final String TAG = SQLiteMetronomeSettingsDataHelper.class.getSimpleName();

    private final Object lock = new Object();

    /**
     * Reads from the row the cursor is already on, so the caller must have positioned it, as get
     * does with moveToFirst.
     */
    private MetronomeSettings readSettings(Cursor cursor) {

        MetronomeSettings metronomeSettings = new MetronomeSettings();

        metronomeSettings.setBpm(cursor.getFloat(cursor.getColumnIndexOrThrow("bpm")));
        metronomeSettings.setMeter(cursor.getString(cursor.getColumnIndexOrThrow("meter")));

        return metronomeSettings;
    }

    /**
     * Deletes every row that matches all four ids; when none match, nothing is removed and no
     * error is raised.
     */
    private void deleteRow(int organizationId, int personId, int songId, int arrangementId) {
        String whereClause = "organization_id=?" +
                " AND " + "person_id=?" +
                " AND " + "song_id=?" +
                " AND " + "arrangement_id=?";

        // The ids are bound as strings, and the INTEGER affinity of the columns converts them for
        // comparison.
        String[] whereArgs = new String[]{
                Integer.toString(organizationId),
                Integer.toString(personId),
                Integer.toString(songId),
                Integer.toString(arrangementId)};

        database.delete("metronome_settings", whereClause, whereArgs);
    }

    private void upsertRow(int organizationId, int personId, int songId, int arrangementId, MetronomeSettings settings) {
        String whereClause = "organization_id=?" +
                " AND " + "person_id=?" +
                " AND " + "song_id=?" +
                " AND " + "arrangement_id=?";
        String[] whereArgs = new String[]{
                Integer.toString(organizationId),
                Integer.toString(personId),
                Integer.toString(songId),
                Integer.toString(arrangementId)};
        // This query only decides between insert and update; its rows are never read.
        Cursor cursor = database.query("metronome_settings", MetronomeSettingsTable.COLUMNS, whereClause, whereArgs, null, null, null);
        // With no match a full row is inserted; otherwise only bpm and meter change, on every row
        // that matches.
        if (cursor.getCount() == 0) {
            // insert
            ContentValues values = new ContentValues();
            values.put("organization_id", organizationId);
            values.put("person_id", personId);
            values.put("song_id", songId);
            values.put("arrangement_id", arrangementId);
            values.put("bpm", settings.getBpm());
            values.put("meter", settings.getMeter());
            database.insert("metronome_settings", null, values);

        } else {
            // update
            ContentValues values = new ContentValues();
            values.put("bpm", settings.getBpm());
            values.put("meter", settings.getMeter());
            database.update("metronome_settings", values, whereClause, whereArgs);
        }
        cursor.close();
    }

    @Override
    public void delete(int organizationId, int personId, int songId, int arrangementId, Context context) {
        // Serializes the writers in this instance so one upsert or delete finishes its transaction
        // before the next one starts.
        synchronized (lock) {
            openDatabase(context, true);
            beginTransaction();
            try {
                deleteRow(organizationId, personId, songId, arrangementId);
                setTransactionSuccessful();
                // Reached only when deleteRow did not throw, so observers are not told about a
                // delete that failed.
                context.getContentResolver().notifyChange(CONTENT_URI, null);
            } catch (Exception e) {
                // Only logged: the transaction then ends without the success mark and the delete
                // rolls back.
                Log.e(TAG, "Error encountered while deleting metronome settings: " + e);
            } finally {
                endTransaction();
            }
            // This close balances the open above and returns the helper's open count to where it
            // was before the call.
            closeDatabase(context);
        }
    }

    @Override
    public MetronomeSettings get(int organizationId, int personId, int songId, int arrangementId, Context context) {
        MetronomeSettings settingsToReturn = null;
        // false fetches the readable database; reads do not take the writer lock.
        openDatabase(context, false);
        String whereClause = "organization_id=?" +
                " AND " + "person_id=?" +
                " AND " + "song_id=?" +
                " AND " + "arrangement_id=?";
        String[] whereArgs = new String[]{
                Integer.toString(organizationId),
                Integer.toString(personId),
                Integer.toString(songId),
                Integer.toString(arrangementId)};
        Cursor cursor = database.query("metronome_settings", MetronomeSettingsTable.COLUMNS, whereClause, whereArgs, null, null, null);
        // Only the first match is used; save inserts only when no match exists, which normally
        // leaves one row per key.
        if (cursor.moveToFirst()) {
            settingsToReturn = readSettings(cursor);
        }
        cursor.close();
        closeDatabase(context);
        // Returns null when no settings are saved for this key, which makes callers keep the
        // arrangement's own values.
        return settingsToReturn;
    }

    @Override
    public void save(int organizationId, int personId, int songId, int arrangementId, MetronomeSettings settings, Context context) {
        // don't want multiple writers at the same time
        if (settings != null) {
            // Null settings skip the whole write: nothing is opened and no notification is sent.
            synchronized (lock) {
                openDatabase(context, true);
                beginTransaction();
                try {
                    upsertRow(organizationId, personId, songId, arrangementId, settings);
                    setTransactionSuccessful();
                    // Observers on CONTENT_URI, such as the current-arrangement live data, reload
                    // after this call.
                    context.getContentResolver().notifyChange(CONTENT_URI, null);
                } catch (Exception e) {
                    Log.e(TAG, "Error encountered while saving metronome settings: " + e);
                } finally {
                    endTransaction();
                }
                closeDatabase(context);
            }
        }
    }

}
