package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class PersonPropertiesTable {

    public static void createTable(SQLiteDatabase db) {
        // the table is no longer created; it is only dropped
    }

    /**
     * Drops by literal names. IF EXISTS makes this a no-op where the table never existed.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS people_properties_idx1");
        db.execSQL("DROP TABLE IF EXISTS people_properties");
    }

}
