/*
 * Defines the SQLite table for availability conflict rows, including column names, a 21-entry
 * projection and create and drop methods. Each row may hang off a row in the people table through
 * parent_person_id, which cascades on delete. createTable builds the table and then indexes on id
 * and person_id. dropTable removes those indexes in reverse order before dropping the table.
 * Because the foreign key targets people(id), the people table from PeopleTable must exist before
 * rows with a non-null parent are inserted while SQLite foreign key enforcement is on.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class AvailabilityConflictsTable {

    public static final String AVAILABILITY_CONFLICTS_TABLE = "availability_conflicts";

    public static final String CREATED_AT = "created_at";
    public static final String DESCRIPTION = "description";
    public static final String ENDS_AT = "ends_at";
    public static final String GROUP_IDENTIFIER = "group_identifier";
    public static final String ID = "id";
    public static final String ORGANIZATION_ID = "organization_id";
    /**
     * Only this column carries the foreign key to people; PERSON_ID below is a plain integer with
     * no constraint and no cascade.
     */
    public static final String PARENT_PERSON_ID = "parent_person_id";
    public static final String PERSON_ID = "person_id";
    public static final String REASON = "reason";
    public static final String REPEAT_FREQUENCY = "repeat_frequency";
    public static final String REPEAT_INTERVAL = "repeat_interval";
    public static final String REPEAT_PERIOD = "repeat_period";
    public static final String REPEAT_UNTIL = "repeat_until";
    public static final String SETTINGS = "settings";
    public static final String SHARE = "share";
    public static final String SORT_ORDER_INDEX = "sort_order_index";
    public static final String STARTS_AT = "starts_at";
    public static final String TIME_ZONE = "time_zone";
    public static final String UPDATED_AT = "updated_at";
    /**
     * Text flag column; rows inserted without a value get 'N' from the column default.
     */
    public static final String DELETED_IND = "deleted_ind";


    /**
     * Lists every column in exactly the CREATE order, so a cursor from this projection has _id at
     * 0, id at 1, parent_person_id at 2 and deleted_ind at 20.
     */
    public static String[] availabilityConflictColumns = {
            BaseColumns._ID,
            ID,
            PARENT_PERSON_ID,
            PERSON_ID,
            ORGANIZATION_ID,
            CREATED_AT,
            DESCRIPTION,
            ENDS_AT,
            REASON,
            REPEAT_FREQUENCY,
            REPEAT_INTERVAL,
            REPEAT_PERIOD,
            REPEAT_UNTIL,
            SETTINGS,
            SHARE,
            STARTS_AT,
            TIME_ZONE,
            UPDATED_AT,
            GROUP_IDENTIFIER,
            SORT_ORDER_INDEX,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // Timestamps, repeat fields and settings are all stored as TEXT, so ordering by them
        // compares strings, not dates. SHARE is INTEGER and SORT_ORDER_INDEX defaults to 0. The
        // cascade removes conflict rows when their people row is deleted, but only on connections
        // with foreign keys enabled.
        db.execSQL("CREATE TABLE " + AVAILABILITY_CONFLICTS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                PARENT_PERSON_ID + " INTEGER REFERENCES " + PeopleTable.PEOPLE_TABLE + "(" + PeopleTable.ID + ") ON DELETE CASCADE, " +
                PERSON_ID + " INTEGER, " +
                ORGANIZATION_ID + " INTEGER, " +
                CREATED_AT + " TEXT, " +
                DESCRIPTION + " TEXT, " +
                ENDS_AT + " TEXT, " +
                REASON + " TEXT, " +
                REPEAT_FREQUENCY + " TEXT, " +
                REPEAT_INTERVAL + " TEXT, " +
                REPEAT_PERIOD + " TEXT, " +
                REPEAT_UNTIL + " TEXT, " +
                SETTINGS + " TEXT, " +
                SHARE + " INTEGER, " +
                STARTS_AT + " TEXT, " +
                TIME_ZONE + " TEXT, " +
                UPDATED_AT + " TEXT, " +
                GROUP_IDENTIFIER + " TEXT, " +
                SORT_ORDER_INDEX + " INTEGER DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        db.execSQL("CREATE INDEX " + AVAILABILITY_CONFLICTS_TABLE + "_idx1 ON " + AVAILABILITY_CONFLICTS_TABLE + "(" + ID + ")");
        // This index is on person_id, not parent_person_id, so lookups by the foreign key column
        // get no dedicated index.
        db.execSQL("CREATE INDEX " + AVAILABILITY_CONFLICTS_TABLE + "_idx2 ON " + AVAILABILITY_CONFLICTS_TABLE + "(" + PERSON_ID + ")");
    }

    /**
     * Drops idx2, then idx1, then the table. IF EXISTS makes each statement harmless when the
     * object is missing, for example after a partial createTable.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + AVAILABILITY_CONFLICTS_TABLE + "_idx2");
        db.execSQL("DROP INDEX IF EXISTS " + AVAILABILITY_CONFLICTS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + AVAILABILITY_CONFLICTS_TABLE);
    }
}
