/*
 * Defines the songs table, with a local autoincrement _id and a UNIQUE server id, plus its column
 * list and its create and drop statements.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class SongsTable {

    /**
     * Same names and order as SongsView.columns, so one projection fits both the table and the
     * view.
     */
    public static String[] columns = new String[] {
            "_id", "id", "organization_id",
            "created_by_id", "themes", "author",
            "created_at", "last_plan_id", "updated_by_id",
            "title", "notes", "admin",
            "streamable", "updated_at", "hidden",
            "ccli_id", "copyright", "last_scheduled_at",
            "last_scheduled_at_order_index", "last_scheduled_short_dates",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // organization_id cascades from organizations(id); deleted_ind defaults to 'N' and
        // last_scheduled_at_order_index to 0 when an insert omits them.
        database.execSQL("CREATE TABLE songs( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, created_by_id INTEGER, themes TEXT, author TEXT, created_at TEXT, last_plan_id INTEGER, updated_by_id INTEGER, title TEXT, notes TEXT, admin TEXT, streamable TEXT, updated_at TEXT, hidden INTEGER, ccli_id INTEGER, copyright TEXT, last_scheduled_at TEXT, last_scheduled_at_order_index INTEGER DEFAULT 0, last_scheduled_short_dates TEXT, deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX songs_idx1 ON songs(id)");
        // The (organization_id, id) index matches the filtered_songs lookup made by songs_view.
        database.execSQL("CREATE INDEX songs_idx2 ON songs(organization_id, id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS songs_idx2");
        database.execSQL("DROP INDEX IF EXISTS songs_idx1");
        database.execSQL("DROP TABLE IF EXISTS songs");
    }

}
