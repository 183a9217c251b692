/*
 * Defines the plan_items table, one row per item of a plan, with its column list and routines that
 * create it with three indexes and drop them again. Several other tables point at plan_items(id),
 * and deleting a plan removes its items through the plan_id foreign key when foreign keys are
 * enabled.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemsTable {

    /**
     * The 28 names here match the 28 CREATE TABLE columns in the same order, so a column added to
     * one must be added to the other.
     */
    public static String[] columns = new String[] { "_id",
            "id", "plan_id", "length_formatted", "item_type",
            "key_name", "sequence", "arrangement_sequence_to_s",
            "description", "title", "music_stand_attachment_id",
            "song_id", "arrangement_id", "is_post_service",
            "comments_count", "is_header", "key_id",
            "ccli_recorded", "length", "ccli_print_single",
            "ccli_print_collected", "is_preservice", "detail",
            "ccli_screen", "ccli_custom_arrangement",
            "dom_id", "selected_layout_id",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE plan_items( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, " +
                "length_formatted TEXT, " +
                "item_type TEXT, " +
                "key_name TEXT, " +
                "sequence INTEGER, " +
                "arrangement_sequence_to_s TEXT, " +
                "description TEXT, " +
                "title TEXT, " +
                "music_stand_attachment_id TEXT, " +
                "song_id INTEGER, " +
                "arrangement_id INTEGER, " +
                "is_post_service INTEGER, " +
                "comments_count INTEGER, " +
                "is_header INTEGER, " +
                "key_id INTEGER, " +
                "ccli_recorded INTEGER, " +
                "length INTEGER, " +
                "ccli_print_single INTEGER, " +
                "ccli_print_collected INTEGER, " +
                "is_preservice INTEGER, " +
                "detail TEXT, " +
                "ccli_screen INTEGER, " +
                "ccli_custom_arrangement INTEGER, " +
                "dom_id TEXT, " +
                "selected_layout_id TEXT, " +
                "deleted_ind TEXT DEFAULT 'N');");

        database.execSQL("CREATE INDEX plan_items_idx1 ON plan_items(plan_id)");
        database.execSQL("CREATE INDEX plan_items_idx2 ON plan_items(id, plan_id)");
        database.execSQL("CREATE INDEX plan_items_idx3 ON plan_items(id)");

    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS plan_items_idx3");
        database.execSQL("DROP INDEX IF EXISTS plan_items_idx2");
        database.execSQL("DROP INDEX IF EXISTS plan_items_idx1");
        // The table is dropped after its indexes, and IF EXISTS lets the routine run on a database
        // where any of them is already gone.
        database.execSQL("DROP TABLE IF EXISTS plan_items");
    }
}
