/*
 * Defines songs_view, which returns every songs column unchanged under the same names while
 * applying each organization's song filter. The filter state lives in songs_filters and
 * filtered_songs, so changing those rows changes what the view returns without touching songs.
 */
package com.elrinix.pco.content.songs.views;

import android.database.sqlite.SQLiteDatabase;

public class SongsView {

    /**
     * The view's output columns, identical in name and order to SongsTable.columns.
     */
    public static String[] columns = new String[] {
            "_id", "id", "organization_id",
            "created_by_id", "themes", "author",
            "created_at", "last_plan_id", "updated_by_id",
            "title", "notes", "admin",
            "streamable", "updated_at", "hidden",
            "ccli_id", "copyright", "last_scheduled_at",
            "last_scheduled_at_order_index", "last_scheduled_short_dates",
            "deleted_ind"
    };

    /**
     * Example: org 7 has one songs_filters row with deleted_ind 'N', and filtered_songs lists only
     * song 12 for org 7; song 12 appears and song 13 does not. Set that filter row to any other
     * deleted_ind and both appear again. songs.deleted_ind is not tested, so songs pass through
     * whatever that column holds.
     */
    public static void createView(SQLiteDatabase database) {
        // songs matching the active filter, or all songs when the organization has no active filter
        database.execSQL("CREATE VIEW IF NOT EXISTS songs_view AS SELECT songs._id AS _id, songs.id AS id, songs.organization_id AS organization_id, songs.created_by_id AS created_by_id, songs.themes AS themes, songs.author AS author, songs.created_at AS created_at, songs.last_plan_id AS last_plan_id, songs.updated_by_id AS updated_by_id, songs.title AS title, songs.notes AS notes, songs.admin AS admin, songs.streamable AS streamable, songs.updated_at AS updated_at, songs.hidden AS hidden, songs.ccli_id AS ccli_id, songs.copyright AS copyright, songs.last_scheduled_at AS last_scheduled_at, songs.last_scheduled_at_order_index AS last_scheduled_at_order_index, songs.last_scheduled_short_dates AS last_scheduled_short_dates, songs.deleted_ind AS deleted_ind FROM songs WHERE EXISTS(SELECT 1 FROM filtered_songs WHERE songs.organization_id=filtered_songs.organization_id AND songs.id=filtered_songs.id AND filtered_songs.deleted_ind='N') OR NOT EXISTS(SELECT 1 FROM songs_filters WHERE songs.organization_id=songs_filters.organization_id AND songs_filters.deleted_ind='N');");
    }

    /**
     * createView uses IF NOT EXISTS, so an existing view keeps its old definition until this drop
     * runs; the tables beneath it are left untouched.
     */
    public static void dropView(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP VIEW IF EXISTS songs_view");
    }

}
