/*
 * Defines the plan_notes table, holding category-labelled notes for whole plans, with its column
 * list and routines that create it with three indexes and drop them. Notes are removed with their
 * plan when foreign keys are enabled.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanNotesTable {

    public static String[] columns = new String[] { "_id",
            "id", "plan_id", "category_name", "category_sequence",
            "note", "category_id", "deleted_ind" };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE plan_notes( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, " +
                "category_name TEXT, " +
                "category_sequence INTEGER, " +
                "note TEXT, " +
                "category_id INTEGER, " +
                "deleted_ind TEXT DEFAULT 'N');");

        database.execSQL("CREATE INDEX plan_notes_idx1 ON plan_notes(plan_id)");
        database.execSQL("CREATE INDEX plan_notes_idx2 ON plan_notes(id, plan_id)");
        // This index fits lookups of one category's notes within a plan, and it also serves
        // lookups by plan_id alone.
        database.execSQL("CREATE INDEX plan_notes_idx3 ON plan_notes(plan_id, category_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS plan_notes_idx3");
        database.execSQL("DROP INDEX IF EXISTS plan_notes_idx2");
        database.execSQL("DROP INDEX IF EXISTS plan_notes_idx1");
        database.execSQL("DROP TABLE IF EXISTS plan_notes");
    }
}
