/*
 * Defines the SQLite table of household member rows, each hanging off a parent row in people
 * through parent_person_id. It provides column names, a 14-entry projection, and create and drop
 * methods. createTable builds the table and indexes it on parent_person_id and on parent_person_id
 * with id. Deleting the parent person cascades to its member rows when foreign keys are enabled.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class HouseholdMembersTable {

    public static final String HOUSEHOLD_MEMBERS_TABLE = "household_members";

    /**
     * Here id is TEXT and not UNIQUE, so it compares as a string and may repeat, even under one
     * parent.
     */
    public static final String ID = "id";
    public static final String PERSON_ID = "person_id";
    public static final String PARENT_PERSON_ID = "parent_person_id";
    public static final String LAST_NAME = "last_name";
    public static final String FIRST_NAME = "first_name";
    /**
     * Stored as INTEGER with default 0; inserts that leave it out get 0.
     */
    public static final String CHILD = "child";
    public static final String FULL_NAME = "full_name";
    public static final String SCHEDULE_MANAGER_PERMISSION = "schedule_manager_permission";
    public static final String SCHEDULE_MANAGEE_PERMISSION = "schedule_managee_permission";
    public static final String PHOTO_THUMBNAIL_URL = "photo_thumbnail_url";
    public static final String INCLUDED_IN_FILTER = "included_in_filter";
    public static final String SEQUENCE = "sequence";
    public static final String DELETED_IND = "deleted_ind";

    /**
     * Unlike the constant order, this follows the CREATE order: _id, parent_person_id, id and
     * person_id are at indexes 0 to 3, and deleted_ind is at 13.
     */
    public static String[] householdMemberColumns = {
            BaseColumns._ID,
            PARENT_PERSON_ID,
            ID,
            PERSON_ID,
            CHILD,
            FULL_NAME,
            FIRST_NAME,
            LAST_NAME,
            PHOTO_THUMBNAIL_URL,
            SCHEDULE_MANAGEE_PERMISSION,
            SCHEDULE_MANAGER_PERMISSION,
            INCLUDED_IN_FILTER,
            SEQUENCE,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // Only parent_person_id carries a foreign key. person_id is an unconstrained integer. The
        // two permission columns are TEXT with no default, while child, included_in_filter and
        // sequence all default to 0.
        db.execSQL("CREATE TABLE " + HOUSEHOLD_MEMBERS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PARENT_PERSON_ID + " INTEGER REFERENCES " + PeopleTable.PEOPLE_TABLE + "(" + PeopleTable.ID + ") ON DELETE CASCADE, " +
                ID + " TEXT, " +
                PERSON_ID + " INTEGER, " +
                CHILD + " INTEGER DEFAULT 0, " +
                FULL_NAME + " TEXT, " +
                FIRST_NAME + " TEXT, " +
                LAST_NAME + " TEXT, " +
                PHOTO_THUMBNAIL_URL + " TEXT, " +
                SCHEDULE_MANAGEE_PERMISSION + " TEXT, " +
                SCHEDULE_MANAGER_PERMISSION + " TEXT, " +
                INCLUDED_IN_FILTER + " INTEGER DEFAULT 0, " +
                SEQUENCE + " INTEGER DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        // Single-column index on the foreign key, used by the cascade from people and by
        // per-parent queries.
        db.execSQL("CREATE INDEX " + HOUSEHOLD_MEMBERS_TABLE + "_idx1 ON " + HOUSEHOLD_MEMBERS_TABLE + "(" + PARENT_PERSON_ID + ")");
        // Composite index for finding one member by parent and id; its leading column duplicates
        // the coverage of idx1.
        db.execSQL("CREATE INDEX " + HOUSEHOLD_MEMBERS_TABLE + "_idx2 ON " + HOUSEHOLD_MEMBERS_TABLE + "(" + PARENT_PERSON_ID + "," + ID+ ")");
    }

    /**
     * Drops idx2, idx1, then the table, each with IF EXISTS.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + HOUSEHOLD_MEMBERS_TABLE + "_idx2");
        db.execSQL("DROP INDEX IF EXISTS " + HOUSEHOLD_MEMBERS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + HOUSEHOLD_MEMBERS_TABLE);
    }

}
