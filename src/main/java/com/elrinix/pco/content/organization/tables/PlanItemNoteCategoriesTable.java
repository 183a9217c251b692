/*
 * Creates and drops plan_item_note_categories, whose rows belong to a service type through
 * service_type_id, and lists its columns for queries.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemNoteCategoriesTable {

    public static String[] columns = {
            "_id",
            "id",
            "sticky",
            "display_as_column",
            "sequence",
            "minstry_id",
            "service_type_id",
            "name",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // Only service_type_id is tied to service_types, so with enforcement on, deleting a
        // service type deletes its categories. minstry_id is a plain integer with no such link.
        db.execSQL("CREATE TABLE plan_item_note_categories(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "sticky INTEGER, " +
                "display_as_column INTEGER, " +
                "sequence INTEGER, " +
                "minstry_id INTEGER, " +
                "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "name TEXT, " +
                "deleted_ind TEXT DEFAULT 'N');");
        // This index covers filters on service_type_id alone.
        db.execSQL("CREATE INDEX plan_item_note_categories_idx1 ON plan_item_note_categories(service_type_id)");
        // This index covers lookups by id, or by id and service_type_id together, because it leads
        // with id.
        db.execSQL("CREATE INDEX plan_item_note_categories_idx2 ON plan_item_note_categories(id, service_type_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS plan_item_note_categories_idx2");
        db.execSQL("DROP INDEX IF EXISTS plan_item_note_categories_idx1");
        db.execSQL("DROP TABLE IF EXISTS plan_item_note_categories");
    }
}
