/*
 * Implements attendance storage on top of the app's content provider, using soft deletes through a
 * `deleted_ind` flag. Reads query the Attendances URI and map each cursor row into an
 * `Attendance`. Writes queue update operations into a batch. When the caller passes no batch, a
 * write method builds its own batch and applies it. When the caller does pass one, the operations
 * are only appended, and applying them is left to the caller. Replacements first mark existing
 * rows 'Y', then upsert each new row with 'N', so the order of operations inside the batch decides
 * the result.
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
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.plans.Attendance;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderAttendancesDataHelper extends BaseContentProviderDataHelper implements AttendancesDataHelper {

    private static final String TAG = "ContentProviderAttendancesDataHelper";
    /**
     * The cursor must already be positioned on a row. `getColumnIndexOrThrow` throws
     * `IllegalArgumentException` if the projection lacks one of these columns. `plan_id` and
     * `deleted_ind` are not read back into the model.
     */
    private Attendance cursorToAttendance(Cursor cursor) {
        Attendance instance = new Attendance();

        instance.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        instance.setCheckInsEventId(cursor.getString(cursor.getColumnIndexOrThrow("check_ins_event_id")));
        instance.setCheckInsEventPeriodId(cursor.getString(cursor.getColumnIndexOrThrow("check_ins_event_period_id")));
        instance.setCheckedInAt(cursor.getString(cursor.getColumnIndexOrThrow("checked_in_at")));

        instance.setPlanTimeId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_time_id")));
        instance.setPlanPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_person_id")));

        return instance;
    }


    /**
     * The plan id comes from the argument rather than from the attendance. `deleted_ind` is always
     * written as 'N', so an update through these values revives a row that an earlier operation in
     * the same batch marked deleted.
     */
    private ContentValues attendanceToContentValues(Attendance attendance, int planId) {
        ContentValues values = new ContentValues();

        values.put("id", attendance.getId());
        values.put("plan_id", planId);
        values.put("check_ins_event_id", attendance.getCheckInsEventId());
        values.put("check_ins_event_period_id", attendance.getCheckInsEventPeriodId());
        values.put("checked_in_at", attendance.getCheckedInAt());

        values.put("plan_time_id", attendance.getPlanTimeId());
        values.put("plan_person_id", attendance.getPlanPersonId());

        values.put("deleted_ind", "N");

        return values;
    }


    @Override
    public List<Attendance> getAttendancesByPersonId(int personId, Context context) {
        // The argument is matched against `plan_person_id`, and only live rows are returned.
        String[] selArgs = {Integer.toString(personId)};

        Cursor attendancesCursor = context.getContentResolver().query(
                PCOContentProvider.Attendances.CONTENT_URI,
                PCOContentProvider.Attendances.PROJECTION,
                "plan_person_id=? AND deleted_ind='N'",
                selArgs,
                null
        );

        // Stays null when the cursor yields no first row, so callers get null instead of an empty
        // list and must check for it.
        List<Attendance> attendances = null;

        if(moveCursorToFirst(attendancesCursor)) {
            attendances = new ArrayList<Attendance>();

            while (!attendancesCursor.isAfterLast()) {
                Attendance attendance = cursorToAttendance(attendancesCursor);

                attendances.add(attendance);

                attendancesCursor.moveToNext();
            }
        }

        // Runs whether or not any rows were read, so the cursor is released on both paths.
        closeCursor(attendancesCursor);

        return attendances;
    }


    @Override
    public void replaceAttendancesForPlanTime(List<Attendance> attendances, int personId, int planId, int serviceTypeId,
                                              int organizationId, ArrayList<ContentProviderOperation> ops,
                                              ServiceTypesDataHelper serviceTypesDataHelper,
                                              PlansDataHelper plansDataHelper,
                                              Context context
    ) {
        // A null list returns before anything is queued. An empty list goes on and marks every
        // matching attendance deleted.
        if(attendances == null) {
            return;
        }

        boolean batchStartedInMethod = false;

        // Creating the list here makes this method the batch owner, so it applies the batch at the
        // end. A caller-supplied list is only appended to.
        if(ops == null) {
            ops = new ArrayList<>();
            batchStartedInMethod = true;
        }

        // Service-type and plan operations are queued ahead of the attendance operations in the
        // same batch.
        serviceTypesDataHelper.appendServiceTypeIdOperations(
                serviceTypeId,
                organizationId,
                ops,
                context
        );

        plansDataHelper.addPlanOperations( planId, serviceTypeId, ops, context );


        // Delete previous Attendances
        String[] delAttBySelArgs = {
                Integer.toString(planId),
                Integer.toString(personId)
        };

        ContentValues deletedAttributesValues = new ContentValues();
        deletedAttributesValues.put("deleted_ind", "Y");

        // The soft delete must come before the upserts below. Otherwise, rows just written with
        // 'N' would be marked 'Y' again.
        addUpdateOperation(
                ops,
                PCOContentProvider.Attendances.CONTENT_URI,
                "plan_id=? AND plan_person_id=?",
                delAttBySelArgs,
                deletedAttributesValues
        );


        // Example: plan 10 and plan person 3 have live attendances A and B, and the new list holds
        // A and C. The batch marks A and B as 'Y', then updates A back to 'N' and writes C by id.
        // Afterwards A and C are live and B stays soft-deleted.
        for(Attendance attendance : attendances) {
            ContentValues attValues = attendanceToContentValues(attendance, planId);
            attValues.put("attendances.insert_if_needed_key", true);
            String[] attBySelArgs = {attendance.getId()};
            addUpdateOperation(
                    ops,
                    PCOContentProvider.Attendances.CONTENT_URI,
                    "id=?",
                    attBySelArgs,
                    attValues
            );
        }

        // Failures of `applyBatch` are only logged, and the caller receives no error.
        if (batchStartedInMethod) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving team member attendances", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving team member attendances", e);
            }
        }
    }


    @Override
    public void saveAttendance(
            Attendance attendance,
            int planId,
            int serviceTypeId,
            int organizationId,
            ArrayList<ContentProviderOperation> ops,
            ServiceTypesDataHelper serviceTypesDataHelper,
            PlansDataHelper plansDataHelper,
            Context context
    ) {
        // Unlike the replace methods, nothing is marked deleted first, so the plan's other
        // attendances are unaffected.
        if(attendance == null) {
            return;
        }

        boolean batchStartedInMethod = false;

        if(ops == null) {
            ops = new ArrayList<>();
            batchStartedInMethod = true;
        }

        serviceTypesDataHelper.appendServiceTypeIdOperations(
                serviceTypeId,
                organizationId,
                ops,
                context
        );

        plansDataHelper.addPlanOperations( planId, serviceTypeId, ops, context );


        // Save Attendance
        ContentValues attendanceContentValues = attendanceToContentValues(attendance, planId);
        // The row is matched on `id` alone, so a save with an existing id overwrites that row's
        // plan and check-in fields.
        attendanceContentValues.put("attendances.insert_if_needed_key", true);
        String[] attendanceSelArgs = { attendance.getId() };
        addUpdateOperation(
                ops,
                PCOContentProvider.Attendances.CONTENT_URI,
                "id=?",
                attendanceSelArgs,
                attendanceContentValues
        );

        if (batchStartedInMethod) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving attendance", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving attendance", e);
            }
        }

    }


    @Override
    public void replaceAttendancesForPlan(List<Attendance> attendances, int planId, int serviceTypeId, int organizationId,
                                          ArrayList<ContentProviderOperation> ops,
                                          ServiceTypesDataHelper serviceTypesDataHelper,
                                          PlansDataHelper plansDataHelper,
                                          Context context) {

        // A null list changes nothing, while an empty list soft-deletes every attendance of the
        // plan.
        if(attendances == null) {
            return;
        }

        boolean batchStartedInMethod = false;

        if(ops == null) {
            ops = new ArrayList<>();
            batchStartedInMethod = true;
        }

        serviceTypesDataHelper.appendServiceTypeIdOperations(
                serviceTypeId,
                organizationId,
                ops,
                context
        );

        plansDataHelper.addPlanOperations( planId, serviceTypeId, ops, context );


        // Mark all attendances of the plan deleted
        String[] delAttByPlanSelArgs = {
                Integer.toString(planId)
        };

        ContentValues deletedAttributesValues = new ContentValues();
        deletedAttributesValues.put("deleted_ind", "Y");

        // This matches on `plan_id` only, so the attendances of all plan people in the plan are
        // cleared before the upserts.
        addUpdateOperation(
                ops,
                PCOContentProvider.Attendances.CONTENT_URI,
                "plan_id=?",
                delAttByPlanSelArgs,
                deletedAttributesValues
        );


        for(Attendance attendance : attendances) {
            ContentValues attValues = attendanceToContentValues(attendance, planId);
            attValues.put("attendances.insert_if_needed_key", true);
            String[] attBySelArgs = {attendance.getId()};
            addUpdateOperation(
                    ops,
                    PCOContentProvider.Attendances.CONTENT_URI,
                    "id=?",
                    attBySelArgs,
                    attValues
            );
        }


        if (batchStartedInMethod) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving attendances", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving attendances", e);
            }
        }


    }


    @Override
    public List<Attendance> getAttendancesForPlan(int planId, Context context) {
        // Same read pattern as the person query, but filtered by `plan_id`, and null when no live
        // rows exist.
        String[] selArgs = {Integer.toString(planId)};

        Cursor attendancesCursor = context.getContentResolver().query(
                PCOContentProvider.Attendances.CONTENT_URI,
                PCOContentProvider.Attendances.PROJECTION,
                "plan_id=? AND deleted_ind='N'",
                selArgs,
                null
        );

        List<Attendance> attendances = null;

        if(moveCursorToFirst(attendancesCursor)) {
            attendances = new ArrayList<>();

            while (!attendancesCursor.isAfterLast()) {
                Attendance attendance = cursorToAttendance(attendancesCursor);

                attendances.add(attendance);

                attendancesCursor.moveToNext();
            }
        }

        closeCursor(attendancesCursor);

        return attendances;

    }


    @Override
    public void deleteAttendance(String attId, ArrayList<ContentProviderOperation> ops, Context context) {

        // A null id returns without queuing anything.
        if(attId == null) {
            return;
        }

        boolean batchStartedInMethod = false;

        if(ops == null) {
            ops = new ArrayList<>();
            batchStartedInMethod = true;
        }

        String[] attEleSel = { attId };
        ContentValues deletedAttributesValues = new ContentValues();
        deletedAttributesValues.put("deleted_ind", "Y");

        // Only sets `deleted_ind` to 'Y'. No service-type or plan operations are queued, and the
        // row stays in the table.
        addUpdateOperation(
                ops,
                PCOContentProvider.Attendances.CONTENT_URI,
                "id=?",
                attEleSel,
                deletedAttributesValues
        );


        if (batchStartedInMethod) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error deleting attendance", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error deleting attendance", e);
            }
        }

    }
}
