/*
 * Defines the SQLite table for address rows: column name constants, a projection array and static
 * methods that create the table with an index on id and drop both again. createTable has no IF NOT
 * EXISTS, so it must only run when the table is absent. dropTable can run at any time.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class AddressesTable {

    /**
     * Table name used in every statement below; ContactAddressTable also uses it as the target of
     * its address_id foreign key.
     */
    public static final String ADDRESSES_TABLE = "addresses";

    // ordered by their alphabetized column headers
    public static final String CITY = "city";
    /**
     * id is declared UNIQUE, which SQLite requires of a column that foreign keys point at, and
     * contact_data_addresses.address_id points here. Removing UNIQUE would make inserts into that
     * table fail with a foreign key mismatch while enforcement is on.
     */
    public static final String ID = "id";
    public static final String LOCATION = "location";
    /**
     * The constant PRIMARY maps to primary_indicator; a bare column named primary would clash with
     * the SQL keyword.
     */
    public static final String PRIMARY = "primary_indicator";
    public static final String STATE = "state";
    public static final String STREET = "street";
    public static final String ZIP = "zip";

    /**
     * Projection listing all eight columns in the same order as the CREATE statement, so a cursor
     * built from it has _id at index 0 and id at index 1; the array is public and not final.
     */
    public static String[] addressColumns = {
            BaseColumns._ID,
            ID,
            CITY,
            STATE,
            STREET,
            ZIP,
            LOCATION,
            PRIMARY
    };

    public static void createTable(SQLiteDatabase db) {
        // The local _id autoincrements independently of id; SQLite lets several rows hold a NULL
        // id despite UNIQUE, and primary_indicator defaults to 0 when left out of an insert.
        db.execSQL("CREATE TABLE " + ADDRESSES_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                CITY + " TEXT, " +
                STATE + " TEXT, " +
                STREET + " TEXT, " +
                ZIP + " TEXT, " +
                LOCATION + " TEXT," +
                PRIMARY + " INTEGER DEFAULT 0" +
                ");");
        db.execSQL("CREATE INDEX " + ADDRESSES_TABLE + "_idx1 ON " + ADDRESSES_TABLE + "(" +   ID + ")");
    }

    /**
     * Drops the index first and then the table; IF EXISTS turns each statement into a no-op when
     * that object is already gone, so the method is safe to repeat.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + ADDRESSES_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + ADDRESSES_TABLE);
    }
}
