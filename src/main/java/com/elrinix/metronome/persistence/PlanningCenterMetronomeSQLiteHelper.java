/*
 * Owns the app's one SQLite database file. It creates the metronome settings table on first use
 * and hands the upgrade to the table class when the version changes. There is one instance per
 * process, built from the application context. Every readable or writable open bumps a shared
 * counter and close decrements it, so the connection really closes only when the last opener
 * releases it.
 */
package com.elrinix.metronome.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrinix.metronome.persistence.metronome.MetronomeSettingsTable;

import java.util.concurrent.atomic.AtomicInteger;

public class PlanningCenterMetronomeSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = PlanningCenterMetronomeSQLiteHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "planningcentermetronome.db";
    private static final int DATABASE_VERSION = 1;

    private static PlanningCenterMetronomeSQLiteHelper instance;

    // Keep track of how many times open has been called
    private static AtomicInteger openCounter = new AtomicInteger();

    private PlanningCenterMetronomeSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily creates the single helper instance.
     */
    public static synchronized PlanningCenterMetronomeSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not keep the caller's activity
            // or service alive.
            instance = new PlanningCenterMetronomeSQLiteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        // Example: two openers raise the count to 2; the first close drops it to 1 and leaves the
        // database open, and the second drops it to 0 and closes it.
        if (openCounter.decrementAndGet() == 0) {
            super.close();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        openCounter.incrementAndGet();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        openCounter.incrementAndGet();
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        MetronomeSettingsTable.createTable(database);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // SQLite leaves foreign key enforcement off by default and it must be switched on per
            // connection; here that is done only for writable connections.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // For oldVersion up to 1 the table is dropped and onCreate rebuilds it empty. Otherwise
        // upgradeTable has already recreated it, and the IF NOT EXISTS statements in onCreate do
        // nothing.
        MetronomeSettingsTable.upgradeTable(db, oldVersion, newVersion);
        onCreate(db);
    }

}
