/*
 * Defines the saved_logins SQLite table, with its column list, creation and schema upgrade.
 * createTable is idempotent, and upgradeTable either drops the table or rebuilds it with the
 * current schema while copying the old rows over.
 */
package com.elrinix.pco.content.login.tables;

import android.database.sqlite.SQLiteDatabase;

public class SavedLoginsTable {

    /**
     * Column names in table order, matching the CREATE statement below, including their spelling.
     */
    public static String[] columns = {
        "_id",
        "person_name",
        "person_id",
        "organization_name",
        "organization_id",
        "oauth_token",
        "ouath_token_secret",
        "ouath_token_raw_response",
        "previous_session_date",
        "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // New rows get deleted_ind 'N' unless a value is given.
        db.execSQL("CREATE TABLE IF NOT EXISTS saved_logins" +
                "( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "person_name TEXT, " +
                "person_id INTEGER, " +
                "organization_name TEXT, " +
                "organization_id INTEGER, " +
                "oauth_token TEXT, " +
                "ouath_token_secret TEXT, " +
                "ouath_token_raw_response TEXT, " +
                "previous_session_date TEXT, " +
                "deleted_ind TEXT DEFAULT 'N'" +
                ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS saved_logins_idx1 ON saved_logins(_id)");
    }

    /**
     * For oldVersion 65 or lower, the table and its index are dropped and not recreated here. For
     * later versions, the table is rebuilt in place.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 65) {
            db.execSQL("DROP INDEX IF EXISTS saved_logins_idx1");
            db.execSQL("DROP TABLE IF EXISTS saved_logins");
        } else {
            // Creating first makes sure a table exists to rename, even if it was missing.
            SavedLoginsTable.createTable(db);
            db.execSQL("ALTER TABLE saved_logins RENAME TO temp;");
            SavedLoginsTable.createTable(db);
            // SELECT * copies by column position, so temp must have the same column count and
            // order as the new table, or the insert fails.
            db.execSQL("INSERT into saved_logins SELECT * FROM temp;");
            db.execSQL("DROP TABLE temp;");
        }
    }
}
