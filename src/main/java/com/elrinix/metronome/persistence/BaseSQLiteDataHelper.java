/*
 * Gives subclasses one shared database field and thin wrappers that open it from the single SQLite
 * helper, bracket work in a transaction and close it again. Each open raises the helper's open
 * count and each close lowers it, so every open needs exactly one close.
 */
package com.elrinix.metronome.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseSQLiteDataHelper {

    protected SQLiteDatabase database;

    protected void beginTransaction() {
        database.beginTransaction();
    }

    protected void closeDatabase(Context context) {
        PlanningCenterMetronomeSQLiteHelper.getInstance(context).close();
    }

    protected void endTransaction() {
        database.endTransaction();
    }

    /**
     * Passing true fetches the writable database and false the readable one; the result replaces
     * whatever the field held before.
     */
    protected void openDatabase(Context context, boolean readable) {
        if (readable) {
            database = PlanningCenterMetronomeSQLiteHelper.getInstance(context).getWritableDatabase();
        } else {
            database = PlanningCenterMetronomeSQLiteHelper.getInstance(context).getReadableDatabase();
        }
    }

    protected void setTransactionSuccessful() {
        database.setTransactionSuccessful();

    }

}
