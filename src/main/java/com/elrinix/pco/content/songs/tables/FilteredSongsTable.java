/*
 * Defines filtered_songs, which lists song ids per organization; songs_view reads it together with
 * songs_filters to pick which songs appear.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class FilteredSongsTable {

    public static String[] columns = new String[] {
            "_id", "id", "organization_id",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // deleted_ind defaults to 'N', the value songs_view checks, so rows inserted without it
        // count as live.
        database.execSQL("CREATE TABLE filtered_songs( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX filtered_songs_idx1 ON filtered_songs(organization_id)");
        // The (organization_id, id) index matches the lookup songs_view makes for each song.
        database.execSQL("CREATE INDEX filtered_songs_idx2 ON filtered_songs(organization_id, id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS filtered_songs_idx1");
        database.execSQL("DROP INDEX IF EXISTS filtered_songs_idx2");
        database.execSQL("DROP TABLE IF EXISTS filtered_songs");
    }

}
