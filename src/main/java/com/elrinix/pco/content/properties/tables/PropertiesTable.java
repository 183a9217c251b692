/*
 * Defines the SQLite table that links an item to chosen options. Each row holds an item id and
 * item type, a field id, an option id and a sequence number.
 */
package com.elrinix.pco.content.properties.tables;

import android.database.sqlite.SQLiteDatabase;

public class PropertiesTable {

    public static String[] columnNames = new String[]{
            "_id",
            "item_id",
            "item_type",
            "sequence",
            "field_id",
            "option_id",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE properties( ");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("item_id INTEGER, ");
        sql.append("item_type TEXT, ");
        sql.append("sequence INTEGER, ");
        // field_id and option_id have no REFERENCES clause, so these rows are not cascaded when
        // the related field or option row is deleted.
        sql.append("field_id INTEGER, ");
        sql.append("option_id INTEGER,");
        sql.append("deleted_ind TEXT DEFAULT 'N');");
        db.execSQL(sql.toString());

        // The composite index covers lookups by item id and item type together, the same pair that
        // getProperties takes.
        db.execSQL("CREATE INDEX properties_idx1 ON properties(item_id,item_type)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // be sure to update this if you change any indexes above
        db.execSQL("DROP INDEX IF EXISTS properties_idx1");

        db.execSQL("DROP TABLE IF EXISTS properties");
    }
}
