/*
 * SQLite-backed ContentProvider that runs each write in a transaction and sends change
 * notifications afterward. Single insert, update and delete calls open their own transaction,
 * unless the calling thread is inside applyBatch. In that case they join the batch's transaction,
 * and the notification is sent once the batch ends. Subclasses supply the open helper and the
 * *Internal methods, and record affected URIs in changedUris. notifyChangedUris sends those URIs
 * and then clears the set.
 */
package com.elrinix.pco.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SQLiteContentProvider extends ContentProvider {

    /**
     * Per-thread flag: operations applied by applyBatch call back into insert, update and delete
     * on the same thread, and this flag makes them skip their own transaction.
     */
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<Boolean>();

    /**
     * Filled by subclasses during writes and drained by notifyChangedUris; every access locks on
     * the set itself.
     */
    protected final Set<Uri> changedUris = new HashSet<Uri>();

    /**
     * Reassigned to the writable database at the start of each write path.
     */
    protected SQLiteDatabase database;

    private SQLiteOpenHelper openHelper;

    public SQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    public abstract SQLiteOpenHelper createOpenHelper(Context context);

    /**
     * Null, on threads that never ran a batch, counts as false.
     */
    private boolean isBatchActive() {
        return inBatch.get() != null && inBatch.get();
    }

    /**
     * Default false; the result is passed to the *Internal methods and to notifyChangedUris.
     */
    public boolean shouldNotifyOnChange(Uri uri) {
        return false;
    }

    protected boolean shouldNotifyDescendants(Uri uri) {
        return false;
    }

    public abstract Uri insertInternal(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

    public abstract int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean callerIsSyncAdapter);

    public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean callerIsSyncAdapter);

    /**
     * Sends change notifications for all collected URIs and clears the collection.
     */
    protected void notifyChangedUris(boolean callerIsSyncAdapter) {
        final Set<Uri> changed;
        synchronized (changedUris) {
            // The set is copied and cleared under the lock, so notifications are sent without
            // holding it, and URIs added meanwhile wait for the next pass.
            changed = new HashSet<Uri>(changedUris);
            changedUris.clear();
        }

        final ContentResolver resolver = getContext().getContentResolver();
        for (Uri notifyUri : changed) {
            // The third argument is true only when the flag is false and shouldNotifyDescendants
            // returns true; with the default overrides it is always false.
            resolver.notifyChange(notifyUri, null, !callerIsSyncAdapter && shouldNotifyDescendants(notifyUri));
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results;
        boolean shouldNotifyResolvers = false;
        database = openHelper.getWritableDatabase();
        // One transaction covers the whole batch, so a failing operation rolls back every earlier
        // one.
        database.beginTransaction();
        try {
            inBatch.set(true);
            results = new ContentProviderResult[operations.size()];
            for (int i = 0, n = operations.size(); i < n; i++) {

                final ContentProviderOperation operation = operations.get(i);

                // Once any operation's URI asks for notification, the flag stays true for the rest
                // of the batch.
                if (!shouldNotifyResolvers) {
                    shouldNotifyResolvers = shouldNotifyOnChange(operation.getUri());
                }

                // The first operation never yields; later yield-allowed ones may yield the lock
                // and sleep 1000 ms after yielding, per the SQLiteDatabase contract.
                if (i > 0 && operation.isYieldAllowed()) {
                    database.yieldIfContendedSafely(1000);
                }
                // Passing the partial results array lets an operation refer back to results of
                // earlier operations.
                results[i] = operation.apply(this, results, i);
            }
            database.setTransactionSuccessful();
        } finally {
            // Runs even on failure: the flag is reset so later calls on this thread open their own
            // transactions, the transaction ends (rolled back unless marked successful), and
            // notifications are sent.
            inBatch.set(false);
            database.endTransaction();
            notifyChangedUris(shouldNotifyResolvers);
        }
        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int length = values.length;
        boolean notifyResolvers = shouldNotifyOnChange(uri);
        database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (int i = 0; i < length; i++) {
                // Each row goes through insertInternal inside one transaction, yielding after each
                // row if another thread is waiting.
                insertInternal(uri, values[i], notifyResolvers);
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Outside the finally block, so notifications are sent only when every insert succeeded.
        notifyChangedUris(notifyResolvers);
        // Returns the input length, not a count of rows insertInternal reported.
        return length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count;
        final boolean notifyResolvers = shouldNotifyOnChange(uri);
        // Inside a batch the delete joins the batch transaction, and notification is left to
        // applyBatch.
        if (!isBatchActive()) {
            database = openHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                count = deleteInternal(uri, selection, selectionArgs, notifyResolvers);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            notifyChangedUris(notifyResolvers);
        } else {
            count = deleteInternal(uri, selection, selectionArgs, notifyResolvers);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final Uri result;
        final boolean notifyResolvers = shouldNotifyOnChange(uri);
        // Same transaction and notification rule as delete.
        if (!isBatchActive()) {
            database = openHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                result = insertInternal(uri, values, notifyResolvers);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            notifyChangedUris(notifyResolvers);
        } else {
            result = insertInternal(uri, values, notifyResolvers);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database is opened by the first write.
        openHelper = createOpenHelper(getContext());
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final boolean notifyResolvers = shouldNotifyOnChange(uri);
        final int result;
        // Same transaction and notification rule as delete.
        if (!isBatchActive()) {
            database = openHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                result = updateInternal(uri, values, selection, selectionArgs, notifyResolvers);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            notifyChangedUris(notifyResolvers);
        } else {
            result = updateInternal(uri, values, selection, selectionArgs, notifyResolvers);
        }
        return result;
    }
}
