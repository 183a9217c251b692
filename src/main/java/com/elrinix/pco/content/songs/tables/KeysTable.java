/*
 * Defines the keys table, one row per key with a UNIQUE server id linked to its arrangement, plus
 * its column list and its create and drop statements.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class KeysTable {

    public static String[] columns = new String[]{
            "_id", "id", "starting", "ending",
            "name", "arrangementId", "created_at",
            "updated_at", "transposed_chord_chart", "alternate_keys",
            "deleted_ind"};

    public static void createTable(SQLiteDatabase database) {
        // The foreign key column is spelled arrangementId here, not arrangement_id, so queries
        // must use this exact name; it cascades from arrangements(id), so keys go when their
        // arrangement is deleted under enforced foreign keys.
        database.execSQL("CREATE TABLE keys( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, starting TEXT, ending TEXT, name TEXT, arrangementId INTEGER REFERENCES arrangements(id) ON DELETE CASCADE, created_at TEXT, updated_at TEXT, transposed_chord_chart TEXT, alternate_keys TEXT, deleted_ind TEXT);");
        database.execSQL("CREATE INDEX keys_idx1 ON keys(id)");
        database.execSQL("CREATE INDEX keys_idx2 ON keys(arrangementId)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS keys_idx2");
        database.execSQL("DROP INDEX IF EXISTS keys_idx1");
        database.execSQL("DROP TABLE IF EXISTS keys");
    }

}
