/*
 * Defines the SQLite join table linking contact_data rows to phone number rows. Both foreign keys
 * cascade on delete, so a link vanishes with either end when foreign keys are enabled. createTable
 * adds a composite index, and dropTable removes the index and then the table.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ContactPhoneNumberTable {

    public static final String CONTACT_DATA_PHONE_NUMBER_TABLE = "contact_data_phone_numbers";

    // ordered by their alphabetized column headers
    public static final String CONTACT_ID = "contact_id";
    public static final String PHONE_NUMBER_ID = "phone_number_id";

    /**
     * Columns in CREATE order: _id at 0, contact_id at 1, phone_number_id at 2.
     */
    public static String[] contactPhoneNumberColumns = {
            BaseColumns._ID,
            CONTACT_ID,
            PHONE_NUMBER_ID
    };

    public static void createTable(SQLiteDatabase db) {
        // The referenced phone_numbers.id and contact_data.id are both UNIQUE, as SQLite requires
        // for foreign key targets. The pair itself has no uniqueness, so the same link can be
        // stored twice.
        db.execSQL("CREATE TABLE " + CONTACT_DATA_PHONE_NUMBER_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CONTACT_ID + " INTEGER REFERENCES " + ContactDataTable.CONTACT_DATA_TABLE + "(" + ContactDataTable.ID + ") ON DELETE CASCADE, " +
                PHONE_NUMBER_ID + " INTEGER REFERENCES " + PhoneNumbersTable.PHONE_NUMBERS_TABLE + "(" + PhoneNumbersTable.ID + ") ON DELETE CASCADE" +
                ");");
        // Leftmost-prefix index that helps lookups by contact_id but not lookups by
        // phone_number_id alone.
        db.execSQL("CREATE INDEX " + CONTACT_DATA_PHONE_NUMBER_TABLE + "_idx1 ON " + CONTACT_DATA_PHONE_NUMBER_TABLE + "(" +   CONTACT_ID + ", " + PHONE_NUMBER_ID + ")");
    }

    /**
     * Index, then table, each with IF EXISTS.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + CONTACT_DATA_PHONE_NUMBER_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + CONTACT_DATA_PHONE_NUMBER_TABLE);
    }
}
