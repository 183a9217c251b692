/*
 * Defines the SQLite join table that links contact_data rows to address rows, one pair per row.
 * Both columns are foreign keys with ON DELETE CASCADE, so a link disappears when either side is
 * deleted, provided foreign keys are enabled. createTable adds a composite index on the pair, and
 * dropTable removes the index and then the table.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ContactAddressTable {

    public static final String CONTACT_DATA_ADDRESS_TABLE = "contact_data_addresses";

    public static final String CONTACT_ID = "contact_id";
    public static final String ADDRESS_ID = "address_id";

    /**
     * Three columns in CREATE order: _id, contact_id, address_id.
     */
    public static String[] contactAddressColumns = {
            BaseColumns._ID,
            CONTACT_ID,
            ADDRESS_ID
    };

    public static void createTable(SQLiteDatabase db) {
        // Nothing enforces uniqueness of a contact_id and address_id pair, so inserting the same
        // link twice creates two rows.
        db.execSQL("CREATE TABLE " + CONTACT_DATA_ADDRESS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CONTACT_ID + " INTEGER REFERENCES " + ContactDataTable.CONTACT_DATA_TABLE + "(" + ContactDataTable.ID + ") ON DELETE CASCADE, " +
                ADDRESS_ID + " INTEGER REFERENCES " + AddressesTable.ADDRESSES_TABLE + "(" + AddressesTable.ID + ") ON DELETE CASCADE" +
                ");");
        // As a leftmost-prefix index, it serves lookups by contact_id alone or by both columns,
        // but not by address_id alone.
        db.execSQL("CREATE INDEX " + CONTACT_DATA_ADDRESS_TABLE + "_idx1 ON " + CONTACT_DATA_ADDRESS_TABLE + "(" +   CONTACT_ID + ", " + ADDRESS_ID + ")");
    }

    /**
     * Index first, then table; IF EXISTS makes both steps no-ops when already gone.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + CONTACT_DATA_ADDRESS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + CONTACT_DATA_ADDRESS_TABLE);
    }
}
