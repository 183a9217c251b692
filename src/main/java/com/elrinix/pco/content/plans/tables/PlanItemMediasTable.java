/*
 * Defines the plan_item_medias table, which links plan items to media rows in a sequence, with its
 * column list and its create and drop routines. Indexes exist for lookups from either side of the
 * link.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemMediasTable {

    public static String[] columns = new String[] { "_id",
            "plan_item_id", "media_id", "sequence", "deleted_ind" };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE plan_item_medias( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE, " +
                "media_id INTEGER REFERENCES medias(id) ON DELETE CASCADE, " +
                "sequence INTEGER, " +
                "deleted_ind TEXT DEFAULT 'N');");

        database.execSQL("CREATE INDEX plan_item_medias_idx1 ON plan_item_medias(plan_item_id)");
        // This index leads with media_id, so it serves lookups of the plan items that use a given
        // media, while idx1 serves the other direction.
        database.execSQL("CREATE INDEX plan_item_medias_idx2 ON plan_item_medias(media_id, plan_item_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS plan_item_medias_idx2");
        database.execSQL("DROP INDEX IF EXISTS plan_item_medias_idx1");
        database.execSQL("DROP TABLE IF EXISTS plan_item_medias");
    }
}
