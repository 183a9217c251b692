/*
 * Stores plan item note categories per service type in the content provider, using soft deletion
 * through a deleted_ind column of 'Y' or 'N'. savePlanItemNoteCategories builds one batch that
 * first marks every live category of the service type as 'Y', then writes each given category back
 * with 'N'. After the batch, the live categories are exactly the ones in the list.
 * getPlanItemNoteCategories and the loader read only rows still marked 'N', converting each one
 * with cursorToCategory.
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
import com.elrinix.pco.content.plans.loaders.PlanItemNoteCategoriesLoader;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

/**
 * Content Provider implementation for {@link PlanItemNoteCategoriesDataHelper}
 */
public class ContentProviderPlanItemNoteCategoriesDataHelper extends BaseContentProviderDataHelper implements PlanItemNoteCategoriesDataHelper {

    private static final String TAG8 = ContentProviderPlanItemNoteCategoriesDataHelper.class.getCanonicalName();

    /**
     * Keys the update by service_type_id and id together, so the same category id under two
     * service types means two rows. The values carry both keys plus the insert-if-needed flag.
     */
    private void addCategoryOperation(PlanItemNoteCategory category, List<ContentProviderOperation> operations) {
        ContentValues values = buildCategoryValues(category, true);
        values.put("plan_item_note_categories.insert_if_needed_key", true);
        String selection = "service_type_id=? AND id=?";
        String[] selectionArgs = new String[]{Integer.toString(category.getServiceTypeId()), Integer.toString(category.getId())};
        addUpdateOperation(operations, PCOContentProvider.PlanItemNoteCategories.CONTENT_URI,
                selection, selectionArgs, values);
    }

    /**
     * deleted_ind is always reset to 'N', which undoes the 'Y' mark set earlier in the same save
     * batch. Key columns are added only when insertAll is true, which addCategoryOperation always
     * passes.
     */
    private ContentValues buildCategoryValues(PlanItemNoteCategory category, boolean insertAll) {
        ContentValues values = new ContentValues();
        if (insertAll) {
            values.put("service_type_id", category.getServiceTypeId());
            values.put("id", category.getId());
        }
        values.put("sticky", category.isSticky());
        values.put("display_as_column", category.isDisplayAsColumn());
        values.put("sequence", category.getSequence());
        values.put("minstry_id", category.getMinistryId());
        values.put("name", category.getName());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Any non-zero integer counts as true here. Reads only the cursor's current row; the caller
     * advances the cursor.
     */
    public PlanItemNoteCategory cursorToCategory(Cursor cursor) {
        PlanItemNoteCategory category = new PlanItemNoteCategory();
        category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        category.setSticky(cursor.getInt(cursor.getColumnIndexOrThrow("sticky")) != 0);
        category.setDisplayAsColumn(cursor.getInt(cursor.getColumnIndexOrThrow("display_as_column")) != 0);
        category.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
        category.setMinistryId(cursor.getInt(cursor.getColumnIndexOrThrow("minstry_id")));
        category.setServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        category.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        return category;
    }

    @Override
    public void savePlanItemNoteCategories(List<PlanItemNoteCategory> planItemNoteCategories, int serviceTypeId, Context context) {
        // With a null list the batch stays empty and existing rows are left as they are. An empty
        // list, by contrast, marks every live category of the service type as deleted.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if (planItemNoteCategories != null) {
            String selection = "service_type_id=? AND deleted_ind='N'";
            String[] selectionArgs = new String[]{Integer.toString(serviceTypeId)};
            // The mark-all step must come before the per-category updates. For example, with live
            // ids 1, 2 and 3 and a list of 2 and 4, rows 1 and 3 end as 'Y', row 2 returns to 'N'
            // and id 4 is written with 'N'. In the reverse order every row would end as 'Y'.
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            addUpdateOperation(ops, PCOContentProvider.PlanItemNoteCategories.CONTENT_URI,
                    selection, selectionArgs, values);
            for (PlanItemNoteCategory planItemNoteCategory : planItemNoteCategories) {
                addCategoryOperation(planItemNoteCategory, ops);
            }
        }
        // The whole list goes through one applyBatch call, and failures are only logged.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG8, "Error saving plan item note categories", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG8, "Error saving plan item note categories", e);
        }
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no live rows. Rows come in
     * the provider's default order, since no sort order is given.
     */
    @Override
    public List<PlanItemNoteCategory> getPlanItemNoteCategories(int serviceTypeId, Context context) {
        List<PlanItemNoteCategory> categories = null;
        String selection = "service_type_id=? AND deleted_ind= 'N'";
        String[] selectionArgs = new String[]{Integer.toString(serviceTypeId)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanItemNoteCategories.CONTENT_URI,
                PCOContentProvider.PlanItemNoteCategories.PROJECTION,
                selection,
                selectionArgs,
                null);
        // moveToFirst returns false for an empty cursor, so categories stays null in that case.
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

    /**
     * Hands this helper to the loader along with the service type id it should load.
     */
    @Override
    public Loader<List<PlanItemNoteCategory>> createPlanItemNoteCategoriesLoader(int serviceTypeId, Context context) {
        return new PlanItemNoteCategoriesLoader(context, serviceTypeId, this);
    }
}
