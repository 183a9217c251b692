/*
 * Stores the custom-field values set on an item, one row per field and option choice, keyed by
 * item id, item type and sequence, through the content provider. getProperties returns the item's
 * rows still marked deleted_ind 'N', or null when none are read. saveProperties soft deletes the
 * item's current rows and then updates each given property at its list position. Like the options
 * helper, it appends to a batch the caller passes in, or applies a batch of its own when the
 * caller passes null.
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
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPropertiesDataHelper extends BaseContentProviderDataHelper implements PropertiesDataHelper {

    private static final String TAG =
            ContentProviderPropertiesDataHelper.class.getName();

    /**
     * The item id and type arrive as separate arguments; the one caller here passes the property's
     * own values.
     */
    private ContentValues toContentValues(Property property, int itemId, String itemType, int sequence) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("item_type", itemType);
        values.put("sequence", sequence);
        values.put("field_id", property.getFieldId());
        values.put("option_id", property.getOptionId());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Reads the current row by column name and throws if the projection lacks one. sequence and
     * deleted_ind are not copied.
     */
    public Property cursorToProperty(Cursor cursor) {
        Property property = new Property();
        property.setItemId(cursor.getInt(cursor.getColumnIndexOrThrow("item_id")));
        property.setItemType(cursor.getString(cursor.getColumnIndexOrThrow("item_type")));
        property.setFieldId(cursor.getInt(cursor.getColumnIndexOrThrow("field_id")));
        property.setOptionId(cursor.getInt(cursor.getColumnIndexOrThrow("option_id")));
        return property;
    }

    @Override
    public List<Property> getProperties(int itemId, String itemType, Context context) {
        final String WHERE_GETTING_NOT_DELETED = "item_id=? AND item_type=? AND deleted_ind='N'";
        String[] selectionArgs = {
                Integer.toString(itemId),
                itemType
        };
        List<Property> properties = null;
        // No sort order is given, so the row order is whatever the provider returns; it is not
        // necessarily sequence order.
        Cursor c = context.getContentResolver().query(
                PCOContentProvider.Properties.CONTENT_URI,
                PCOContentProvider.Properties.PROJECTION,
                WHERE_GETTING_NOT_DELETED,
                selectionArgs,
                null);
        if (moveCursorToFirst(c)) {
            properties = new ArrayList<>();
            while (!c.isAfterLast()) {
                properties.add(cursorToProperty(c));
                c.moveToNext();
            }
        }
        closeCursor(c);
        return properties;
    }

    @Override
    public void saveProperties(List<Property> properties, int itemId, String itemType, ArrayList<ContentProviderOperation> operations, Context context) {
        // A null list changes nothing. An empty list still queues the soft delete, which clears
        // every property of the item.
        if (properties != null) {
            boolean doApply = false;
            // doApply is true only when this call created the batch, so a batch the caller passes
            // in is appended to and left for the caller to apply.
            if (operations == null) {
                doApply = true;
                operations = new ArrayList<>();
            }
            final String WHERE_DELETING_NOT_DELETED = "item_id=? AND item_type=? AND deleted_ind='N'";
            final String[] selectionArgs = {
                    Integer.toString(itemId),
                    itemType
            };
            ContentValues deleteValues = new ContentValues();
            deleteValues.put("deleted_ind", "Y");
            addUpdateOperation(operations, PCOContentProvider.Properties.CONTENT_URI, WHERE_DELETING_NOT_DELETED, selectionArgs, deleteValues);
            // sequence restarts at 0 on every save and is part of the row match. A list of three
            // properties writes sequences 0, 1 and 2. If an item had five rows before, the rows at
            // 3 and 4 stay soft-deleted.
            int sequence = 0;
            for (Property property : properties) {
                // The values and the match both use the property's own item id and type, while the
                // soft delete above uses the itemId and itemType arguments.
                ContentValues values = toContentValues(property, property.getItemId(), property.getItemType(), sequence);
                values.put("properties.insert_if_needed_key", true);
                String WHERE_UPDATE_IF_NEEDED = "item_id=? AND item_type=? AND sequence=?";
                String[] selectionArgsForUpsert = {
                        Integer.toString(property.getItemId()),
                        property.getItemType(),
                        Integer.toString(sequence)
                };
                addUpdateOperation(operations, PCOContentProvider.Properties.CONTENT_URI, WHERE_UPDATE_IF_NEEDED, selectionArgsForUpsert, values);
                sequence++;
            }
            // Runs only for a batch built here, and any failure is only logged.
            if (doApply) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving properties", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving properties", e);
                }
            }
        }
    }
}
