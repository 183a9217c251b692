/*
 * Defines the people_plans join table, which links people to plans with an ordering index,
 * together with its column list and its create and drop routines.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PeoplePlansTable {

    public static String[] columns = new String[] { "_id",
            "person_id", "plan_id", "order_index", "deleted_ind" };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE people_plans( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "person_id INTEGER REFERENCES people(id) ON DELETE CASCADE, " +
                "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, " +
                "order_index INTEGER DEFAULT 0, " +
                "deleted_ind TEXT DEFAULT 'N');");

        // The composite index serves lookups by person_id alone or by both columns, but not by
        // plan_id alone.
        database.execSQL("CREATE INDEX people_plans_idx1 ON people_plans(person_id, plan_id)");

    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS people_plans_idx1");
        database.execSQL("DROP TABLE IF EXISTS people_plans");
    }
}
