/*
 * Creates and drops regular_service_times, whose rows belong to a service type, and lists its
 * columns for queries.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class RegularServiceTimesTable {

    public static String[] columns = {
            "_id",
            "id",
            "service_type_id",
            "day_of_week",
            "minute_of_day",
            "sort_key",
            "description",
            "abbreviated_to_s",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // sort_key, description and abbreviated_to_s may be null, and deleted_ind defaults to 'N'.
        // With enforcement on, deleting a service type also removes these rows.
        db.execSQL("CREATE TABLE regular_service_times(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "day_of_week TEXT, " +
                "minute_of_day INTEGER, " +
                "sort_key TEXT null, " +
                "description TEXT null, " +
                "abbreviated_to_s TEXT null, " +
                "deleted_ind TEXT DEFAULT 'N');");
        // Both indexes lead with id, and idx2 also covers a filter on id plus service_type_id.
        // Neither helps a filter on service_type_id alone.
        db.execSQL("CREATE INDEX regular_service_times_idx1 ON regular_service_times(id)");

        db.execSQL("CREATE INDEX regular_service_times_idx2 ON regular_service_times(id, service_type_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS regular_service_times_idx2");
        db.execSQL("DROP INDEX IF EXISTS regular_service_times_idx1");
        db.execSQL("DROP TABLE IF EXISTS regular_service_times");
    }
}
