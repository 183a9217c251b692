/*
 * Keeps the notes of a plan in the app's content provider with a soft delete: rows carry
 * deleted_ind, "N" for live and "Y" for removed, and reads return only live rows. Saves queue
 * update operations whose values always reset deleted_ind to "N". The batch save first marks every
 * note of the plan "Y", so notes absent from the new list stay hidden. It also prepends operations
 * from the service type and plan helpers and applies everything itself only when no operation list
 * is passed. Loading for the UI goes through a loader that is given this helper.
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
import com.elrinix.pco.content.plans.loaders.PlanNotesLoader;
import com.elrinix.pco.models.plans.PlanNote;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class ContentProviderPlanNotesDataHelper extends BaseContentProviderDataHelper implements PlanNotesDataHelper {

    private static final String TAG = ContentProviderPlanNotesDataHelper.class.getName();

    /**
     * Every write built here sets deleted_ind to "N", so saving a note that was marked deleted
     * makes it visible again.
     */
    private ContentValues toContentValues(PlanNote planNote, boolean addIds) {
        ContentValues contentValues = new ContentValues();
        if (addIds) {
            contentValues.put("id", planNote.getId());
        }
        contentValues.put("plan_id", planNote.getPlanId());
        contentValues.put("category_name", planNote.getCategoryName());
        contentValues.put("category_sequence", planNote.getCategorySequence());
        contentValues.put("note", planNote.getNote());
        contentValues.put("category_id", planNote.getCategoryId());
        contentValues.put("deleted_ind", "N");

        return contentValues;
    }

    @Override
    public Loader<List<PlanNote>> fetchPlanNotes(int planId, Context context) {
        // The loader receives this helper along with the plan id; no query runs in this method.
        return new PlanNotesLoader(context, planId, this);
    }

    @Override
    public void savePlanNote(PlanNote planNote, Context context) {
        if (planNote != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            ContentValues contentValues = toContentValues(planNote, true);
            contentValues.put("plan_notes.insert_if_needed_key", true);
            // Matches on both note id and plan id, whereas the batch save matches notes on id
            // alone.
            String updateDataWhereClause = "id=? AND plan_id=?";
            String[] updateDataWhereArgs = new String[]{Integer.toString(planNote.getId()),
                    Integer.toString(planNote.getPlanId())};
            addUpdateOperation(ops, PCOContentProvider.PlanNotes.CONTENT_URI, updateDataWhereClause, updateDataWhereArgs, contentValues);

            // Errors are logged only; the caller gets no exception and cannot tell whether the
            // note was written.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving plan note", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving plan note", oae);
            }
        }
    }

    @Override
    public List<PlanNote> getPlanNotes(int planId, Context context) {
        // Rows soft-deleted with "Y" are filtered out here.
        String selection = "plan_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(planId)};
        // Example: notes with sequences 2, 1, 1 and names "b", "A", "a" give the two sequence-1
        // notes first, and since both names fold to "a" they are ordered by id; the sequence-2
        // note comes last.
        String sortOrder = "category_sequence ASC, LOWER(category_name) ASC, id ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanNotes.CONTENT_URI,
                                                            PCOContentProvider.PlanNotes.PROJECTION,
                                                            selection,
                                                            selectionArgs,
                                                            sortOrder);
        // Null when nothing matches, not an empty list.
        List<PlanNote> planNotes = null;
        if (moveCursorToFirst(cursor)) {
            planNotes = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                PlanNote planNote = buildPlanNoteFromCursor(cursor);
                planNotes.add(planNote);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return planNotes;
    }

    @Override
    public void savePlanNotesBatch(List<PlanNote> planNotes,
                                    int planId,
                                    int serviceTypeId,
                                    int organizationId,
                                    ArrayList<ContentProviderOperation> ops,
                                    ServiceTypesDataHelper serviceTypesDataHelper,
                                    PlansDataHelper plansDataHelper,
                                    Context context){
        // A null list skips everything, including the service type and plan operations and the
        // apply step.
        if (planNotes != null) {
            boolean callerNotifying = false;
            if (ops == null){
                ops = new ArrayList<>();
                callerNotifying = true;
            }

            // These operations are added first, so under applyBatch's in-order execution they run
            // before any note change.
            serviceTypesDataHelper.appendServiceTypeIdOperations(serviceTypeId, organizationId, ops, context);
            plansDataHelper.addPlanOperations(planId, serviceTypeId, ops, context);
            // Mark old notes as deleted
            String deleteDataWhereClause = "plan_id=?";
            String[] deleteDataWhereArgs = new String[]{Integer.valueOf(planId).toString()};
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_ind", "Y");
            // One update marks every note of the plan "Y"; the per-note updates below set "N"
            // again only for notes in the list.
            addUpdateOperation(ops, PCOContentProvider.PlanNotes.CONTENT_URI, deleteDataWhereClause, deleteDataWhereArgs, contentValues);



            // Update plan notes
            for (PlanNote aNote : planNotes) {
                contentValues = toContentValues(aNote, true);
                contentValues.put("plan_notes.insert_if_needed_key", true);
                deleteDataWhereClause = "id=?";
                // The where clause is the note id only; plan_id reaches the row through the values
                // instead.
                deleteDataWhereArgs = new String[]{Integer.valueOf(aNote.getId()).toString()};
                addUpdateOperation(ops, PCOContentProvider.PlanNotes.CONTENT_URI, deleteDataWhereClause, deleteDataWhereArgs, contentValues);
            }

            // Only a batch created here is applied; a caller-supplied list is left for the caller
            // to apply.
            if (callerNotifying) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException re) {
                    Log.e(TAG, "Error saving plan notes", re);
                } catch (OperationApplicationException oae) {
                    Log.e(TAG, "Error saving plan notes", oae);
                }
            }
        }

    }

    /**
     * Throws IllegalArgumentException if any named column is missing from the cursor; deleted_ind
     * is not read, so the model does not carry it.
     */
    public PlanNote buildPlanNoteFromCursor(Cursor cursor) {
        PlanNote planNote = new PlanNote();
        planNote.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        planNote.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
        planNote.setCategoryName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
        planNote.setCategorySequence(cursor.getInt(cursor.getColumnIndexOrThrow("category_sequence")));
        planNote.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
        planNote.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));

        return planNote;
    }

    @Override
    public int deletePlanNote(int planNoteId, Context context) {
        // Marks a single plan note as deleted and returns the number of updated rows
        ContentValues contentValues = new ContentValues();
        contentValues.put("deleted_ind", "Y");

        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(planNoteId)};
        // A result of 0 means no note has this id; a matched row is kept in the table, and
        // getPlanNotes then skips it.
        return context.getContentResolver().update(PCOContentProvider.PlanNotes.CONTENT_URI, contentValues, selection, selectionArgs);
    }
}
