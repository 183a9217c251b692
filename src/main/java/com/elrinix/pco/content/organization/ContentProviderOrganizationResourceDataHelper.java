/*
 * Keeps a single organization resource row, always addressed as id 1, whose
 * logged_in_organization_id column is written by clearOrganizationResources. The loader and
 * readResourceCount read that column back. syncOrganizationResources stores -1 there by calling
 * clearOrganizationResources.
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

import java.util.ArrayList;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Content Provider implementation for {@link OrganizationResourceDataHelper}
 */
public class ContentProviderOrganizationResourceDataHelper extends BaseContentProviderDataHelper
        implements OrganizationResourceDataHelper {

    /**
     * Log tag for the batch failure caught in clearOrganizationResources.
     */
    private static final String TAG7 = ContentProviderOrganizationResourceDataHelper.class.getCanonicalName();

    /**
     * Selects the fixed row with id 1, the only row this helper ever writes.
     */
    @Override
    public Loader<Cursor> createOrganizationResourceLoader(Context context) {
        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(1)};
        return new CursorLoader(context,
                PCOContentProvider.OrganizationResource.CONTENT_URI, PCOContentProvider.OrganizationResource.PROJECTION,
                selection, selectionArgs, null);
    }

    /**
     * Returns the logged_in_organization_id column of the cursor's current row; the cursor must
     * already be positioned on a row.
     */
    @Override
    public int readResourceCount(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("logged_in_organization_id"));
    }

    /**
     * Builds a one-operation batch for row 1. The values repeat id 1 and add the insert-if-needed
     * flag next to the new logged_in_organization_id. Failures are logged and not rethrown.
     */
    @Override
    public void clearOrganizationResources(int logged_in_organization_id, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("logged_in_organization_id", logged_in_organization_id);
        values.put("organization_resource.insert_if_needed_key", true);
        String selection = "id=?";
        String[] selectionArgs = new String[]{Integer.toString(1)};
        addUpdateOperation(ops, PCOContentProvider.OrganizationResource.CONTENT_URI,
                selection, selectionArgs, values);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG7, "Error saving logged in organization ID", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG7, "Error saving logged in organization ID", e);
        }

    }

    /**
     * Stores -1, so afterwards readResourceCount on the row returns -1.
     */
    @Override
    public void syncOrganizationResources(Context context) {
        clearOrganizationResources(-1, context);
    }
}
