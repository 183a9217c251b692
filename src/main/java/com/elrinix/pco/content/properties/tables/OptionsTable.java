/*
 * Defines the SQLite schema for the options of custom fields: the column names, creation of the
 * table and its index, and dropping both again.
 */
package com.elrinix.pco.content.properties.tables;

import android.database.sqlite.SQLiteDatabase;

public class OptionsTable {

    public static String[] columnNames = new String[]{
            "_id",
            "id",
            "name",
            "item_type",
            "custom_field_id",
            "sort_order_index",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE options( ");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("id INTEGER UNIQUE, ");
        sql.append("name TEXT, ");
        sql.append("item_type TEXT, ");
        // Each option points at a custom field's id column, not at its _id, and is removed when
        // that field row is deleted.
        sql.append("custom_field_id INTEGER REFERENCES custom_fields(id) ON DELETE CASCADE, ");
        sql.append("sort_order_index INTEGER DEFAULT 0, ");
        sql.append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(sql.toString());

        db.execSQL("CREATE INDEX options_idx1 ON options(id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // be sure to update this if you change any indexes above
        db.execSQL("DROP INDEX IF EXISTS options_idx1");

        // The table is dropped only after its index.
        db.execSQL("DROP TABLE IF EXISTS options");
    }
}
