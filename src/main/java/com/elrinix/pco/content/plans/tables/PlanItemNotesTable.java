/*
 * Defines the plan_item_notes table, holding category-labelled notes for plan items, with its
 * column list and routines that create it with two indexes and drop them. The table has no
 * deleted_ind column, and its column list has none either.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemNotesTable {

    public static String[] columns = new String[] { "_id",
            "id", "plan_item_id", "category_name", "note",
            "category_id"
    };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE plan_item_notes( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE, " +
                "category_name TEXT, " +
                "note TEXT, " +
                "category_id INTEGER);");

        database.execSQL("CREATE INDEX plan_item_notes_idx1 ON plan_item_notes(plan_item_id)");
        database.execSQL("CREATE INDEX plan_item_notes_idx2 ON plan_item_notes(id, plan_item_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS plan_item_notes_idx2");
        database.execSQL("DROP INDEX IF EXISTS plan_item_notes_idx1");
        database.execSQL("DROP TABLE IF EXISTS plan_item_notes");
    }
}
