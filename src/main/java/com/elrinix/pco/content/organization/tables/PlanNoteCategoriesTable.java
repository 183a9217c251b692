/*
 * Creates and drops plan_note_categories and lists its columns for queries. Its rows hang off
 * service_types through minstry_id.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanNoteCategoriesTable {

    /**
     * Holds the same names as the table, but sequence, minstry_id and name are in a different
     * order than in the CREATE statement. When this array is used as the projection, cursor
     * positions follow the array's order, not the table's.
     */
    public static String[] columns = {
            "_id",
            "id",
            "sequence",
            "minstry_id",
            "name",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE plan_note_categories(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "sequence INTEGER, " +
                "name TEXT, " +
                "minstry_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "deleted_ind TEXT DEFAULT 'N');");
        db.execSQL("CREATE INDEX plan_note_categories_idx1 ON plan_note_categories(minstry_id)");

        db.execSQL("CREATE INDEX plan_note_categories_idx2 ON plan_note_categories(id, minstry_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS plan_note_categories_idx2");
        db.execSQL("DROP INDEX IF EXISTS plan_note_categories_idx1");
        db.execSQL("DROP TABLE IF EXISTS plan_note_categories");
    }
}
