/*
 * Defines the medias_plans join table, which links media rows to plans with an ordering index,
 * together with its column list and its create and drop routines.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class MediaPlansTable {

    public static String[] columns = new String[] { "_id",
            "media_id", "plan_id", "order_index", "deleted_ind" };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE medias_plans( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "media_id INTEGER REFERENCES medias(id) ON DELETE CASCADE, " +
                "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, " +
                "order_index INTEGER DEFAULT 0, " +
                "deleted_ind TEXT DEFAULT 'N');");

        // The composite index serves lookups by media_id alone or by both columns, but not by
        // plan_id alone.
        database.execSQL("CREATE INDEX medias_plans_idx1 ON medias_plans(media_id, plan_id)");

    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS medias_plans_idx1");
        database.execSQL("DROP TABLE IF EXISTS medias_plans");
    }
}
