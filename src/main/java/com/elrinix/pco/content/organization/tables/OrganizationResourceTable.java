/*
 * Creates and drops organization_resource, a table with no indexes and no unique or foreign key
 * constraint.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class OrganizationResourceTable {

    public static String[] columns = {
            "_id",
            "id",
            "logged_in_organization_id"
    };

    public static void createTable(SQLiteDatabase db) {
        // An insert that leaves out logged_in_organization_id stores -1 in it. Nothing stops two
        // rows from sharing the same id.
        db.execSQL("CREATE TABLE organization_resource(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER, " +
                "logged_in_organization_id INTEGER DEFAULT -1);");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS organization_resource");
    }
}
