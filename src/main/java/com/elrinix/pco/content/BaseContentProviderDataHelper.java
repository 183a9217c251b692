/*
 * Helpers for building batches of provider insert, update and delete operations, plus
 * null-tolerant cursor helpers. Every 498th operation in a batch is marked yield-allowed.
 * SQLiteContentProvider.applyBatch only yields at such operations after index 0, so long batches
 * release the database lock periodically.
 */
package com.elrinix.pco.content;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class BaseContentProviderDataHelper {

    private static final String TAG = BaseContentProviderDataHelper.class.getSimpleName();

    protected void addDeleteOperation(List<ContentProviderOperation> operations,
                                      Uri uri, String where, String[] whereArgs) {
        if (operations != null) {
            // The new operation lands at index size(), so yield is allowed at indexes 0, 498, 996
            // and so on. Example: with 498 queued operations, the next delete is yield-allowed.
            if (operations.size() % 498 == 0) {
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection(where, whereArgs)
                        .withYieldAllowed(true)
                        .build());
            } else {
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection(where, whereArgs)
                        .build());
            }
        } else {
            // A null list only logs; the operation is dropped.
            Log.e(TAG, "operations null while attempting to add new delete");
        }
    }

    protected void addInsertOperation(List<ContentProviderOperation> operations,
                                      Uri uri, ContentValues cv) {
        if (operations != null) {
            // Same 498-step yield spacing as deletes, counted over the shared list, so mixed
            // operation kinds keep one rhythm.
            if (operations.size() % 498 == 0) {
                operations.add(ContentProviderOperation.newInsert(uri)
                        .withValues(cv)
                        .withYieldAllowed(true)
                        .build());
            } else {
                operations.add(ContentProviderOperation.newInsert(uri)
                        .withValues(cv)
                        .build());
            }
        } else {
            Log.e(TAG, "operations null while attempting to add new insert");
        }
    }

    protected void addUpdateOperation(List<ContentProviderOperation> operations,
                                      Uri uri, String where, String[] whereArgs,
                                      ContentValues cv) {
        if (operations != null) {
            // Same yield rule as the other two builders.
            if (operations.size() % 498 == 0) {
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection(where, whereArgs)
                        .withValues(cv)
                        .withYieldAllowed(true)
                        .build());
            } else {
                operations.add(ContentProviderOperation.newUpdate(uri)
                        .withSelection(where, whereArgs)
                        .withValues(cv)
                        .build());
            }
        } else {
            Log.e(TAG, "operations null while attempting to add new update");
        }
    }

    /**
     * Safe on null or already-closed cursors, so callers can close in finally blocks without
     * checks.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * False for a null cursor as well as for an empty one.
     */
    protected boolean moveCursorToFirst(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }
}
