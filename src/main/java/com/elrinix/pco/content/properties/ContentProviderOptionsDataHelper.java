/*
 * Reads and writes the options of one custom field through the content provider. saveOptions soft
 * deletes the field's current options and then updates each given option in list order. It appends
 * these steps to a batch the caller passes in, or builds and applies its own batch when the caller
 * passes null. getOptions returns the rows still marked deleted_ind 'N', sorted by name, or null
 * when none are read.
 */
package com.elrinix.pco.content.properties;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.properties.Option;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderOptionsDataHelper extends BaseContentProviderDataHelper implements OptionsDataHelper {

    private static final String TAG =
            ContentProviderOptionsDataHelper.class.getName();

    /**
     * With insert set, id is written too; every call passes true. deleted_ind 'N' undoes the soft
     * delete queued before it, and sort_order_index records the option's list position.
     */
    private ContentValues toContentValues(Option option, int sortOrderIndex, boolean insert) {
        ContentValues values = new ContentValues();
        if (insert) {
            values.put("id", option.getId());
        }
        values.put("name", option.getName());
        values.put("item_type", option.getItemType());
        values.put("custom_field_id", option.getCustomFieldId());
        values.put("sort_order_index", sortOrderIndex);
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public void saveOptions(List<Option> options, int customFieldId, ArrayList<ContentProviderOperation> operations, Context context) {
        // A null list queues nothing and leaves the stored options as they are. An empty list
        // still queues the soft delete, which marks all of the field's options deleted.
        if (options != null) {
            boolean doApply = false;
            // doApply records whether this call owns the batch. When the caller passes a list, the
            // steps are only appended, and the caller must apply that batch.
            if (operations == null) {
                doApply = true;
                operations = new ArrayList<>();
            }
            final String WHERE_DELETING_NOT_DELETED_OPTIONS = "custom_field_id=? AND deleted_ind='N'";
            final String[] selectionArgs = {
                    Integer.toString(customFieldId)
            };
            ContentValues deleteValues = new ContentValues();
            deleteValues.put("deleted_ind", "Y");
            addUpdateOperation(operations, PCOContentProvider.Options.CONTENT_URI, WHERE_DELETING_NOT_DELETED_OPTIONS, selectionArgs, deleteValues);
            int sortOrderIndex;
            if (options.size() > 0) {
                sortOrderIndex = 0;
                for (Option option : options) {
                    ContentValues values = toContentValues(option, sortOrderIndex, true);
                    // Only the per-option values carry this extra key set to true; the soft-delete
                    // values do not.
                    values.put("options.insert_if_needed_key", true);
                    String WHERE_UPDATE_IF_NEEDED = "custom_field_id=? AND id=?";
                    // The match uses the option's own custom field id, not the customFieldId
                    // argument that the soft delete above uses.
                    String[] selectionArgsForUpsert = {
                            Integer.toString(option.getCustomFieldId()),
                            Integer.toString(option.getId())
                    };
                    addUpdateOperation(operations, PCOContentProvider.Options.CONTENT_URI, WHERE_UPDATE_IF_NEEDED, selectionArgsForUpsert, values);
                    // Options are numbered in list order: options A and B get sort_order_index 0
                    // and 1.
                    sortOrderIndex++;
                }
            }
            // Runs only for a batch built here, and any failure is only logged.
            if (doApply) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving custom fields", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving custom fields", e);
                }
            }
        }
    }

    @Override
    public List<Option> getOptions(int customFieldId, Context context) {
        final String WHERE_GETTING_NOT_DELETED_OPTIONS = "custom_field_id=? AND deleted_ind='N'";
        final String[] selectionArgs = {
                Integer.toString(customFieldId)
        };
        // Stays null unless moveCursorToFirst reports a first row, so "no options" reaches the
        // caller as null.
        List<Option> options = null;
        Cursor c = context.getContentResolver().query(
                PCOContentProvider.Options.CONTENT_URI,
                PCOContentProvider.Options.PROJECTION,
                WHERE_GETTING_NOT_DELETED_OPTIONS,
                selectionArgs,
                "name ASC");
        if (moveCursorToFirst(c)) {
            options = new ArrayList<>();
            while (!c.isAfterLast()) {
                options.add(cursorToOption(c));
                c.moveToNext();
            }
        }
        closeCursor(c);
        return options;
    }

    /**
     * Reads the current row by column name and throws if the projection lacks one.
     * sort_order_index and deleted_ind are not copied.
     */
    public Option cursorToOption(Cursor cursor) {
        Option option = new Option();
        option.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        option.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        option.setItemType(cursor.getString(cursor.getColumnIndexOrThrow("item_type")));
        option.setCustomFieldId(cursor.getInt(cursor.getColumnIndexOrThrow("custom_field_id")));
        return option;
    }
}
