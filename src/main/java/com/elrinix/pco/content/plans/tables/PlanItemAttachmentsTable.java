/*
 * Defines the table linking plan items to attachment ids, with its column list and routines that
 * create it with two indexes and drop them again. Unlike the sibling tables, it has no deleted_ind
 * column.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanItemAttachmentsTable {

    public static String[] columns = new String[] { "_id",
            "plan_item_id", "attachment_id" };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE plan_items_attachments( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "plan_item_id INTEGER REFERENCES plan_items(id) ON DELETE CASCADE, " +
                "attachment_id TEXT);");

        // indexed by plan item for the attachments of a plan item, and by attachment
        // for the plan items related to a given attachment
        database.execSQL("CREATE INDEX plan_items_attachments_idx1 ON plan_items_attachments(plan_item_id)");

        // Because this index holds both columns, it can answer an attachment lookup and return
        // plan item ids without reading the table rows.
        database.execSQL("CREATE INDEX plan_items_attachments_idx2 ON plan_items_attachments(attachment_id, plan_item_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS plan_items_attachments_idx2");
        database.execSQL("DROP INDEX IF EXISTS plan_items_attachments_idx1");
        database.execSQL("DROP TABLE IF EXISTS plan_items_attachments");
    }
}
