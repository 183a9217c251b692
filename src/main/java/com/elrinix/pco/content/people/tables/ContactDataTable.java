/*
 * Defines the SQLite table that ties a contact record id to a person, and acts as the parent for
 * the three contact join tables. When foreign keys are on, deleting a people row cascades here.
 * Removing a contact_data row then cascades into the address, email address and phone number link
 * tables that reference contact_data(id).
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ContactDataTable {

    public static final String CONTACT_DATA_TABLE = "contact_data";

    // ordered by their alphabetized column headers
    public static final String ID = "id";
    public static final String PERSON_ID = "person_id";

    public static String[] contactDataColumns = {
            BaseColumns._ID,
            ID,
            PERSON_ID
    };

    public static void createTable(SQLiteDatabase db) {
        // id must stay UNIQUE because the join tables use it as their foreign key target; SQLite
        // rejects foreign keys pointing at a non-unique column with a mismatch error.
        db.execSQL("CREATE TABLE " + CONTACT_DATA_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                PERSON_ID + " INTEGER REFERENCES " + PeopleTable.PEOPLE_TABLE + "(" + PeopleTable.ID + ") ON DELETE CASCADE" +
                ");");
        // Index on person_id lets the cascade from people, and per-person lookups, find contact
        // rows without scanning.
        db.execSQL("CREATE INDEX " + CONTACT_DATA_TABLE + "_idx1 ON " + CONTACT_DATA_TABLE + "(" +   PERSON_ID + ")");
    }

    /**
     * Drops the index, then the table, each guarded by IF EXISTS.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + CONTACT_DATA_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + CONTACT_DATA_TABLE);
    }
}
