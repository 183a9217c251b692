/*
 * Defines the schema of the SQLite table that holds sent messages, with two indexes. Helpers
 * create it and drop it. The `columns` array is the single list of column names, and `createTable`
 * refers to those names by their array position.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;

public class SentMessagesTable {

    /**
     * Each position is fixed: `createTable` uses these entries by index to pick each column's
     * type. Inserting or reordering a name therefore silently changes which column gets which
     * type. Entry 0 is spelled out in the SQL rather than read from here.
     */
    public static String[] columns = new String[]{"_id", "id", "person_id", "message_group_id", "message_group_count",
            "message_group_subject", "app_name", "bounced_at", "created_at", "delivery_status", "file_url",
            "from_address", "from_name", "kind", "read_at", "reject_reason", "reject_notification_sent_at",
            "sent_at", "subject", "to_addresses", "to_person_id", "sort_order_index", "deleted_ind"};

    public static void createTable(SQLiteDatabase db) {
        // Column `id` is TEXT UNIQUE, so a second insert with the same id fails rather than
        // creating a duplicate. `sort_order_index` defaults to 0 and `deleted_ind` defaults to
        // 'N', so rows inserted without them count as live.
        db.execSQL("CREATE TABLE sent_messages( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "

                + columns[1] + " TEXT UNIQUE, "
                + columns[2] + " INTEGER, "
                + columns[3] + " TEXT, "
                + columns[4] + " INTEGER, "
                + columns[5] + " TEXT, "
                + columns[6] + " TEXT, "
                + columns[7] + " TEXT, "
                + columns[8] + " TEXT, "
                + columns[9] + " TEXT, "
                + columns[10] + " TEXT, "
                + columns[11] + " TEXT, "
                + columns[12] + " TEXT, "
                + columns[13] + " TEXT, "
                + columns[14] + " TEXT, "
                + columns[15] + " TEXT, "
                + columns[16] + " TEXT, "
                + columns[17] + " TEXT, "
                + columns[18] + " TEXT, "
                + columns[19] + " TEXT, "
                + columns[20] + " INTEGER, "
                + columns[21] + " INTEGER DEFAULT 0, "
                + columns[22] + " TEXT DEFAULT 'N');");

        // One index is on `id` and one on `message_group_id`, the two columns these statements
        // expect lookups on.
        db.execSQL("CREATE INDEX sent_messages_idx1 ON sent_messages(" + columns[1] + ")");
        db.execSQL("CREATE INDEX sent_messages_idx2 ON sent_messages(" + columns[3] + ")");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both indexes are dropped before their table, and IF EXISTS keeps each step from failing
        // when the object was never created.
        db.execSQL("DROP INDEX IF EXISTS sent_messages_idx2");
        db.execSQL("DROP INDEX IF EXISTS sent_messages_idx1");
        db.execSQL("DROP TABLE IF EXISTS sent_messages");
    }

}
