/*
 * Defines the category_positions SQLite table, its column list and its two indexes, and removes
 * them again. Both methods are static and keep no state, so all work goes through the database
 * handle the caller passes in. dropTable only tears the table down, so rebuilding it takes a
 * separate createTable call.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class CategoryPositionsTable {

    /**
     * Names every column that createTable declares, in the same order, including the local _id key
     * and deleted_ind.
     */
    public static String[] columns = {
            "_id",
            "id",
            "service_type_id",
            "category_id",
            "service_type",
            "quantity",
            "position",
            "name_for_data_attr",
            "can_be_deleted",
            "type",
            "category_name",
            "category_sequence",
            "name",
            "sequence",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // Each row points at a service_types row and a plan_person_categories row by their id
        // values. When foreign key enforcement is on for the connection, deleting either parent
        // also deletes the matching positions.
        db.execSQL("CREATE TABLE category_positions(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "category_id INTEGER REFERENCES plan_person_categories(id) ON DELETE CASCADE, " +
                "service_type TEXT, " +
                "quantity INTEGER, " +
                "position TEXT, " +
                "name_for_data_attr TEXT, " +
                "can_be_deleted INTEGER, " +
                "type TEXT, " +
                "category_name TEXT, " +
                "category_sequence INTEGER, " +
                "name TEXT, " +
                "sequence INTEGER, " +
                "deleted_ind TEXT DEFAULT 'N');");
        // The index serves lookups on service_type_id alone, or on service_type_id together with
        // category_id, because SQLite uses an index only from its leftmost column on.
        db.execSQL("CREATE INDEX category_positions_idx1 ON category_positions(service_type_id, category_id)");

        db.execSQL("CREATE INDEX category_positions_idx2 ON category_positions(id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS category_positions_idx2");
        db.execSQL("DROP INDEX IF EXISTS category_positions_idx1");
        db.execSQL("DROP TABLE IF EXISTS category_positions");
    }
}
