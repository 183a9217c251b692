/*
 * Keeps the plan templates of a service type in the content provider. A synchronous query returns
 * live templates ordered by name, and a loader wraps that query for async use. A save replaces the
 * stored set in one batch: it soft-deletes every live row, then writes each incoming template back
 * with deleted_ind N.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.loaders.PlanTemplatesLoader;
import com.elrinix.pco.models.organization.PlanTemplate;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanTemplatesDataHelper extends BaseContentProviderDataHelper implements PlanTemplatesDataHelper {

    private static final String LOG_TAG = ContentProviderPlanTemplatesDataHelper.class.getSimpleName();

    /**
     * Copies only the id and name columns; getColumnIndexOrThrow throws IllegalArgumentException
     * if PROJECTION lacks either one.
     */
    private PlanTemplate cursorToPlanTemplate(Cursor cursor) {
        PlanTemplate planTemplate = new PlanTemplate();
        int columnIndex = cursor.getColumnIndexOrThrow("id");
        planTemplate.setId(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndexOrThrow("name");
        planTemplate.setName(cursor.getString(columnIndex));
        return planTemplate;
    }

    /**
     * The service type id comes from the parameter, not from the template, and deleted_ind is
     * always N, so a write brings back a row that the save has just soft-deleted.
     */
    private ContentValues buildTemplateValues(int serviceTypeId, PlanTemplate planTemplate) {
        ContentValues values = new ContentValues();
        values.put("id", planTemplate.getId());
        values.put("name", planTemplate.getName());
        values.put("service_type_id", serviceTypeId);
        values.put("deleted_ind",
                "N");
        return values;
    }

    @Override
    public Loader<List<PlanTemplate>> getPlanTemplatesAsync(int serviceTypeId, Context context) {
        return new PlanTemplatesLoader(context, serviceTypeId, this);
    }

    @Override
    public List<PlanTemplate> getPlanTemplates(int serviceTypeId, Context context) {
        String[] selArgs = new String[]{Integer.toString(serviceTypeId)};
        String selection = "service_type_id" + "=? AND " + "deleted_ind" + "= '" + "N" + "'";
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanTemplates.CONTENT_URI, PCOContentProvider.PlanTemplates.PROJECTION,
                selection, selArgs, "name" + " ASC");
        List<PlanTemplate> templates = null;
        // Returns null, not an empty list, when the query yields no cursor or no rows; the same
        // null check guards the close below.
        if (cursor != null && cursor.moveToFirst()) {
            templates = new ArrayList<PlanTemplate>();
            while (!cursor.isAfterLast()) {
                templates.add(cursorToPlanTemplate(cursor));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return templates;
    }

    @Override
    public void savePlanTemplates(List<PlanTemplate> cachedPlanTemplates, int serviceTypeId, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // A null list queues nothing and applies an empty batch; an empty list still soft-deletes
        // every live template of the service type.
        if (cachedPlanTemplates != null) {
            // Step 1: Mark all plan templates of the service type as deleted
            String selection = "service_type_id" + "=? AND " + "deleted_ind" + "='" + "N" + "'";
            String[] selectionArgs = {Integer.toString(serviceTypeId)};
            ContentValues mDeletedValues = new ContentValues();
            mDeletedValues.put("deleted_ind", "Y");
            addUpdateOperation(operations, PCOContentProvider.PlanTemplates.CONTENT_URI, selection, selectionArgs, mDeletedValues);

            for (PlanTemplate planTemplate : cachedPlanTemplates) {
                // Each template update is matched on service type id and template id and carries
                // the insert_if_needed_key flag. It must follow the soft-delete, since the batch
                // applies operations in order.
                String where = "service_type_id" + "=? AND " + "id" + "=?";
                String[] whereArgs = new String[]{Integer.toString(serviceTypeId),
                        Integer.toString(planTemplate.getId())};
                ContentValues contentValues = buildTemplateValues(serviceTypeId,
                        planTemplate);
                contentValues.put("plan_templates.insert_if_needed_key", true);
                addUpdateOperation(operations, PCOContentProvider.PlanTemplates.CONTENT_URI, where,
                        whereArgs, contentValues);
            }
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            // Errors are only logged, so the caller cannot tell whether the templates were saved.
            Log.e(LOG_TAG, "Error saving plan templates", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "Error saving plan templates", e);
        }
    }
}
