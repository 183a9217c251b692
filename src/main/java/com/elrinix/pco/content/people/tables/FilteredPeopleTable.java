/*
 * Defines the SQLite table listing person ids within an organization, with a text flag per row. It
 * holds a foreign key to organizations(id) that cascades on delete, plus two indexes, one on
 * organization_id and one on organization_id with id. createTable and dropTable manage the table
 * and both indexes.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FilteredPeopleTable {

    public static final String FILTERED_PEOPLE_TABLE = "filtered_people";

    public static final String ID = "id";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String DELETED_IND = "deleted_ind";

    /**
     * Four columns in CREATE order: _id, id, organization_id, deleted_ind.
     */
    public static String[] filteredPeopleColumns = {
            BaseColumns._ID,
            ID,
            ORGANIZATION_ID,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // id is UNIQUE across the whole table, not per organization, so the same id cannot be
        // stored under two organizations. The organization reference is written as a literal
        // organizations(id) rather than through a constant.
        db.execSQL("CREATE TABLE " + FILTERED_PEOPLE_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                ORGANIZATION_ID + " INTEGER REFERENCES organizations(id) ON DELETE CASCADE, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        db.execSQL("CREATE INDEX " + FILTERED_PEOPLE_TABLE + "_idx1 ON " + FILTERED_PEOPLE_TABLE + "(" +   ORGANIZATION_ID + ")");
        // The composite index serves queries filtering on organization_id together with id.
        db.execSQL("CREATE INDEX " + FILTERED_PEOPLE_TABLE + "_idx2 ON " + FILTERED_PEOPLE_TABLE + "(" +   ORGANIZATION_ID + ", " + ID + ")");
    }

    /**
     * Drops idx1, idx2 and then the table; IF EXISTS makes each step harmless when absent.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + FILTERED_PEOPLE_TABLE + "_idx1");
        db.execSQL("DROP INDEX IF EXISTS " + FILTERED_PEOPLE_TABLE + "_idx2");
        db.execSQL("DROP TABLE IF EXISTS " + FILTERED_PEOPLE_TABLE);
    }
}
