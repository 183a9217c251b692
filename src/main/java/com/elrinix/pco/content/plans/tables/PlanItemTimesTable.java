/*
 * Defines the plan_item_times table, holding per-time rows for plan items, with its column list
 * and routines that create it with three indexes and drop it. Rows carry both a plan item and a
 * plan reference, so deleting either one removes them when foreign keys are enabled.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemTimesTable {

    public static String[] columns = new String[] { "_id",
            "id", "plan_item_id", "live_start", "live_end",
            "plan_id", "exclude", "time_id"
    };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE plan_item_times( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE, " +
                "live_start TEXT, " +
                "live_end TEXT, " +
                "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, " +
                "exclude INTEGER, " +
                "time_id INTEGER);");

        database.execSQL("CREATE INDEX plan_item_times_idx1 ON plan_item_times(plan_item_id)");
        database.execSQL("CREATE INDEX plan_item_times_idx2 ON plan_item_times(id, plan_item_id)");
        // This index serves that plan-wide lookup. idx1 and idx2 serve lookups by plan item and by
        // id.
        database.execSQL("CREATE INDEX plan_item_times_idx3 ON plan_item_times(plan_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS plan_item_times_idx3");
        database.execSQL("DROP INDEX IF EXISTS plan_item_times_idx2");
        database.execSQL("DROP INDEX IF EXISTS plan_item_times_idx1");
        database.execSQL("DROP TABLE IF EXISTS plan_item_times");
    }
}
