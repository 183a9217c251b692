/*
 * Only removes the legacy arrangements_properties table and its index; createTable adds nothing.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class ArrangmentPropertiesTable {

    public static void createTable(SQLiteDatabase database) {
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS arrangements_properties_idx1");
        database.execSQL("DROP TABLE IF EXISTS arrangements_properties");
    }

}
