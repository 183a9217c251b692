/*
 * Reads and writes category positions through the app's content provider, scoped by service type
 * and category. The cursor loader and the direct query share one selection of active rows and one
 * sort, and cursorToCategoryPosition turns each row into a model. Saving builds one batch that
 * first marks the scope's active rows deleted and then upserts each given position, so positions
 * absent from the new list end up soft-deleted.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.loaders.CategoryPositionsLoader;
import com.elrinix.pco.models.organization.CategoryPosition;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class ContentProviderCategoryPositionsDataHelper extends BaseContentProviderDataHelper implements CategoryPositionsDataHelper {

    /**
     * Log tag for the batch failures caught in saveCategoryPositions.
     */
    private final static String tag = ContentProviderCategoryPositionsDataHelper.class.getCanonicalName();

    /**
     * Adds an update that matches the position's own service type, category and id, not the
     * arguments passed to saveCategoryPositions. The extra key marks the update for insertion when
     * no row matches.
     */
    private void addCategoryPositionOperation(CategoryPosition categoryPosition, List<ContentProviderOperation> operations) {
        ContentValues values = categoryPositionToValues(categoryPosition, true);
        values.put("category_positions.insert_if_needed_key", true);
        String selectionString = "service_type_id=? AND category_id=? AND id=?";
        String[] selectionArgs = {Integer.toString(categoryPosition.getServiceTypeId()), Integer.toString(categoryPosition.getCategoryId()), Integer.toString(categoryPosition.getId())};
        addUpdateOperation(operations, PCOContentProvider.CategoryPositions.CONTENT_URI, selectionString, selectionArgs, values);
    }

    /**
     * Builds the column values for a position. addSAD adds the three key columns so that an
     * inserted row carries them. deleted_ind is set to 'N', which revives a row the save batch has
     * just marked 'Y'.
     */
    private ContentValues categoryPositionToValues(CategoryPosition categoryPosition, boolean addSAD) {
        ContentValues values = new ContentValues();
        if (addSAD) {
            values.put("service_type_id", categoryPosition.getServiceTypeId());
            values.put("category_id", categoryPosition.getCategoryId());
            values.put("id", categoryPosition.getId());
        }
        values.put("service_type", categoryPosition.getServiceType());
        values.put("quantity", categoryPosition.getQuantity());
        values.put("position", categoryPosition.getPosition());
        values.put("name_for_data_attr", categoryPosition.getNameForDataAttr());
        values.put("can_be_deleted", categoryPosition.isCanBeDeleted());
        values.put("type", categoryPosition.getType());
        values.put("category_name", categoryPosition.getCategoryName());
        values.put("category_sequence", categoryPosition.getCategorySequence());
        values.put("name", categoryPosition.getName());
        values.put("sequence", categoryPosition.getSequence());
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public Loader<List<CategoryPosition>> getCategoryPositionsLoader(int serviceTypeId, int categoryId, Context context) {
        return new CategoryPositionsLoader(context, serviceTypeId, categoryId, this);
    }

    @Override
    public Loader<Cursor> getCategoryPositionsCursorLoader(int serviceTypeId, int categoryId, Context context) {
        // Uses the same selection and sort as loadCategoryPositions, so the cursor and list forms
        // agree: rows are ordered by sequence, then category_sequence, name and position.
        String selection = "service_type_id=? AND category_id=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(serviceTypeId), Integer.toString(categoryId)};
        String sortOrder =
                "sequence ASC, category_sequence ASC, name ASC, position ASC";
        return new CursorLoader(context, PCOContentProvider.CategoryPositions.CONTENT_URI, PCOContentProvider.CategoryPositions.PROJECTION, selection, selectionArgs, sortOrder);
    }

    @Override
    public List<CategoryPosition> loadCategoryPositions(int serviceTypeId, int categoryId, Context context) {
        String selection = "service_type_id=? AND category_id=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(serviceTypeId), Integer.toString(categoryId)};
        String sortOrder =
                "sequence ASC, category_sequence ASC, name ASC, position ASC";
        // This stays null when the query finds no first row, so a scope without active positions
        // yields null rather than an empty list.
        List<CategoryPosition> categoryPositions = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(PCOContentProvider.CategoryPositions.CONTENT_URI, PCOContentProvider.CategoryPositions.PROJECTION, selection, selectionArgs, sortOrder);
        if (moveCursorToFirst(c)) {
            categoryPositions = new ArrayList<>();
            while (!c.isAfterLast()) {
                CategoryPosition categoryPosition = cursorToCategoryPosition(c);
                categoryPositions.add(categoryPosition);
                c.moveToNext();
            }
        }
        // The cursor is closed after its rows are copied, because the models keep no reference to
        // it.
        closeCursor(c);
        return categoryPositions;
    }

    @Override
    public CategoryPosition cursorToCategoryPosition(Cursor c) {
        CategoryPosition categoryPosition = new CategoryPosition();
        // Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException if
        // a column is missing, so PROJECTION must include all thirteen columns read here.
        categoryPosition.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        categoryPosition.setServiceTypeId(c.getInt(c.getColumnIndexOrThrow("service_type_id")));
        categoryPosition.setCategoryId(c.getInt(c.getColumnIndexOrThrow("category_id")));
        categoryPosition.setServiceType(c.getString(c.getColumnIndexOrThrow("service_type")));
        categoryPosition.setQuantity(c.getInt(c.getColumnIndexOrThrow("quantity")));
        categoryPosition.setPosition(c.getString(c.getColumnIndexOrThrow("position")));
        categoryPosition.setNameForDataAttr(c.getString(c.getColumnIndexOrThrow("name_for_data_attr")));
        // The boolean was stored through ContentValues and comes back as an integer, so any
        // non-zero value reads as true.
        categoryPosition.setCanBeDeleted(c.getInt(c.getColumnIndexOrThrow("can_be_deleted")) != 0);
        categoryPosition.setType(c.getString(c.getColumnIndexOrThrow("type")));
        categoryPosition.setCategoryName(c.getString(c.getColumnIndexOrThrow("category_name")));
        categoryPosition.setCategorySequence(c.getInt(c.getColumnIndexOrThrow("category_sequence")));
        categoryPosition.setName(c.getString(c.getColumnIndexOrThrow("name")));
        categoryPosition.setSequence(c.getInt(c.getColumnIndexOrThrow("sequence")));
        return categoryPosition;
    }

    @Override
    public void saveCategoryPositions(List<CategoryPosition> categoryPositions, int serviceTypeId, int categoryId, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null list adds no operations and leaves existing rows untouched. An empty list still
        // adds the update below, so every active position in the scope becomes 'Y'.
        if (categoryPositions != null) {
            String selectionString =
                    "service_type_id=? AND category_id=? AND deleted_ind='N'";
            String[] selectionArgs = {Integer.toString(serviceTypeId), Integer.toString(categoryId)};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            // This mark must come before the per-position updates, because applyBatch runs
            // operations in list order and each listed position is then set back to 'N'. Example:
            // with rows 1 and 2 active and a list holding 2 and 3, row 1 ends deleted, row 2 stays
            // active and row 3 is inserted.
            addUpdateOperation(ops, PCOContentProvider.CategoryPositions.CONTENT_URI, selectionString, selectionArgs, values);
            for (CategoryPosition categoryPosition : categoryPositions) {
                addCategoryPositionOperation(categoryPosition, ops);
            }
        }
        ContentResolver contentResolver = context.getContentResolver();
        try {
            contentResolver.applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            // Both failures are only logged, so the caller gets no signal that the batch failed.
            Log.e(tag, "Error saving category positions", e);
        } catch (OperationApplicationException e) {
            Log.e(tag, "Error saving category positions", e);
        }
    }
}
