/*
 * Defines the SQLite table for email address rows: each holds an address, a location label and a
 * primary flag. The table has a UNIQUE id that contact_data_email_addresses references. It
 * provides a projection plus create and drop methods for the table and its id index.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class EmailAddressesTable {

    public static final String EMAIL_ADDRESSES_TABLE = "email_addresses";

    // ordered by their alphabetized column headers
    public static final String ADDRESS = "address";
    public static final String ID = "id";
    public static final String LOCATION = "location";
    public static final String PRIMARY = "primary_indicator";

    /**
     * Five columns in CREATE order, with the primary flag last at cursor index 4.
     */
    public static String[] emailAddressColumns = {
            BaseColumns._ID,
            ID,
            ADDRESS,
            LOCATION,
            PRIMARY
    };

    public static void createTable(SQLiteDatabase db) {
        // primary_indicator defaults to 0 when an insert omits it. id stays UNIQUE because the
        // email join table's foreign key points at it, and SQLite still allows several NULL ids.
        db.execSQL("CREATE TABLE " + EMAIL_ADDRESSES_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                ADDRESS + " TEXT, " +
                LOCATION + " TEXT," +
                PRIMARY + " INTEGER DEFAULT 0" +
                ");");
        db.execSQL("CREATE INDEX " + EMAIL_ADDRESSES_TABLE + "_idx1 ON " + EMAIL_ADDRESSES_TABLE + "(" +   ID + ")");
    }

    /**
     * Drops the index and then the table; IF EXISTS makes both safe to repeat.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + EMAIL_ADDRESSES_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + EMAIL_ADDRESSES_TABLE);
    }
}
