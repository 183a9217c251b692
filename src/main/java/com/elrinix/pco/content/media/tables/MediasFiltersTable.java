/*
 * Stores filter strings per organization in one table indexed by organization_id. Upgrading drops
 * the index and the table, which loses every stored filter.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;

public class MediasFiltersTable {

    public static String[] columns = {
            "_id", "organization_id", "filter", "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // No column is UNIQUE, so the same filter can appear more than once for an organization.
        // The cascade on organization_id takes effect only when SQLite foreign key enforcement is
        // on.
        database.execSQL(
                "CREATE TABLE medias_filters(" +
                        " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE," +
                        " filter TEXT," +
                        " deleted_ind TEXT DEFAULT 'N');"
        );
        database.execSQL("CREATE INDEX medias_filters_idx1 ON medias_filters(organization_id)");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS medias_filters_idx1");
        database.execSQL("DROP TABLE IF EXISTS medias_filters");
    }

}
