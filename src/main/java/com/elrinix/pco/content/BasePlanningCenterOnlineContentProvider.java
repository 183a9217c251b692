/*
 * Provider base that opens the app's shared SQLite helper and lets subclasses queue changed URIs
 * for the parent's notifyChangedUris.
 */
package com.elrinix.pco.content;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;

public abstract class BasePlanningCenterOnlineContentProvider extends SQLiteContentProvider {

    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        return PlanningCenterOnlineSQLiteHelper.getInstance(context);
    }

    /**
     * Locks the same set that notifyChangedUris copies and clears, so a URI is either included in
     * the current notification pass or left for the next one.
     */
    protected void addChangedUri(Uri uri) {
        synchronized (changedUris) {
            if (!changedUris.contains(uri)) {
                changedUris.add(uri);
            }
        }
    }
}
