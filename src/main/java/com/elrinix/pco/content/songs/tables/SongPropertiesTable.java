/*
 * dropTable deletes the songs_properties index and table when present, and createTable adds
 * nothing, so running both leaves no trace of the old table.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Vestigial; only drops the legacy table
 */
@Deprecated
public class SongPropertiesTable {

    public static void createTable(SQLiteDatabase database) {
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS songs_properties_idx1");
        database.execSQL("DROP TABLE IF EXISTS songs_properties");
    }
}
