/*
 * Stores the regular service times of a service type in the content provider and reads them back.
 * Saving soft-deletes every live row of the service type, then writes each time back with
 * deleted_ind N, keyed on service type id and time id, so times missing from the new list stay
 * deleted. The operations go either into a batch supplied by the caller, who must then apply it,
 * or into a private batch applied here. Reads return live rows only, and two loader factories wrap
 * them for async use.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.plans.loaders.PlanTimeRegularServiceTimeLoader;
import com.elrinix.pco.models.organization.RegularServiceTime;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderRegularServiceTimesDataHelper extends BaseContentProviderDataHelper implements RegularServiceTimesDataHelper {

    private final static String LOG_TAG = ContentProviderRegularServiceTimesDataHelper.class.getName();

    /**
     * Queues an update matched on service type id and time id, carrying all columns plus the
     * insert_if_needed_key flag; it relies on saveRegularServiceTimes queuing the soft-delete
     * before it.
     */
    private void addRegularServiceTimeOperation(RegularServiceTime regularServiceTime, int serviceTypeId,
                                                List<ContentProviderOperation> operations) {
        // values
        ContentValues contentValues = buildRegularServiceTimeValues(regularServiceTime, serviceTypeId, true);
        contentValues.put("regular_service_times.insert_if_needed_key", true);
        // where clause args from service type id and regular service time id
        String where = "service_type_id" + "=? AND "
                + "id" + "=?";
        String[] whereArgs = new String[]{Integer.toString(serviceTypeId), Integer.toString(regularServiceTime.getId())};
        addUpdateOperation(operations, PCOContentProvider.RegularServiceTimes.CONTENT_URI, where, whereArgs, contentValues);
    }

    @Override
    public void saveRegularServiceTimes(List<RegularServiceTime> regularServiceTimes, int serviceTypeId,
                                        ArrayList<ContentProviderOperation> operations, Context context) {
        // doApply is true only when the caller passed no list. In that case this method owns the
        // batch and applies it. Otherwise the operations are appended to the caller's list and
        // nothing is applied here, so the caller can commit them together with other work in one
        // batch.
        boolean doApply = false;
        if (operations == null) {
            operations = new ArrayList<ContentProviderOperation>();
            doApply = true;
        }
        // A null list queues nothing, and if the operations argument was also null an empty batch
        // is applied; an empty list still soft-deletes every live time of the service type.
        if (regularServiceTimes != null) {
            // Step 1: Mark all regular service times of the service type as deleted
            String where = "service_type_id" + "=? AND "
                    + "deleted_ind" + "='" + "N" + "'";
            String[] whereArgs = new String[]{Integer.toString(serviceTypeId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_ind", "Y");

            // Queued ahead of the per-time updates because the batch runs in list order; the other
            // way round, the new rows would end up deleted.
            addUpdateOperation(operations, PCOContentProvider.RegularServiceTimes.CONTENT_URI, where, whereArgs, contentValues);

            for (RegularServiceTime rst : regularServiceTimes) {
                addRegularServiceTimeOperation(rst, serviceTypeId, operations);
            }
        }
        if (doApply) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                // Failures are logged and swallowed; errors from a batch the caller supplied are
                // left to the caller, since this method does not apply it.
                Log.e(LOG_TAG, "Error saving service types", e);
            } catch (OperationApplicationException e) {
                Log.e(LOG_TAG, "Error saving service types", e);
            }
        }
    }

    @Override
    public Loader<List<RegularServiceTime>> getRegularServiceTimesAsync(
            int serviceTypeId, Context context) {
        return new PlanTimeRegularServiceTimeLoader(context, serviceTypeId,
                this);
    }

    @Override
    public List<RegularServiceTime> getRegularServiceTimes(
            int serviceTypeId, Context context) {
        String selection = "service_type_id" + "=? AND "
                + "deleted_ind" + "='" + "N" + "'";
        String[] selectionArgs = {Integer.toString(serviceTypeId)};
        // No sort order is given, so rows come back in whatever order the provider returns; the
        // result is null when no live row matches.
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.RegularServiceTimes.CONTENT_URI,
                PCOContentProvider.RegularServiceTimes.PROJECTION, selection, selectionArgs,
                null);
        List<RegularServiceTime> regularServiceTimes = null;
        if (moveCursorToFirst(cursor)) {
            regularServiceTimes = new ArrayList<RegularServiceTime>();
            while (!cursor.isAfterLast()) {
                RegularServiceTime regularServiceTime = cursorToRegularServiceTime(cursor);
                regularServiceTimes.add(regularServiceTime);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return regularServiceTimes;
    }

    /**
     * Copies seven columns into a new RegularServiceTime; getColumnIndexOrThrow throws
     * IllegalArgumentException if PROJECTION lacks any of them.
     */
    public RegularServiceTime cursorToRegularServiceTime(Cursor cursor) {
        RegularServiceTime regularServiceTime = new RegularServiceTime();
        // RegularServiceTime id
        int columnIndex = cursor.getColumnIndexOrThrow("id");
        int rstId = cursor.getInt(columnIndex);
        regularServiceTime.setId(rstId);
        // Service Type ID
        columnIndex = cursor.getColumnIndexOrThrow("service_type_id");
        int serviceTypeId = cursor.getInt(columnIndex);
        regularServiceTime.setServiceTypeId(serviceTypeId);
        // Day of Week
        columnIndex = cursor.getColumnIndexOrThrow("day_of_week");
        String dayOfWeek = cursor.getString(columnIndex);
        regularServiceTime.setDayOfWeek(dayOfWeek);
        // Minute of Day
        columnIndex = cursor.getColumnIndexOrThrow("minute_of_day");
        int minuteOfDay = cursor.getInt(columnIndex);
        regularServiceTime.setMinuteOfDay(minuteOfDay);
        // Sort Key
        columnIndex = cursor.getColumnIndexOrThrow("sort_key");
        String sortKey = cursor.getString(columnIndex);
        regularServiceTime.setSortKey(sortKey);
        // Description
        columnIndex = cursor.getColumnIndexOrThrow("description");
        String description = cursor.getString(columnIndex);
        regularServiceTime.setDescription(description);
        // Abbreviated time of day
        columnIndex = cursor.getColumnIndexOrThrow("abbreviated_to_s");
        String abbreviatedToS = cursor.getString(columnIndex);
        regularServiceTime.setAbbreviatedToS(abbreviatedToS);
        return regularServiceTime;
    }

    /**
     * Maps a time onto column values; with includeIds it also stores the id pair that serves as
     * the update key. deleted_ind is always N, so writing these values clears an earlier
     * soft-delete.
     */
    public ContentValues buildRegularServiceTimeValues(RegularServiceTime regularServiceTime,
                                                                   int serviceTypeId,
                                                                   boolean includeIds) {
        ContentValues contentValues = new ContentValues();
        if (includeIds) {
            contentValues.put("service_type_id", serviceTypeId);
            contentValues.put("id", regularServiceTime.getId());
        }
        contentValues.put("day_of_week", regularServiceTime.getDayOfWeek());
        contentValues.put("minute_of_day", regularServiceTime.getMinuteOfDay());
        contentValues.put("sort_key", regularServiceTime.getSortKey());
        contentValues.put("description", regularServiceTime.getDescription());
        contentValues.put("abbreviated_to_s", regularServiceTime.getAbbreviatedToS());
        contentValues.put("deleted_ind", "N");
        return contentValues;
    }

    @Override
    public Loader<List<RegularServiceTime>> getRegularServiceTimesByIdsAsync(
            int serviceTypeId, List<Integer> regularServiceTimeIds, Context context) {
        // Passes the id list to the loader along with the service type id;
        // getRegularServiceTimesAsync uses the constructor without it.
        return new PlanTimeRegularServiceTimeLoader(context, serviceTypeId, regularServiceTimeIds, this);
    }

}
