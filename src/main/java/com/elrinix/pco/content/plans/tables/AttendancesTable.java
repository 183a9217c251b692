/*
 * Defines the SQLite schema of the attendances table: the column names for queries, and static
 * routines that create the table with three single-column indexes and drop it again. dropTable
 * removes the indexes before the table, and IF EXISTS lets it run when any of them is already
 * gone.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class AttendancesTable {

    /**
     * The names match the CREATE TABLE columns in the same order. _id is the autoincrement row key
     * that Android cursor adapters expect.
     */
    public static String[] columns = new String[] { "_id",
            "id", "plan_id", "check_ins_event_id",
            "check_ins_event_period_id", "checked_in_at", "plan_time_id", "plan_person_id",
            "deleted_ind" };


    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE attendances( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id TEXT, " +
                "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, " +
                "check_ins_event_id TEXT, " +
                "check_ins_event_period_id TEXT, " +
                "checked_in_at TEXT, " +
                "plan_time_id INTEGER, " +
                "plan_person_id INTEGER, " +
                "deleted_ind TEXT DEFAULT 'N');");

        database.execSQL("CREATE INDEX attendances_idx1 ON attendances(id)");
        database.execSQL("CREATE INDEX attendances_idx2 ON attendances(plan_id)");
        database.execSQL("CREATE INDEX attendances_idx3 ON attendances(plan_person_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS attendances_idx3");
        database.execSQL("DROP INDEX IF EXISTS attendances_idx2");
        database.execSQL("DROP INDEX IF EXISTS attendances_idx1");
        database.execSQL("DROP TABLE IF EXISTS attendances");
    }
}
