/*
 * Reads and writes resource-status rows through the app's content provider. Each row is keyed by a
 * resource name and a numeric id and carries two flags, refreshing_from_server and saving_content.
 * insertResourceStatus returns the new row's Uri, through which either flag can be updated and the
 * row deleted, and rows can also be deleted by name and id. Lookups either return mapped
 * ResourceStatus objects right away or hand back a CursorLoader for the same selection.
 */
package com.elrinix.pco.content.resources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class ContentProviderResourcesDataHelper extends BaseContentProviderDataHelper implements ResourcesDataHelper {

    @Override
    public List<ResourceStatus> getResourceStatuses(String resourceName, int resourceId, Context context) {
        // Selection arguments must be strings, so the id is converted. Their order matches the two
        // placeholders in the where clause.
        String[] whereArgs = new String[]{
                resourceName,
                Integer.toString(resourceId)
        };
        String where = "resource_name=? AND resource_id=?";
        Cursor resourceStatusCursor = context.getContentResolver().query(
                PCOContentProvider.ResourceStatus.CONTENT_URI,
                PCOContentProvider.ResourceStatus.PROJECTION,
                where,
                whereArgs,
                null);
        // Stays null, not an empty list, when moveCursorToFirst reports no row, so callers must
        // check for null.
        List<ResourceStatus> resourceStatuses = null;
        if (moveCursorToFirst(resourceStatusCursor)) {
            resourceStatuses = new ArrayList<>();
            resourceStatuses.add(cursorToResourceStatus(resourceStatusCursor));
            // The first row is mapped before the loop, then the cursor advances until it passes
            // the last row. Three matching rows give three ResourceStatus objects.
            resourceStatusCursor.moveToNext();
            while (!resourceStatusCursor.isAfterLast()) {
                resourceStatuses.add(cursorToResourceStatus(resourceStatusCursor));
                resourceStatusCursor.moveToNext();
            }
        }
        // The cursor is handed to closeCursor whether or not any rows were found.
        closeCursor(resourceStatusCursor);
        return resourceStatuses;
    }
    @Override
    public void deleteAll(Context context) {
        // With no selection, the delete applies to every row under the resource-status URI.
        context.getContentResolver().delete(PCOContentProvider.ResourceStatus.CONTENT_URI, null, null);
    }

    @Override
    public int updateRefreshingFromServer(Uri resourceStatusUri, boolean refreshing, Context context) {
        ContentValues values = new ContentValues();
        // SQLite stores the Boolean as 1 or 0, which cursorToResourceStatus reads back with != 0.
        values.put("refreshing_from_server",refreshing);
        // Returns the number of rows updated, so a Uri that matches no row yields 0.
        return context.getContentResolver().update(resourceStatusUri, values, null, null);
    }

    @Override
    public int deleteByResource(String resourceName, int resourceId, Context context) {
        String[] whereArgs = new String[]{
                resourceName,
                Integer.toString(resourceId)
        };
        String where = "resource_name=? AND resource_id=?";
        // Removes every row that matches the name and id pair and returns how many were deleted.
        return context.getContentResolver().delete(PCOContentProvider.ResourceStatus.CONTENT_URI, where, whereArgs);
    }

    @Override
    public int deleteByUri(Uri resourceStatusUri, Context context) {
        return context.getContentResolver().delete(resourceStatusUri, null, null);
    }

    /**
     * getColumnIndexOrThrow makes a missing column fail with IllegalArgumentException instead of
     * reading index -1. Each flag maps any nonzero int to true, so 1 gives true and 0 gives false.
     */
    public ResourceStatus cursorToResourceStatus(Cursor cursor) {
        ResourceStatus resourceStatus = new ResourceStatus();
        resourceStatus.setResourceName(cursor.getString(cursor.getColumnIndexOrThrow("resource_name")));
        resourceStatus.setResourceId(cursor.getInt(cursor.getColumnIndexOrThrow("resource_id")));
        resourceStatus.setRefreshingFromServer(cursor.getInt(cursor.getColumnIndexOrThrow("refreshing_from_server")) != 0);
        resourceStatus.setSavingContent(cursor.getInt(cursor.getColumnIndexOrThrow("saving_content")) != 0);
        return resourceStatus;
    }

    @Override
    public Loader<Cursor> createCursorLoader(String resourceName, int resourceId,Context context) {
        String[] args = new String[]{resourceName, Integer.toString(resourceId)};
        // Uses the same selection as getResourceStatuses, but the loader runs the query and
        // delivers the Cursor, and the loader manages that cursor.
        return new CursorLoader(context, PCOContentProvider.ResourceStatus.CONTENT_URI, PCOContentProvider.ResourceStatus.PROJECTION,  "resource_name=? AND resource_id=?", args, null);
    }

    @Override
    public Uri insertResourceStatus(String resourceName, int resourceId, boolean refreshingFromServer, boolean savingContent,Context context) {
        ContentValues rsVals = new ContentValues();
        rsVals.put("resource_name", resourceName);
        rsVals.put("resource_id", resourceId);
        rsVals.put("refreshing_from_server", refreshingFromServer);
        rsVals.put("saving_content", savingContent);
        // The returned Uri identifies the new row. It is the value that
        // updateRefreshingFromServer, updateSavingContent and deleteByUri expect.
        return context.getContentResolver().insert(PCOContentProvider.ResourceStatus.CONTENT_URI, rsVals);
    }

    @Override
    public int updateSavingContent(Uri resourceStatusUri, boolean savingContent, Context context) {
        ContentValues values = new ContentValues();
        values.put("saving_content",savingContent);
        return context.getContentResolver().update(resourceStatusUri, values, null, null);
    }
}
