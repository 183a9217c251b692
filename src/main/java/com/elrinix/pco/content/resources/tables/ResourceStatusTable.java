/*
 * Creates and drops the SQLite resource_status table, which keeps refreshing_from_server and
 * saving_content flags per resource name and id.
 */
package com.elrinix.pco.content.resources.tables;

import android.database.sqlite.SQLiteDatabase;

public class ResourceStatusTable {

    /**
     * Names the same five columns, in the same order, as the CREATE TABLE statement in
     * createTable.
     */
    public static String[] columns = {
            "_id",
            "resource_name",
            "resource_id",
            "refreshing_from_server",
            "saving_content"
    };

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE resource_status( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "resource_name TEXT, "
                        + "resource_id INTEGER, "
                        + "refreshing_from_server INTEGER, "
                        + "saving_content INTEGER);");

        // Index on the pair (resource_name, resource_id), the columns a resource is looked up by.
        db.execSQL("CREATE INDEX resource_status_idx1 ON resource_status(resource_name, resource_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS on both statements lets this run against a database where either is already
        // gone; the index is dropped before its table.
        db.execSQL("DROP INDEX IF EXISTS resource_status_idx1");
        db.execSQL("DROP TABLE IF EXISTS resource_status");
    }
}
