/*
 * Defines song_scheduled_instances, which records where a song was scheduled: plan, service type,
 * arrangement and key, with names stored next to their ids. Unlike the other song tables, id is
 * TEXT and is unique only together with scope.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class SongScheduledInstancesTable {

    public static String[] columns = new String[]{
            "_id", "id", "scope",
            "song_id", "service_type_id",
            "service_type_name", "plan_id",
            "plan_dates", "arrangement_id",
            "arrangement_name", "key_id",
            "key_name", "plan_sort_date",
            "upcoming", "order_index",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // upcoming and order_index default to 0 when an insert omits them; deleted_ind has no
        // default here, unlike songs.
        database.execSQL("CREATE TABLE song_scheduled_instances( _id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, scope TEXT, song_id INTEGER, service_type_id INTEGER, service_type_name TEXT, plan_id INTEGER, plan_dates TEXT, arrangement_id INTEGER, arrangement_name TEXT, key_id INTEGER, key_name TEXT, plan_sort_date TEXT, upcoming INTEGER DEFAULT 0, order_index INTEGER DEFAULT 0, deleted_ind TEXT);");
        // Lets the same id appear once per scope; inserting an existing (id, scope) pair fails
        // unless the insert uses a conflict clause such as REPLACE.
        database.execSQL("CREATE UNIQUE INDEX song_scheduled_instances_unique_index ON song_scheduled_instances(id,scope)");
        database.execSQL("CREATE INDEX song_scheduled_instances_idx1 ON song_scheduled_instances(song_id)");
        // idx2 serves lookups by song and arrangement together, idx1 serves lookups by song alone.
        database.execSQL("CREATE INDEX song_scheduled_instances_idx2 ON song_scheduled_instances(song_id,arrangement_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        // could've just dropped table, indexes go away at the same time
        database.execSQL("DROP INDEX IF EXISTS song_scheduled_instances_unique_index");
        database.execSQL("DROP INDEX IF EXISTS song_scheduled_instances_idx1");
        database.execSQL("DROP INDEX IF EXISTS song_scheduled_instances_idx2");
        database.execSQL("DROP TABLE IF EXISTS song_scheduled_instances");
    }

}
