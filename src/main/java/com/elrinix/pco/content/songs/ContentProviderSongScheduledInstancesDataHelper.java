/*
 * Caches the scheduled uses of a song in the content provider under two scopes: 'arrangement'
 * rows, tied to one song and one arrangement, and 'song' rows, tied to the song alone. Each save
 * soft-hides the visible rows of its scope and then queues one update per instance, in a single
 * batch. Each update carries deleted_ind 'N' and an order_index equal to the instance's list
 * position. The loaders read back a scope's visible rows ordered by order_index, and
 * parseScheduledInstance maps a row of SongScheduledInstances.PROJECTION to a model object.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.PCOContentProvider.SongScheduledInstances;
import com.elrinix.pco.content.plans.ContentProviderPlansDataHelper;
import com.elrinix.pco.models.songs.SongScheduledInstance;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderSongScheduledInstancesDataHelper extends BaseContentProviderDataHelper implements SongScheduledInstancesDataHelper {

    private static final String TAG = ContentProviderPlansDataHelper.class.getName();

    @Override
    public Loader<Cursor> loadScheduledInstancesCursor(int songId,
                                                       int arrangementId,
                                                       Context context) {
        String[] selectionArgs = new String[] {
                Integer.toString(songId),
                Integer.toString(arrangementId),
                "arrangement"
        };
        // Uses the same filter as the hide step in saveScheduledInstancesForArrangement. Sorting by
        // order_index returns rows in the order of the last saved list.
        return new CursorLoader(context, SongScheduledInstances.DIR_URI,
                SongScheduledInstances.PROJECTION,
                "song_id=? AND arrangement_id=? AND scope=? AND deleted_ind='N'",
                selectionArgs, "order_index ASC");
    }

    /**
     * Reads every cached column. upcoming is stored as 1 or 0 by toContentValues, so only a stored
     * 1 reads as true.
     */
    @Override
    public SongScheduledInstance parseScheduledInstance(Cursor cursor) {
        SongScheduledInstance instance = new SongScheduledInstance();

        instance.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        instance.setSongId(cursor.getInt(cursor.getColumnIndexOrThrow("song_id")));
        instance.setServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        instance.setServiceTypeName(cursor.getString(cursor.getColumnIndexOrThrow("service_type_name")));
        instance.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
        instance.setPlanDates(cursor.getString(cursor.getColumnIndexOrThrow("plan_dates")));
        instance.setArrangementId(cursor.getInt(cursor.getColumnIndexOrThrow("arrangement_id")));
        instance.setArrangementName(cursor.getString(cursor.getColumnIndexOrThrow("arrangement_name")));
        instance.setKeyId(cursor.getInt(cursor.getColumnIndexOrThrow("key_id")));
        instance.setKeyName(cursor.getString(cursor.getColumnIndexOrThrow("key_name")));
        instance.setPlanSortDate(cursor.getString(cursor.getColumnIndexOrThrow("plan_sort_date")));
        instance.setUpcoming(cursor.getInt(cursor.getColumnIndexOrThrow("upcoming")) == 1);

        return instance;
    }

    /**
     * The song-scope counterpart of loadScheduledInstancesCursor. It matches on song id and scope
     * only, so arrangement-scope rows for the same song are not returned.
     */
    @Override
    public Loader<Cursor> loadScheduledInstancesForSong(int songId, Context context) {
        String[] selectionArgs = new String[] {
                Integer.toString(songId),
                "song"
        };
        return new CursorLoader(context, SongScheduledInstances.DIR_URI,
                SongScheduledInstances.PROJECTION,
                "song_id=? AND scope=? AND deleted_ind='N'",
                selectionArgs, "order_index ASC");
    }

    /**
     * A null list skips both the hide and the insert steps and leaves the cache as it was, though
     * the empty batch is still applied. An empty list hides every visible row for this song and
     * arrangement.
     */
    @Override
    public void saveScheduledInstancesForArrangement(List<SongScheduledInstance> instances, int songId, int arrangementId, Context context) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        if (instances != null) {

            // hide all previous instances
            String[] selectionArgs = new String[] {
                    Integer.toString(songId),
                    Integer.toString(arrangementId),
                    "arrangement"
            };
            ContentValues updateValues = new ContentValues();
            updateValues.put("deleted_ind", "Y");
            // Queued ahead of the instance updates, which set deleted_ind back to 'N', so rows
            // missing from the new list stay hidden.
            addUpdateOperation(batch, SongScheduledInstances.DIR_URI,
                    "song_id=? AND arrangement_id=? AND scope=? AND deleted_ind='N'",
                    selectionArgs, updateValues);

            addInstanceOperations(batch, instances, songId, "arrangement");

        }

        // Provider errors are only logged; the caller is not told that the save failed.
        try {
            context.getContentResolver().applyBatch(
                    PCOContentProvider.AUTHORITY, batch);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Error saving song scheduled instances", e);
        }

    }

    /**
     * Works like saveScheduledInstancesForArrangement, but scoped to "song" and matched on song id only.
     */
    @Override
    public void saveScheduledInstances(List<SongScheduledInstance> instances, int songId, Context context) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        if (instances != null) {

            // hide all previous instances
            String[] selectionArgs = new String[] {
                    Integer.toString(songId),
                    "song"
            };
            ContentValues updateValues = new ContentValues();
            updateValues.put("deleted_ind", "Y");
            addUpdateOperation(batch, SongScheduledInstances.DIR_URI,
                    "song_id=? AND scope=? AND deleted_ind='N'",
                    selectionArgs, updateValues);

            addInstanceOperations(batch, instances, songId, "song");

        }

        try {
            context.getContentResolver().applyBatch(
                    PCOContentProvider.AUTHORITY, batch);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Error saving song scheduled instances", e);
        }
    }

    /**
     * Each row is selected by id and scope together, so the same instance id can have one row per
     * scope and saving one scope never overwrites the other. counter numbers the instances by list
     * position: a three-item list gets order_index 0, 1 and 2, which the loaders sort on.
     */
    private void addInstanceOperations(List<ContentProviderOperation> operations, List<SongScheduledInstance> instances,
                                       int songId, String scope) {
        int counter = 0;
        for (SongScheduledInstance instance : instances) {
            String[] selectionArgs = new String[]{
                    instance.getId(),
                    scope
            };
            ContentValues values = toContentValues(songId, instance, scope, true, counter);
            // Sets the insert-if-needed flag on the values, as the key helper does for its rows.
            values.put("song_scheduled_instances.insert_if_needed_key", true);
            addUpdateOperation(operations, SongScheduledInstances.DIR_URI,
                    "id=? AND scope=?",
                    selectionArgs, values);
            counter++;
        }
    }

    /**
     * Along with the instance fields, this writes the scope and the caller's songId rather than
     * instance.getSongId(). It always resets deleted_ind to 'N', so a row hidden by the preceding
     * step becomes visible again.
     */
    private ContentValues toContentValues(int songId, SongScheduledInstance instance, String scope, boolean includeId,
                                          int orderIndex) {
        ContentValues values = new ContentValues();
        if (includeId) {
            values.put("id",       instance.getId());
        }
        values.put("scope", scope);
        values.put("song_id", songId);
        values.put("service_type_id", instance.getServiceTypeId());
        values.put("service_type_name", instance.getServiceTypeName());
        values.put("plan_id", instance.getPlanId());
        values.put("plan_dates", instance.getPlanDates());
        values.put("arrangement_id", instance.getArrangementId());
        values.put("arrangement_name", instance.getArrangementName());
        values.put("key_id", instance.getKeyId());
        values.put("key_name", instance.getKeyName());
        values.put("plan_sort_date", instance.getPlanSortDate());
        // The boolean is stored as the integer 1 or 0, and parseScheduledInstance maps 1 back to
        // true.
        values.put("upcoming", instance.isUpcoming() ? 1 : 0);
        values.put("order_index", orderIndex);
        values.put("deleted_ind", "N");
        return values;
    }
}
