/*
 * Defines the SQLite schema for cached audio playlist items. It provides a column name array for
 * projections, a create step that builds the table plus four indexes, and an upgrade step. The
 * upgrade either drops the table or rebuilds it by copying rows through a temporary table. Every
 * createTable statement uses IF NOT EXISTS, so it can run against a database where the table or
 * its indexes already exist.
 */
package com.elrinix.pco.content.media.tables;

import android.database.sqlite.SQLiteDatabase;

public class AudioPlayListItemsTable {

    /**
     * Lists the columns in the same order as the CREATE statement, so it serves as a full
     * projection in the same order SELECT * returns.
     */
    public static String[] columns = {
            "_id", "playlist_id", "playlist_section_id",
            "playlist_section_name", "playlist_owner_id", "attachment_id",
            "attachment_type", "attachment_filename", "attachment_url",
            "attachment_streamable", "attachment_web_streamable",
            "attachment_downloadable", "attachment_allow_mp3_download",
            "attachment_content_type", "attachment_secure_link", "attachment_size",
            "comma_separated_attachment_type_ids", "attachment_remote_link",
            "attachment_expires_at", "attachment_part_image_url",
            "attachment_api_link", "attachment_has_preview",
            "attachment_updated_at", "arrangement_bpm", "song_key_name",
            "artwork_url", "arrangement_name", "song_name", "sequence",
            "section_sequence", "loop_start", "loop_end", "skip",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // The streamable, downloadable, mp3 and preview columns default to 0, and arrangement_bpm
        // defaults to REAL 0.0. The two loop columns default to -1 rather than 0. deleted_ind
        // starts as 'N' unless an insert supplies a value, and attachment_id is TEXT, not INTEGER.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS audio_playlist_items(" +
                        " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " playlist_id INTEGER," +
                        " playlist_section_id INTEGER," +
                        " playlist_section_name TEXT," +
                        " playlist_owner_id INTEGER," +
                        " attachment_id TEXT," +
                        " attachment_type TEXT," +
                        " attachment_filename TEXT," +
                        " attachment_url TEXT," +
                        " attachment_streamable INTEGER DEFAULT 0," +
                        " attachment_web_streamable INTEGER DEFAULT 0," +
                        " attachment_downloadable INTEGER DEFAULT 0," +
                        " attachment_allow_mp3_download INTEGER DEFAULT 0," +
                        " attachment_content_type TEXT," +
                        " attachment_secure_link TEXT," +
                        " attachment_size INTEGER," +
                        " comma_separated_attachment_type_ids TEXT," +
                        " attachment_remote_link TEXT," +
                        " attachment_expires_at TEXT," +
                        " attachment_part_image_url TEXT," +
                        " attachment_api_link TEXT," +
                        " attachment_has_preview INTEGER DEFAULT 0," +
                        " attachment_updated_at TEXT," +
                        " arrangement_bpm REAL DEFAULT 0.0," +
                        " song_key_name TEXT," +
                        " artwork_url TEXT," +
                        " arrangement_name TEXT," +
                        " song_name TEXT," +
                        " sequence INTEGER DEFAULT 0," +
                        " section_sequence INTEGER DEFAULT 0," +
                        " loop_start INTEGER DEFAULT -1," +
                        " loop_end INTEGER DEFAULT -1," +
                        " skip INTEGER DEFAULT 0," +
                        " deleted_ind TEXT DEFAULT 'N');"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx1 ON audio_playlist_items(_id)");
        // These composite indexes put playlist_id first, so SQLite can use idx2 and idx3 for
        // queries that constrain playlist_id. idx4 serves queries that constrain
        // playlist_owner_id. A query on a later column alone cannot use them.
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx2 ON audio_playlist_items(playlist_id,playlist_owner_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx3 ON audio_playlist_items(playlist_id,playlist_section_id,playlist_owner_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS audio_playlist_items_idx4 ON audio_playlist_items(playlist_owner_id,attachment_id)");

    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schemas at version 107 or below are discarded rather than migrated: every row and all
        // four indexes are dropped, and nothing in this branch creates the table again. IF EXISTS
        // keeps each drop from failing when the object is absent.
        if (oldVersion <= 107) {
            // Drop the table and its indexes
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx4");
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx3");
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx2");
            db.execSQL("DROP INDEX IF EXISTS audio_playlist_items_idx1");
            db.execSQL("DROP TABLE IF EXISTS audio_playlist_items");
        } else {
            // Rebuild the table, copying existing rows through a temporary table
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS audio_playlist_items(" +
                            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            " playlist_id INTEGER," +
                            " playlist_section_id INTEGER," +
                            " playlist_section_name TEXT," +
                            " playlist_owner_id INTEGER," +
                            " attachment_id TEXT," +
                            " attachment_type TEXT," +
                            " attachment_filename TEXT," +
                            " attachment_url TEXT," +
                            " attachment_streamable INTEGER DEFAULT 0," +
                            " attachment_web_streamable INTEGER DEFAULT 0," +
                            " attachment_downloadable INTEGER DEFAULT 0," +
                            " attachment_allow_mp3_download INTEGER DEFAULT 0," +
                            " attachment_content_type TEXT," +
                            " attachment_secure_link TEXT," +
                            " attachment_size INTEGER," +
                            " comma_separated_attachment_type_ids TEXT," +
                            " attachment_remote_link TEXT," +
                            " attachment_expires_at TEXT," +
                            " attachment_part_image_url TEXT," +
                            " attachment_api_link TEXT," +
                            " attachment_has_preview INTEGER DEFAULT 0," +
                            " attachment_updated_at TEXT," +
                            " arrangement_bpm REAL DEFAULT 0.0," +
                            " song_key_name TEXT," +
                            " artwork_url TEXT," +
                            " arrangement_name TEXT," +
                            " song_name TEXT," +
                            " sequence INTEGER DEFAULT 0," +
                            " section_sequence INTEGER DEFAULT 0," +
                            " loop_start INTEGER DEFAULT -1," +
                            " loop_end INTEGER DEFAULT -1," +
                            " skip INTEGER DEFAULT 0," +
                            " deleted_ind TEXT DEFAULT 'N');"
            );
            // The rename fails if a table named temp already exists, which aborts the rebuild
            // before any rows move.
            db.execSQL("ALTER TABLE audio_playlist_items RENAME TO temp;");
            createTable(db);
            // INSERT ... SELECT * copies by position, so it works only while the old table has the
            // same number of columns in the same order as the new one. A column count mismatch
            // makes SQLite raise an error. Explicit _id values are copied, so row ids survive the
            // rebuild.
            db.execSQL("INSERT into audio_playlist_items SELECT * FROM temp;");
            // With the rows copied, removing temp leaves audio_playlist_items as the only copy of
            // the data.
            db.execSQL("DROP TABLE temp;");
        }
    }
}
