/*
 * Defines the plan_people table, one row per person's position on a plan, with its column list and
 * routines that create it with four indexes and drop them. Rows hang off two parents, the plan and
 * the service type, and are removed when either is deleted, provided foreign keys are enabled. The
 * create and drop routines must stay in step on index names.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanPeopleTable {

    /**
     * The 24 names here match the 24 CREATE TABLE columns in the same order, so adding a column
     * means editing both places.
     */
    public static String[] columns = new String[]{ "_id",
            "id", "plan_id", "responds_to_id",
            "position", "prepared_notification", "category_id",
            "times", "notes", "person_id",
            "category_name", "category_sequence", "category_schedule_to",
            "person_name", "status", "person_photo_thumbnail",
            "position_display_times", "can_accept_partial", "declined_time_ids",
            "service_type_id", "schedule_id", "can_rehearse",
            "decline_reason",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE plan_people( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "plan_id INTEGER REFERENCES plans(id) ON DELETE CASCADE, " +
                "responds_to_id INTEGER, " +
                "position TEXT, " +
                "prepared_notification INTEGER, " +
                "category_id INTEGER, " +
                "times TEXT, " +
                "notes TEXT, " +
                "person_id INTEGER, " +
                "category_name TEXT, " +
                "category_sequence INTEGER, " +
                "category_schedule_to TEXT, " +
                "person_name TEXT, " +
                "status TEXT, " +
                "person_photo_thumbnail TEXT, " +
                "position_display_times TEXT, " +
                "can_accept_partial INTEGER, " +
                "declined_time_ids TEXT, " +
                "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "schedule_id TEXT, " +
                "can_rehearse INTEGER, " +
                "decline_reason TEXT, " +
                "deleted_ind TEXT DEFAULT 'N');");

        database.execSQL("CREATE INDEX plan_people_idx1 ON plan_people(plan_id)");
        database.execSQL("CREATE INDEX plan_people_idx2 ON plan_people(id, plan_id)");
        // This index fits looking up one person's rows within a plan, and it also serves lookups
        // by plan_id alone.
        database.execSQL("CREATE INDEX plan_people_idx3 ON plan_people(plan_id, person_id)");
        // This index fits listing a plan's rows by team category.
        database.execSQL("CREATE INDEX plan_people_idx4 ON plan_people(plan_id, category_id)");
    }

    public static void dropTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP INDEX IF EXISTS plan_people_idx4");
        database.execSQL("DROP INDEX IF EXISTS plan_people_idx3");
        database.execSQL("DROP INDEX IF EXISTS plan_people_idx2");
        database.execSQL("DROP INDEX IF EXISTS plan_people_idx1");
        // The table is dropped after its four indexes, each with IF EXISTS, so the routine also
        // runs on a partly built schema.
        database.execSQL("DROP TABLE IF EXISTS plan_people");
    }
}
