/*
 * Creates and drops the linked_accounts table and its two indexes, and lists its columns for
 * queries. Both methods act only through the database handle that is passed in.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class LinkedAccountsTable {

    /**
     * Holds the same names as the CREATE statement, token and secret included, so a query that
     * uses this list returns those columns.
     */
    public static String[] columns = {
            "_id",
            "id",
            "name",
            "organization_id",
            "organization_name",
            "music_stand_enabled",
            "projector_enabled",
            "token",
            "secret",
            "order_index",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // Unlike the organization tables, organization_id here has no foreign key, so removing an
        // organization leaves these rows in place. An insert that omits order_index stores 0, and
        // one that omits deleted_ind stores 'N'.
        db.execSQL("CREATE TABLE linked_accounts(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "name TEXT null, " +
                "organization_id INTEGER, " +
                "organization_name TEXT null, " +
                "music_stand_enabled INTEGER, " +
                "projector_enabled INTEGER, " +
                "token TEXT, " +
                "secret TEXT, " +
                "order_index INTEGER DEFAULT 0, " +
                "deleted_ind TEXT DEFAULT 'N');");
        db.execSQL("CREATE INDEX linked_accounts_idx1 ON linked_accounts(id)");
        db.execSQL("CREATE INDEX linked_accounts_idx2 ON linked_accounts(organization_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets these statements run on a database where the table or the indexes were
        // never created.
        db.execSQL("DROP INDEX IF EXISTS linked_accounts_idx2");
        db.execSQL("DROP INDEX IF EXISTS linked_accounts_idx1");
        db.execSQL("DROP TABLE IF EXISTS linked_accounts");
    }

}
