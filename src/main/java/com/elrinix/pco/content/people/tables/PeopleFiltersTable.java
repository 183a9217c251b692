/*
 * Defines the SQLite table that stores one text filter per row, keyed by organization and person.
 * organization_id references organizations(id) and cascades on delete when foreign keys are
 * enabled. The class provides a projection plus create and drop methods for the table and its
 * composite index.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PeopleFiltersTable {

    public static final String PEOPLE_FILTERS_TABLE = "people_filters";

    public static final String ORGANIZATION_ID = "organization_id";
    public static final String PERSON_ID = "person_id";
    public static final String FILTER = "filter";
    public static final String DELETED_IND = "deleted_ind";

    /**
     * Five columns in CREATE order, with filter at cursor index 3.
     */
    public static String[] peopleFilterColumns = {
            BaseColumns._ID,
            ORGANIZATION_ID,
            PERSON_ID,
            FILTER,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // Nothing limits a person to one filter per organization, so several rows can share the
        // same organization_id and person_id.
        db.execSQL("CREATE TABLE " + PEOPLE_FILTERS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ORGANIZATION_ID + " INTEGER REFERENCES organizations(id) ON DELETE CASCADE, " +
                PERSON_ID + " INTEGER, " +
                FILTER + " TEXT, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        // Composite index on organization_id then person_id serves lookups by organization alone
        // or by both.
        db.execSQL("CREATE INDEX " + PEOPLE_FILTERS_TABLE + "_idx1 ON " + PEOPLE_FILTERS_TABLE + "(" + ORGANIZATION_ID + "," + PERSON_ID +  ")");
    }

    /**
     * Index, then table, both behind IF EXISTS.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + PEOPLE_FILTERS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + PEOPLE_FILTERS_TABLE);
    }

}
