/*
 * Reads and writes custom field definitions through the app's content provider, keyed by
 * organization and item type, and hands each field's options to the injected OptionsDataHelper.
 * Reads return only rows whose deleted_ind is 'N', sorted by name, with options attached on
 * request. A save builds one batch: the organization step, a soft delete of the current fields of
 * that item type, then an update for each incoming field followed by its options. The whole batch
 * goes to a single applyBatch call, and failures are logged, not thrown.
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
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.properties.loaders.CustomFieldsLoader;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class ContentProviderCustomFieldsDataHelper extends BaseContentProviderDataHelper implements CustomFieldsDataHelper {

    private static final String TAG =
            ContentProviderCustomFieldsDataHelper.class.getName();

    /**
     * Used both to fill in options on read and to append option operations to the same batch on
     * save.
     */
    private OptionsDataHelper optionsDataHelper;

    public ContentProviderCustomFieldsDataHelper(OptionsDataHelper optionsDataHelper) {
        super();
        this.optionsDataHelper = optionsDataHelper;
    }

    /**
     * With insert set, organization_id and id are written too, and the save's row match uses them;
     * every call here passes true. deleted_ind is set to 'N' so a field's update undoes the soft
     * delete queued before it, and sortOrderIndex is the field's position in the saved list.
     */
    private ContentValues toContentValues(CustomField customField, int sortOrderIndex, boolean insert) {
        ContentValues values = new ContentValues();
        if (insert) {
            values.put("organization_id", customField.getOrganizationId());
            values.put("id", customField.getId());
        }
        values.put("allow_multiple_selections", customField.isAllowMultipleSelections());
        values.put("ministry_group_id", customField.getMinistryGroupId());
        values.put("ministry_group_name", customField.getMinistryGroupName());
        values.put("name", customField.getName());
        values.put("item_type", customField.getItemType());
        values.put("type", customField.getType());
        values.put("required", customField.isRequired());
        values.put("sort_order_index", sortOrderIndex);
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public List<CustomField> getCustomFields(int organizationId, String itemType, boolean getOptions, Context context) {
        final String WHERE_GETTING_NOT_DELETED =
                "organization_id=? AND item_type=? AND deleted_ind='N'";
        String[] selectionArgs = {
                Integer.toString(organizationId),
                itemType
        };
        // Stays null unless moveCursorToFirst reports a first row, so a caller gets null rather
        // than an empty list when nothing is read.
        List<CustomField> customFields = null;
        Cursor c = context.getContentResolver().query(
                PCOContentProvider.CustomFields.CONTENT_URI,
                PCOContentProvider.CustomFields.PROJECTION,
                WHERE_GETTING_NOT_DELETED,
                selectionArgs,
                "name ASC");
        if (moveCursorToFirst(c)) {
            customFields = new ArrayList<>();
            while (!c.isAfterLast()) {
                CustomField customField = cursorToCustomField(c);
                // Asking for options costs one more provider query per field. A null result leaves
                // the field's option list as it was.
                if (getOptions) {
                    List<Option> options = optionsDataHelper.getOptions(customField.getId(), context);
                    if (options != null) {
                        customField.getOptions().addAll(options);
                    }
                }
                customFields.add(customField);
                c.moveToNext();
            }
        }
        closeCursor(c);
        return customFields;
    }

    /**
     * Reads the cursor's current row by column name, so getColumnIndexOrThrow throws
     * IllegalArgumentException when the projection lacks a column. Integer flags become booleans,
     * with any nonzero value read as true. sort_order_index and deleted_ind are not read.
     */
    public CustomField cursorToCustomField(Cursor cursor) {
        CustomField customField = new CustomField();
        customField.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        customField.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        customField.setAllowMultipleSelections(cursor.getInt(cursor.getColumnIndexOrThrow("allow_multiple_selections")) != 0);
        customField.setMinistryGroupId(cursor.getInt(cursor.getColumnIndexOrThrow("ministry_group_id")));
        customField.setMinistryGroupName(cursor.getString(cursor.getColumnIndexOrThrow("ministry_group_name")));
        customField.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        customField.setItemType(cursor.getString(cursor.getColumnIndexOrThrow("item_type")));
        customField.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        customField.setRequired(cursor.getInt(cursor.getColumnIndexOrThrow("required")) != 0);
        return customField;
    }

    /**
     * A null list queues nothing, and the empty batch is still applied. An empty list marks every
     * field for this organization and item type deleted. The steps are queued in this order:
     * appendOrganizationIdOperations, then the soft delete, then one update per field plus its options.
     */
    @Override
    public void saveCustomFields(List<CustomField> customFields, int organizationId, String itemType, OrganizationDataHelper organizationDataHelper, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (customFields != null) {
            organizationDataHelper.appendOrganizationIdOperations(organizationId, operations, context);
            final String WHERE_DELETING_NOT_DELETED = "organization_id=? AND item_type=? AND deleted_ind='N'";
            final String[] selectionArgs = {
                    Integer.toString(organizationId),
                    itemType
            };
            ContentValues deleteValues = new ContentValues();
            deleteValues.put("deleted_ind", "Y");
            // This update is queued before the per-field updates, so a field left out of the new
            // list stays 'Y', while each listed field is set back to 'N' by its own later update.
            addUpdateOperation(operations, PCOContentProvider.CustomFields.CONTENT_URI, WHERE_DELETING_NOT_DELETED, selectionArgs, deleteValues);
            int sortOrderIndex;
            if (customFields.size() > 0) {
                sortOrderIndex = 0;
                for (CustomField customField : customFields) {
                    ContentValues values = toContentValues(customField, sortOrderIndex, true);
                    // Only the per-field values carry this extra key set to true; the soft-delete
                    // values do not.
                    values.put("custom_fields.insert_if_needed_key", true);
                    String WHERE_UPDATE_IF_NEEDED = "organization_id=? AND id=?";
                    // The match uses the field's own organization id and id, not the
                    // organizationId argument that the soft delete above uses.
                    String[] selectionArgsForUpsert = {Integer.toString(customField.getOrganizationId()), Integer.toString(customField.getId())};
                    addUpdateOperation(operations, PCOContentProvider.CustomFields.CONTENT_URI, WHERE_UPDATE_IF_NEEDED, selectionArgsForUpsert, values);
                    // Passing this batch means saveOptions only appends its steps, so the options
                    // are written in the same applyBatch call as their field.
                    optionsDataHelper.saveOptions(customField.getOptions(), customField.getId(), operations, context);
                    // Fields are numbered in list order: a list of three gets sort_order_index 0,
                    // 1 and 2.
                    sortOrderIndex++;
                }
            }
        }
        // RemoteException and OperationApplicationException are only logged, so the caller cannot
        // tell whether the save took effect.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving custom fields", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving custom fields", e);
        }
    }

    @Override
    public Loader<List<CustomField>> createCustomFieldsLoader(int organizationId, String itemType, boolean useRawQuery, Context context) {
        // The loader gets this helper so it can call back into it; useRawQuery is passed through
        // without being read here.
        return new CustomFieldsLoader(context, organizationId, itemType, useRawQuery, this);
    }

}
