/*
 * Defines the SQLite table for available signup rows, one per person and service type. It supplies
 * column names, a ten-entry projection, and create and drop methods that manage the table together
 * with one index on person_id. The table has no foreign keys, so it can be created or dropped
 * independently of the people table.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class AvailableSignupsTable {

    public static final String AVAILABLE_SIGNUPS_TABLE = "available_signups";

    /**
     * Unlike most tables here, id is a plain INTEGER without UNIQUE, so several rows may share the
     * same id value.
     */
    public static final String ID = "id";
    public static final String PERSON_ID = "person_id";
    public static final String SERVICE_TYPE_NAME = "service_type_name";
    public static final String SERVICE_TYPE_ID = "service_type_id";
    /**
     * Stored as INTEGER; the column has no default, so it stays NULL unless an insert sets it.
     */
    public static final String SIGNUPS_AVAILABLE = "signups_available";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String ORGANIZATION_NAME = "organization_name";
    public static final String SORT_ORDER_INDEX = "sort_order_index";
    public static final String DELETED_IND = "deleted_ind";


    /**
     * Matches the CREATE column order, so a cursor from it has _id at 0, id at 1 and deleted_ind
     * at 9.
     */
    public static String[] availableSignupColumns = {
            BaseColumns._ID,
            ID,
            PERSON_ID,
            SERVICE_TYPE_NAME,
            SERVICE_TYPE_ID,
            SIGNUPS_AVAILABLE,
            ORGANIZATION_ID,
            ORGANIZATION_NAME,
            SORT_ORDER_INDEX,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // SORT_ORDER_INDEX defaults to 0 and DELETED_IND defaults to 'N' when an insert leaves
        // them out; all other columns default to NULL.
        db.execSQL("CREATE TABLE " + AVAILABLE_SIGNUPS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER, " +
                PERSON_ID + " INTEGER, " +
                SERVICE_TYPE_NAME + " TEXT, " +
                SERVICE_TYPE_ID + " INTEGER, " +
                SIGNUPS_AVAILABLE + " INTEGER, " +
                ORGANIZATION_ID + " INTEGER, " +
                ORGANIZATION_NAME + " TEXT, " +
                SORT_ORDER_INDEX + " INTEGER DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        // Only index on the table, so queries filtering by person_id use it, while lookups by id
        // or service_type_id scan the table.
        db.execSQL("CREATE INDEX " + AVAILABLE_SIGNUPS_TABLE + "_idx1 ON " + AVAILABLE_SIGNUPS_TABLE + "(" + PERSON_ID + ")");
    }

    /**
     * Index first, then table, both guarded by IF EXISTS, so running it twice or before
     * createTable does nothing harmful.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + AVAILABLE_SIGNUPS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + AVAILABLE_SIGNUPS_TABLE);
    }
}
