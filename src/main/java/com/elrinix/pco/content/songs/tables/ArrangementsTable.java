/*
 * Holds the SQLite schema for arrangements: the column name list and the statements that create
 * and drop the table with its two indexes.
 */
package com.elrinix.pco.content.songs.tables;

import android.database.sqlite.SQLiteDatabase;

public class ArrangementsTable {

    /**
     * Same names and order as the CREATE TABLE statement below; keep both in step when adding a
     * column.
     */
    public static String[] columns = new String[]{
            "_id", "id", "name",
            "bpm", "length", "sequence",
            "meter", "song_id", "updated_by_id",
            "created_by_id", "updated_at", "created_at",
            "notes", "chord_chart", "chord_chart_key",
            "chord_chart_font", "chord_chart_columns",
            "chord_chart_font_size", "has_chords",
            "has_chord_chart", "isrc", "rehearsal_mix_id",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        // _id is the local autoincrement key while id holds the UNIQUE server id; song_id
        // references songs(id) with ON DELETE CASCADE, so deleting a song removes its arrangements
        // when SQLite foreign key enforcement is on.
        database.execSQL("CREATE TABLE arrangements( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER UNIQUE, name TEXT, bpm REAL, length INTEGER, sequence TEXT, meter TEXT, song_id INTEGER REFERENCES songs(id) ON DELETE CASCADE, updated_by_id INTEGER, created_by_id INTEGER, updated_at TEXT, created_at TEXT, notes TEXT, chord_chart TEXT, chord_chart_key TEXT, chord_chart_font TEXT, chord_chart_columns INTEGER, chord_chart_font_size INTEGER, has_chords INTEGER, has_chord_chart INTEGER, isrc TEXT, rehearsal_mix_id TEXT, deleted_ind TEXT);");
        database.execSQL("CREATE INDEX arrangements_idx1 ON arrangements(id)");
        database.execSQL("CREATE INDEX arrangements_idx2 ON arrangements(song_id)");
    }

    /**
     * oldVersion and newVersion are not used; IF EXISTS lets this run on a database where the
     * table or indexes were never created.
     */
    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS arrangements_idx2");
        database.execSQL("DROP INDEX IF EXISTS arrangements_idx1");
        database.execSQL("DROP TABLE IF EXISTS arrangements");
    }

}
