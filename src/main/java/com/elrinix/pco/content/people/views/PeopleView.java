/*
 * Builds the `people_view` SQLite view, which exposes rows of the `people` table after applying
 * per-organization people filters. The `columns` array lists every column copied into the view.
 * `createView` builds the SELECT from it by position, and `dropView` removes the view. The view
 * reads `people`, `filtered_people` and `people_filters`, so those tables must exist before
 * `createView` runs and before any query against the view.
 */
package com.elrinix.pco.content.people.views;

import android.database.sqlite.SQLiteDatabase;

public class PeopleView {

    /**
     * Each name is selected as `people.<name>` and re-aliased to the same name, so the view's
     * columns match the table's. Every entry must be a real column of `people`, or creating the
     * view fails. `createView` uses indexes 0 through 32 explicitly, so adding a name here also
     * needs a matching line there.
     */
    public static String[] columns = {
            "_id",
            "id",
            "organization_id",
            "first_name",
            "middle_name",
            "last_name",
            "name_prefix",
            "name_suffix",
            "full_name",
            "name",
            "photo_thumbnail_url",
            "photo_url",
            "last_service_type_id",
            "last_scheduled_id",
            "last_scheduled_dates",
            "notes",
            "created_at",
            "updated_at",
            "created_by_id",
            "updated_by_id",
            "logged_in_at",
            "permissions",
            "max_permissions",
            "facebook_id",
            "remote_id",
            "birthdate",
            "anniversary",
            "connected_person_ids",
            "ical_code",
            "status",
            "legacy_id",
            "site_administrator",
            "deleted_ind"
    };

    public static void createView(SQLiteDatabase db) {
        // A person row is included in either of two cases. The first is when `filtered_people` has
        // a live ('N') row with the same organization_id and id. The second is when that
        // organization has no live row in `people_filters` at all. For example, an organization
        // with no active filter shows all its people. An organization with one active filter shows
        // only the people listed in `filtered_people` for it. The view does not exclude people
        // whose own `deleted_ind` is 'Y'; that column is passed through for callers to test. IF
        // NOT EXISTS means an existing view is kept as is, so a changed definition only takes
        // effect after `dropView`.
        db.execSQL("CREATE VIEW IF NOT EXISTS people_view AS "
                + "SELECT people." + columns[0] + " AS " + columns[0] + ", "
                + "people." + columns[1] + " AS " + columns[1] + ", "
                + "people." + columns[2] + " AS " + columns[2] + ", "
                + "people." + columns[3] + " AS " + columns[3] + ", "
                + "people." + columns[4] + " AS " + columns[4] + ", "
                + "people." + columns[5] + " AS " + columns[5] + ", "
                + "people." + columns[6] + " AS " + columns[6] + ", "
                + "people." + columns[7] + " AS " + columns[7] + ", "
                + "people." + columns[8] + " AS " + columns[8] + ", "
                + "people." + columns[9] + " AS " + columns[9] + ", "
                + "people." + columns[10] + " AS " + columns[10] + ", "
                + "people." + columns[11] + " AS " + columns[11] + ", "
                + "people." + columns[12] + " AS " + columns[12] + ", "
                + "people." + columns[13] + " AS " + columns[13] + ", "
                + "people." + columns[14] + " AS " + columns[14] + ", "
                + "people." + columns[15] + " AS " + columns[15] + ", "
                + "people." + columns[16] + " AS " + columns[16] + ", "
                + "people." + columns[17] + " AS " + columns[17] + ", "
                + "people." + columns[18] + " AS " + columns[18] + ", "
                + "people." + columns[19] + " AS " + columns[19] + ", "
                + "people." + columns[20] + " AS " + columns[20] + ", "
                + "people." + columns[21] + " AS " + columns[21] + ", "
                + "people." + columns[22] + " AS " + columns[22] + ", "
                + "people." + columns[23] + " AS " + columns[23] + ", "
                + "people." + columns[24] + " AS " + columns[24] + ", "
                + "people." + columns[25] + " AS " + columns[25] + ", "
                + "people." + columns[26] + " AS " + columns[26] + ", "
                + "people." + columns[27] + " AS " + columns[27] + ", "
                + "people." + columns[28] + " AS " + columns[28] + ", "
                + "people." + columns[29] + " AS " + columns[29] + ", "
                + "people." + columns[30] + " AS " + columns[30] + ", "
                + "people." + columns[31] + " AS " + columns[31] + ", "
                + "people." + columns[32] + " AS " + columns[32] + " "
                + "FROM people "
                + "WHERE EXISTS(SELECT 1 FROM filtered_people WHERE " +
                        "people.organization_id=filtered_people.organization_id AND " +
                        "people.id=filtered_people.id AND " +
                        "filtered_people.deleted_ind='N') "
                + "OR NOT EXISTS(SELECT 1 FROM people_filters WHERE " +
                        "people.organization_id=" +
                            "people_filters.organization_id AND " +
                        "people_filters.deleted_ind='N');"
        );
    }

    /**
     * Removing the view leaves the underlying tables and their data untouched.
     */
    public static void dropView(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP VIEW IF EXISTS people_view");
    }

}
