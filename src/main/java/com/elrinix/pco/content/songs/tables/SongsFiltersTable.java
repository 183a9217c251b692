/*
 * Defines songs_filters, which holds filter text per organization; any live row for an
 * organization makes songs_view show only that organization's songs listed in filtered_songs.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class SongsFiltersTable {

    public static String[] columns = new String[]{
            "_id", "organization_id", "filter",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // No UNIQUE constraint, so an organization may have several rows; songs_view only checks
        // that at least one has deleted_ind 'N'.
        database.execSQL("CREATE TABLE songs_filters( _id INTEGER PRIMARY KEY AUTOINCREMENT, organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, filter TEXT, deleted_ind TEXT DEFAULT 'N');");
        database.execSQL("CREATE INDEX songs_filters_idx1 ON songs_filters(organization_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS songs_filters_idx1");
        database.execSQL("DROP TABLE IF EXISTS songs_filters");
    }

}
