/*
 * Stores and loads the time entries of plan items through the app's content provider, converting
 * between PlanItemTime objects and rows. A read collects every row for one plan item id in
 * provider order, returning null when none exist. The batch save queues a delete of the item's
 * times followed by one update per entry. The single save queues one update alone. Each applies
 * its batch itself, except that the batch save leaves a caller-supplied list for the caller to
 * apply.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanItemTimesDataHelper extends BaseContentProviderDataHelper implements PlanItemTimesDataHelper {

    private static final String TAG =  ContentProviderPlanItemTimesDataHelper.class.getName();

    /**
     * Both ids come from the object itself; exclude is stored as a boolean, which the reader turns
     * back into one with a nonzero test.
     */
    private ContentValues toContentValues(PlanItemTime planItemTime, boolean addIds) {
        ContentValues contentValues = new ContentValues();
        if (addIds){
            contentValues.put("plan_item_id", planItemTime.getPlanItemId());
            contentValues.put("id", planItemTime.getId());
        }
        contentValues.put("live_start", planItemTime.getLiveStart());
        contentValues.put("live_end", planItemTime.getLiveEnd());
        contentValues.put("plan_id", planItemTime.getPlanId());
        contentValues.put("exclude", planItemTime.isExclude());
        contentValues.put("time_id", planItemTime.getTimeId());

        return contentValues;
    }

    @Override
    public List<PlanItemTime> getPlanItemTimes(int planItemId, Context context) {
        String selection = "plan_item_id=?";
        String[] selectionArgs = new String[] { Integer.toString(planItemId) };

        // A null sort order leaves row order to the provider.
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanItemTimes.CONTENT_URI, PCOContentProvider.PlanItemTimes.PROJECTION, selection, selectionArgs, null);

        // Null, not an empty list, when no row matches.
        List<PlanItemTime> planItemTimes = null;
        if (moveCursorToFirst(cursor)) {
            planItemTimes = new ArrayList<>();
            while(!cursor.isAfterLast()){
                PlanItemTime planItemTime = buildTimeFromCursor(cursor);
                planItemTimes.add(planItemTime);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        return planItemTimes;
    }

    @Override
    public void savePlanItemTimeBatch(List<PlanItemTime> planItemTimes, int planItemId, ArrayList<ContentProviderOperation> ops, Context context) {
        // Null ops means this method creates, owns and applies the batch; otherwise it only
        // appends and the caller applies.
        boolean callerNotifying = false;
        if (ops == null){
            ops = new ArrayList<>();
            callerNotifying = true;
        }
        if (planItemTimes != null) {
            // DELETE all old times for this plan item
            String selection = "plan_item_id=?";
            String[] selectionArgs = new String[]{Integer.toString(planItemId)};
            // Scoped by the planItemId argument, while the updates below are matched on each
            // time's own plan item id.
            addDeleteOperation(ops, PCOContentProvider.PlanItemTimes.CONTENT_URI, selection, selectionArgs);

            // Update plan item times
            for (PlanItemTime aPlanItemTime : planItemTimes) {
                ContentValues contentValues = toContentValues(aPlanItemTime, true);
                contentValues.put("plan_item_times.insert_if_needed_key", true);
                String updateDataWhereClause = "plan_item_id=? AND id=?";
                String[] updateDataWhereArgs = new String[]{Integer.toString(aPlanItemTime.getPlanItemId())
                        , Integer.toString(aPlanItemTime.getId())};
                addUpdateOperation(ops, PCOContentProvider.PlanItemTimes.CONTENT_URI, updateDataWhereClause, updateDataWhereArgs,
                        contentValues);
            }

        }
        // Errors are logged and swallowed; no exception reaches the caller.
        if (callerNotifying) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving plan item times", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving plan item times", oae);
            }
        }
    }

    @Override
    public void savePlanItemTime(PlanItemTime planItemTime, Context context) {
        // A null time does nothing; otherwise a one-operation batch is applied at once, and the
        // item's other times are not deleted.
        if (planItemTime != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            ContentValues contentValues = toContentValues(planItemTime, true);
            contentValues.put("plan_item_times.insert_if_needed_key", true);
            // The where clause repeats the row keys placed in the values, so the update can only
            // touch the row for this exact plan item id and time id pair.
            String updateDataWhereClause = "plan_item_id=? AND id=?";
            String[] updateDataWhereArgs = new String[]{Integer.toString(planItemTime.getPlanItemId())
                    , Integer.toString(planItemTime.getId())};
            addUpdateOperation(ops, PCOContentProvider.PlanItemTimes.CONTENT_URI, updateDataWhereClause, updateDataWhereArgs,
                    contentValues);

            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving plan item time", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving plan item time", oae);
            }

        }
    }

    /**
     * Column lookups throw IllegalArgumentException if the projection lacks a name; exclude is
     * read as an int, so a stored 1 gives true and 0 gives false.
     */
    public PlanItemTime buildTimeFromCursor(Cursor cursor){
        PlanItemTime planItemTime = new PlanItemTime();
        planItemTime.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        planItemTime.setPlanItemId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_item_id")));

        planItemTime.setLiveStart(cursor.getString(cursor.getColumnIndexOrThrow("live_start")));
        planItemTime.setLiveEnd(cursor.getString(cursor.getColumnIndexOrThrow("live_end")));
        planItemTime.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
        planItemTime.setExclude(cursor.getInt(cursor.getColumnIndexOrThrow("exclude")) != 0);
        planItemTime.setTimeId(cursor.getInt(cursor.getColumnIndexOrThrow("time_id")));
        return planItemTime;
    }

}
