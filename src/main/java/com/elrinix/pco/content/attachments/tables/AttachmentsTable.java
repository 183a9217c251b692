/*
 * Defines the SQLite schema for locally stored attachments: a column list, plus statements that
 * create the attachments table with two indexes and drop them again. Each row carries a linked
 * object id and type that tie it to its owner. Each row also has a deleted_ind flag, which
 * defaults to 'N'.
 */
package com.elrinix.pco.content.attachments.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class AttachmentsTable {

    /**
     * Lists the columns in the same order as the CREATE TABLE below, starting with the local _ID.
     * A column added in one place has to be added in the other as well.
     */
    public static String[] COLUMNS = {
            BaseColumns._ID,
            "id",
            "attachment_type",
            "filename",
            "display_name",
            "url",
            "streamable",
            "web_streamable",
            "downloadable",
            "allow_mp3_download",
            "created_at",
            "created_by_id",
            "updated_at",
            "content_type",
            "secure_link",
            "size",
            "linked_object_id",
            "linked_object_type",
            "comma_separated_page_order",
            "comma_separated_attachment_type_ids",
            "remote_link",
            "offset_x",
            "offset_y",
            "zoom",
            "annotation_user_id",
            "api_link",
            "has_preview",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // The local _ID autoincrements, while the separate id column is TEXT. Flags such as
        // streamable are stored as INTEGER, and the offsets and zoom as REAL.
        db.execSQL("CREATE TABLE "
                + "attachments" + "( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id" + " TEXT, "
                + "attachment_type" + " TEXT, "
                + "filename" + " TEXT, "
                + "display_name" + " TEXT, "
                + "url" + " TEXT, "
                + "streamable" + " INTEGER, "
                + "web_streamable" + " INTEGER, "
                + "downloadable" + " INTEGER, "
                + "allow_mp3_download" + " INTEGER, "
                + "created_at" + " TEXT, "
                + "created_by_id" + " INTEGER, "
                + "updated_at" + " TEXT, "
                + "content_type" + " TEXT, "
                + "secure_link" + " TEXT, "
                + "size" + " INTEGER, "
                + "linked_object_id" + " INTEGER, "
                + "linked_object_type" + " TEXT, "
                + "comma_separated_page_order" + " TEXT, "
                + "comma_separated_attachment_type_ids" + " TEXT, "
                + "remote_link" + " TEXT, "
                + "offset_x" + " REAL, "
                + "offset_y" + " REAL, "
                + "zoom" + " REAL, "
                + "annotation_user_id" + " INTEGER, "
                + "api_link" + " TEXT, "
                + "has_preview" + " INTEGER, "
                + "deleted_ind" + " TEXT DEFAULT 'N'"
                + ");");
        // Speeds up lookups of rows by their id value.
        db.execSQL("CREATE INDEX "
                + "attachments_idx1" + " ON "
                + "attachments" + "("
                + "id" + ")");
        // This composite index serves queries that filter on linked_object_id alone, or on both
        // columns together, because linked_object_id comes first.
        db.execSQL("CREATE INDEX "
                + "attachments_idx2" + " ON "
                + "attachments" + "(" +
                "linked_object_id" + ", "
                + "linked_object_type" + ")");
    }

    /**
     * Drops the indexes before the table, each with IF EXISTS so a missing object does not fail.
     * Both version numbers are ignored, so every call discards all stored attachments.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + "attachments_idx2");
        db.execSQL("DROP INDEX IF EXISTS " + "attachments_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + "attachments");
    }
}
