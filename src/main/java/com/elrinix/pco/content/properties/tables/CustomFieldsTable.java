/*
 * Defines the SQLite schema for custom fields: the column names, creation of the table and its two
 * indexes, and dropping them again in reverse order. Both methods are static and act on the
 * database the caller passes in.
 */
package com.elrinix.pco.content.properties.tables;

import android.database.sqlite.SQLiteDatabase;

public class CustomFieldsTable {

    /**
     * Listed in the same order as the CREATE TABLE columns. _id is the local autoincrement key,
     * while id is a separate UNIQUE key that the options table references.
     */
    public static String[] columnNames = new String[]{
            "_id",
            "id",
            "organization_id",
            "allow_multiple_selections",
            "ministry_group_id",
            "ministry_group_name",
            "name",
            "item_type",
            "type",
            "required",
            "sort_order_index",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE custom_fields( ");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("id INTEGER UNIQUE, ");
        // Deleting an organizations row cascades to its custom fields, and options in turn
        // reference custom_fields(id).
        sql.append("organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, ");
        sql.append("allow_multiple_selections INTEGER, ");
        sql.append("ministry_group_id INTEGER, ");
        sql.append("ministry_group_name TEXT, ");
        sql.append("name TEXT, ");
        sql.append("item_type TEXT, ");
        sql.append("type TEXT, ");
        sql.append("required INTEGER, ");
        sql.append("sort_order_index INTEGER DEFAULT 0, ");
        // deleted_ind is text defaulting to 'N', and sort_order_index defaults to 0 when an insert
        // leaves it out.
        sql.append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(sql.toString());

        db.execSQL("CREATE INDEX custom_fields_idx1 ON custom_fields(id)");
        db.execSQL("CREATE INDEX custom_fields_idx2 ON custom_fields(organization_id, id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // be sure to update this if you change any indexes above
        db.execSQL("DROP INDEX IF EXISTS custom_fields_idx2");
        db.execSQL("DROP INDEX IF EXISTS custom_fields_idx1");

        db.execSQL("DROP TABLE IF EXISTS custom_fields");
    }
}
