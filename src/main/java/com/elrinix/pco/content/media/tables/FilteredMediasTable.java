/*
 * Creates and drops a table of media ids tied to organizations, indexed on organization_id alone
 * and on organization_id with id. Upgrading simply drops the indexes and the table, discarding
 * their rows.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;

public class FilteredMediasTable {

    public static String[] columns = {
            "_id", "id", "organization_id",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // These statements lack IF NOT EXISTS, so calling createTable when the table exists
        // throws. id is UNIQUE, so inserting a repeated id fails unless the insert uses a conflict
        // clause.
        database.execSQL(
                "CREATE TABLE filtered_medias(" +
                        " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " id INTEGER UNIQUE," +
                        " organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE," +
                        " deleted_ind TEXT DEFAULT 'N');"
        );
        database.execSQL("CREATE INDEX filtered_medias_idx1 ON filtered_medias(organization_id)");
        database.execSQL("CREATE INDEX filtered_medias_idx2 ON filtered_medias(organization_id, id)");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS filtered_medias_idx1");
        database.execSQL("DROP INDEX IF EXISTS filtered_medias_idx2");
        database.execSQL("DROP TABLE IF EXISTS filtered_medias");
    }
}
