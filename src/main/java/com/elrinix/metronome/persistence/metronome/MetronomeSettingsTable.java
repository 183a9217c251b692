/*
 * Holds the schema for the metronome_settings table: an autoincrement id, the four key ids, a REAL
 * bpm and a TEXT meter. A non-unique index covers the four key ids in the order that lookups
 * filter on them. createTable can run repeatedly because both statements use IF NOT EXISTS.
 * upgradeTable either drops the table or rebuilds it by copying its rows through a temporary
 * table.
 */
package com.elrinix.metronome.persistence.metronome;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MetronomeSettingsTable {

    /**
     * Same order as the CREATE statement; used as the query projection, so readers look columns up
     * by name.
     */
    public static String[] COLUMNS = new String[]{
            BaseColumns._ID,
            "organization_id",
            "person_id",
            "song_id",
            "arrangement_id",
            "bpm",
            "meter"
    };

    private static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS metronome_settings( " +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "organization_id INTEGER, " +
                    "person_id INTEGER, " +
                    "song_id INTEGER, " +
                    "arrangement_id INTEGER, " +
                    "bpm REAL, " +
                    "meter TEXT);";

    private static final String INDEX_CREATE1 =
            "CREATE INDEX IF NOT EXISTS metronome_settings_idx1 ON metronome_settings(" +
                    "organization_id," +
                    "person_id," +
                    "song_id," +
                    "arrangement_id)";

    public static void createTable(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
        database.execSQL(INDEX_CREATE1);
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 1 data is discarded: the index and table are dropped, and the caller's onCreate
        // recreates them empty.
        if (oldVersion <= 1) {
            database.execSQL("DROP INDEX IF EXISTS metronome_settings_idx1");
            database.execSQL("DROP TABLE IF EXISTS metronome_settings");
        } else {
            createTable(database);
            // Creating first ensures the rename has a table to act on; the old rows then move to
            // temp and a fresh table is created.
            database.execSQL("ALTER TABLE metronome_settings RENAME TO temp;");
            createTable(database);
            // SELECT * copies by position, so temp must keep the same column count and order as
            // the new table.
            database.execSQL("INSERT into metronome_settings SELECT * FROM temp;");
            database.execSQL("DROP TABLE temp;");
        }
    }

}
