/*
 * Keeps only cleanup for a retired table: createTable does nothing, and upgradeTable drops the old
 * index and table if they are present.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class MediaPropertiesTable {

    public static void createTable(SQLiteDatabase database) {
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS medias_properties_idx1");
        database.execSQL("DROP TABLE IF EXISTS medias_properties");
    }
}
