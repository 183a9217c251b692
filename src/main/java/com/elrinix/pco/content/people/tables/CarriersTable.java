/*
 * Defines a small SQLite lookup table of carrier entries keyed by a text key, with a name and a
 * value per row. It provides a projection plus create and drop methods that manage the table and
 * an index on key.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class CarriersTable {

    public static final String CARRIERS_TABLE = "carriers";

    public static final String KEY = "key";
    public static final String CARRIER_NAME = "carrier_name";
    public static final String CARRIER_VALUE = "carrier_value";

    /**
     * Four columns in CREATE order: _id, key, carrier_name, carrier_value.
     */
    public static String[] carrierColumns = {
            BaseColumns._ID,
            KEY,
            CARRIER_NAME,
            CARRIER_VALUE
    };

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CARRIERS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY + " TEXT, " +
                CARRIER_NAME + " TEXT, " +
                CARRIER_VALUE + " TEXT" +
                ");");
        // The index on key is not UNIQUE, so the same key may appear on several rows and a lookup
        // by key can return more than one.
        db.execSQL("CREATE INDEX " + CARRIERS_TABLE + "_idx1 ON " + CARRIERS_TABLE + "(" + KEY + ")");
    }

    /**
     * Removes the index and then the table; IF EXISTS keeps both steps from failing when nothing
     * exists yet.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + CARRIERS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + CARRIERS_TABLE);
    }

}
