/*
 * Defines the cached medias table for organizations: a column list in CREATE order, a create step
 * with three indexes, and an upgrade step. The upgrade drops everything, so cached medias are
 * discarded on any upgrade.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;

public class MediasTable {

    public static String[] columns = {
            "_id", "id", "organization_id",
            "last_scheduled_id", "media_type",
            "media_type_name", "themes",
            "image_url", "length", "title",
            "notes", "creator", "preview_url",
            "thumbnail_url", "formatted_length",
            "last_scheduled_dates",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // id is UNIQUE and separate from the autoincrement _id, so a second row with the same id
        // fails unless the insert uses a conflict clause. The CREATE has no IF NOT EXISTS, so it
        // throws if the table already exists.
        database.execSQL(
                "CREATE TABLE medias(" +
                        " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " id INTEGER UNIQUE," +
                        " organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE," +
                        " last_scheduled_id INTEGER," +
                        " media_type TEXT," +
                        " media_type_name TEXT," +
                        " themes TEXT," +
                        " image_url TEXT," +
                        " length INTEGER," +
                        " title TEXT," +
                        " notes TEXT," +
                        " creator TEXT," +
                        " preview_url TEXT," +
                        " thumbnail_url TEXT," +
                        " formatted_length TEXT," +
                        " last_scheduled_dates TEXT," +
                        " deleted_ind TEXT DEFAULT 'N');"
        );
        database.execSQL("CREATE INDEX medias_idx1 ON medias(id)");
        database.execSQL("CREATE INDEX medias_idx2 ON medias(organization_id, id)");
        // idx3 lets queries that constrain organization_id, or organization_id with media_type,
        // use an index.
        database.execSQL("CREATE INDEX medias_idx3 ON medias(organization_id, media_type)");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Indexes are dropped before the table, and IF EXISTS lets each statement run even on a
        // database where they were never created.
        database.execSQL("DROP INDEX IF EXISTS medias_idx3");
        database.execSQL("DROP INDEX IF EXISTS medias_idx2");
        database.execSQL("DROP INDEX IF EXISTS medias_idx1");
        database.execSQL("DROP TABLE IF EXISTS medias");
    }
}
