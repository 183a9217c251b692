/*
 * Gives plan note categories the same soft-delete storage as the plan item note categories helper,
 * but keyed by minstry_id and id. savePlanNoteCategories marks every live row of the given
 * minstry_id with deleted_ind 'Y', then writes each given category back with 'N', all in one
 * batch. getPlanNoteCategories returns the rows still marked 'N', ordered by sequence, and
 * converts them with cursorToCategory.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.organization.PlanNoteCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Content Provider implementation for {@link PlanNoteCategoriesDataHelper}
 */
public class ContentProviderPlanNoteCategoriesDataHelper extends BaseContentProviderDataHelper implements PlanNoteCategoriesDataHelper {

    private static final String TAG9 = ContentProviderPlanNoteCategoriesDataHelper.class.getCanonicalName();

    /**
     * The selection pairs minstry_id with id, so one category id under two minstry_id values means
     * two rows. The values also carry the insert-if-needed flag.
     */
    private void addCategoryOperation(PlanNoteCategory category, List<ContentProviderOperation> operations) {
        ContentValues values = buildCategoryValues(category, true);
        values.put("plan_note_categories.insert_if_needed_key", true);
        String selection = "minstry_id=? AND id=?";
        String[] selectionArgs = new String[]{Integer.toString(category.getMinistryId()), Integer.toString(category.getId())};
        addUpdateOperation(operations, PCOContentProvider.PlanNoteCategories.CONTENT_URI,
                selection, selectionArgs, values);
    }

    /**
     * deleted_ind is always written as 'N' to clear the 'Y' mark from the same batch. Key columns
     * are added only when insertAll is true, as addCategoryOperation passes.
     */
    private ContentValues buildCategoryValues(PlanNoteCategory category, boolean insertAll) {
        ContentValues values = new ContentValues();
        if (insertAll) {
            values.put("minstry_id", category.getMinistryId());
            values.put("id", category.getId());
        }
        values.put("sequence", category.getSequence());
        values.put("name", category.getName());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * The id passed in is matched against minstry_id, the same column savePlanNoteCategories
     * marks. Returns null when the cursor is null or holds no live rows.
     */
    @Override
    public List<PlanNoteCategory> getPlanNoteCategories(int serviceTypeId, Context context) {
        List<PlanNoteCategory> categories = null;
        String selection = "minstry_id=? AND deleted_ind= 'N'";
        String[] selectionArgs = new String[]{Integer.toString(serviceTypeId)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanNoteCategories.CONTENT_URI,
                PCOContentProvider.PlanNoteCategories.PROJECTION,
                selection,
                selectionArgs,
                "sequence ASC");
        if (cursor != null && cursor.moveToFirst()) {
            categories = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                categories.add(cursorToCategory(cursor));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return categories;
    }

    @Override
    public void savePlanNoteCategories(List<PlanNoteCategory> planNoteCategories, int ministryId, Context context) {
        // A null list leaves the batch empty and every stored row as it was, while an empty list
        // marks all live rows of this minstry_id as 'Y'.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if (planNoteCategories != null) {
            String selection = "minstry_id=? AND deleted_ind='N'";
            String[] selectionArgs = new String[]{Integer.toString(ministryId)};
            // Must precede the per-category updates. For example, live ids 5 and 6 with a list
            // holding only 6 leaves 5 as 'Y' and 6 as 'N'; in the reverse order both would end as
            // 'Y'.
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            addUpdateOperation(ops, PCOContentProvider.PlanNoteCategories.CONTENT_URI,
                    selection, selectionArgs, values);
            for (PlanNoteCategory planNoteCategory : planNoteCategories) {
                addCategoryOperation(planNoteCategory, ops);
            }
        }
        // Failures are logged and not rethrown, so a failed batch leaves the caller with no
        // signal.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG9, "Error saving plan note categories", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG9, "Error saving plan note categories", e);
        }
    }

    /**
     * Reads only id, sequence, name and minstry_id from the current row; deleted_ind is not
     * carried into the model.
     */
    public PlanNoteCategory cursorToCategory(Cursor cursor) {
        PlanNoteCategory category = new PlanNoteCategory();
        category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        category.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
        category.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        category.setMinistryId(cursor.getInt(cursor.getColumnIndexOrThrow("minstry_id")));
        return category;
    }
}
