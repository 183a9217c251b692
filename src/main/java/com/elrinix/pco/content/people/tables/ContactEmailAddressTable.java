/*
 * Defines the SQLite join table linking contact_data rows to email address rows. Each side
 * cascades on delete, so removing the contact or the email address removes the link when foreign
 * keys are enabled. It holds a composite index on the pair and offers create and drop methods.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ContactEmailAddressTable {

    public static final String CONTACT_DATA_EMAIL_ADDRESS_TABLE = "contact_data_email_addresses";

    // ordered by their alphabetized column headers
    public static final String CONTACT_ID = "contact_id";
    public static final String EMAIL_ADDRESS_ID = "email_address_id";

    /**
     * Cursor order is _id, contact_id, email_address_id, matching the CREATE statement.
     */
    public static String[] contactEmailAddressColumns = {
            BaseColumns._ID,
            CONTACT_ID,
            EMAIL_ADDRESS_ID
    };

    public static void createTable(SQLiteDatabase db) {
        // There is no UNIQUE on the pair, so duplicate links are stored as separate rows; both
        // referenced tables must exist, with unique id columns, before linked rows are inserted
        // under enforcement.
        db.execSQL("CREATE TABLE " + CONTACT_DATA_EMAIL_ADDRESS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CONTACT_ID + " INTEGER REFERENCES " + ContactDataTable.CONTACT_DATA_TABLE + "(" + ContactDataTable.ID + ") ON DELETE CASCADE, " +
                EMAIL_ADDRESS_ID + " INTEGER REFERENCES " + EmailAddressesTable.EMAIL_ADDRESSES_TABLE + "(" + EmailAddressesTable.ID + ") ON DELETE CASCADE" +
                ");");
        // Serves queries by contact_id, or by contact_id with email_address_id, but not by
        // email_address_id alone.
        db.execSQL("CREATE INDEX " + CONTACT_DATA_EMAIL_ADDRESS_TABLE + "_idx1 ON " + CONTACT_DATA_EMAIL_ADDRESS_TABLE + "(" +   CONTACT_ID + ", " + EMAIL_ADDRESS_ID + ")");
    }

    /**
     * Removes the index before the table, using IF EXISTS so that repeat calls are harmless.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + CONTACT_DATA_EMAIL_ADDRESS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + CONTACT_DATA_EMAIL_ADDRESS_TABLE);
    }
}
