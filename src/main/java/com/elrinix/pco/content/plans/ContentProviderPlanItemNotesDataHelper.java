/*
 * Reads and writes the notes of one plan item through the app's content provider, mapping rows to
 * PlanItemNote objects and back. Reads return the rows for one plan_item_id ordered by category
 * name. Saves queue a delete of the item's notes followed by one update per supplied note. A save
 * applies that batch itself only when the caller passes no operation list; otherwise the caller
 * owns the list and must apply it.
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
import com.elrinix.pco.models.plans.PlanItemNote;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanItemNotesDataHelper extends BaseContentProviderDataHelper implements PlanItemNotesDataHelper {

    private static final String TAG = ContentProviderPlanItemNotesDataHelper.class.getName();

    /**
     * The plan item id comes from the argument, not from the note; with addIds false the row keys
     * are left out and only the editable columns remain.
     */
    private ContentValues toContentValues(PlanItemNote planItemNote, int planItemId, boolean addIds) {
        ContentValues contentValues = new ContentValues();
        if (addIds){
            contentValues.put("plan_item_id", planItemId);
            contentValues.put("id", planItemNote.getId());
        }
        contentValues.put("category_name", planItemNote.getCategoryName());
        contentValues.put("note", planItemNote.getNote());
        contentValues.put("category_id", planItemNote.getCategoryId());

        return contentValues;
    }
    @Override
    public List<PlanItemNote> getPlanItemNotes(int planItemId, Context context) {
        String selection = "plan_item_id=?";
        String[] selectionArgs = new String[] { Integer.toString(planItemId) };

        // LOWER makes the order case-insensitive, so categories "beta" and "Alpha" come back as
        // "Alpha", "beta".
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanItemNotes.CONTENT_URI, PCOContentProvider.PlanItemNotes.PROJECTION, selection, selectionArgs, "LOWER(category_name)");
        // Stays null when the cursor is null or empty, so an item without notes yields null rather
        // than an empty list.
        List<PlanItemNote> planItemNotes = null;
        if (moveCursorToFirst(cursor)) {
            planItemNotes = new ArrayList<>();
            while(!cursor.isAfterLast()){
                PlanItemNote planItemNote = buildNoteFromCursor(cursor);
                planItemNotes.add(planItemNote);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        return planItemNotes;
    }

    @Override
    public void savePlanItemNotes(List<PlanItemNote> planItemNotes, int planItemId, ArrayList<ContentProviderOperation> ops, Context context) {
        // A null ops list means this call owns the batch and applies it below; a non-null list is
        // only appended to.
        boolean callerNotifying = false;
        if (ops == null){
            ops = new ArrayList<>();
            callerNotifying = true;
        }
        if (planItemNotes != null) {
            // DELETE all old notes for this item
            String selection = "plan_item_id=?";
            String[] selectionArgs = new String[]{Integer.toString(planItemId)};
            // applyBatch runs operations in list order, so this delete is applied before every
            // note update queued after it.
            addDeleteOperation(ops, PCOContentProvider.PlanItemNotes.CONTENT_URI, selection, selectionArgs);

            // Update plan item notes
            for (PlanItemNote aPlanItemNote : planItemNotes) {
                ContentValues contentValues = toContentValues(aPlanItemNote, planItemId, true);
                contentValues.put("plan_item_notes.insert_if_needed_key", true);
                // Matching on both plan item id and note id keeps the same note id under another
                // plan item untouched.
                String updateDataWhereClause = "plan_item_id=? AND id=?";
                String[] updateDataWhereArgs = new String[]{Integer.toString(planItemId)
                        , Integer.toString(aPlanItemNote.getId())};
                addUpdateOperation(ops, PCOContentProvider.PlanItemNotes.CONTENT_URI, updateDataWhereClause, updateDataWhereArgs,
                        contentValues);
            }

        }
        // Errors are only logged, so the caller gets no exception; a null notes list still applies
        // an empty batch here.
        if (callerNotifying) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(TAG, "Error saving plan item notes", re);
            } catch (OperationApplicationException oae) {
                Log.e(TAG, "Error saving plan item notes", oae);
            }
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks any of these
     * columns; the cursor position is left unchanged.
     */
    public PlanItemNote buildNoteFromCursor(Cursor cursor){
        PlanItemNote planItemNote = new PlanItemNote();
        planItemNote.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        planItemNote.setCategoryName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
        planItemNote.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
        planItemNote.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
        return planItemNote;
    }
}
