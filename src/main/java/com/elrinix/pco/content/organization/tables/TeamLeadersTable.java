/*
 * Creates and drops team_leaders, which links a person_id to an organization, a service type and a
 * plan person category, and lists its columns for queries. It has no id column of its own, so rows
 * are told apart only by the local _id.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class TeamLeadersTable {

    public static String[] columns = {
            "_id",
            "organization_id",
            "service_type_id",
            "plan_person_category_id",
            "team_leader_id",
            "person_id",
            "send_responses_for_accepts",
            "send_responses_for_blockouts",
            "send_responses_for_declines",
            "sort_order_index",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // Each of the three foreign keys cascades, so with enforcement on, a row is removed when
        // its organization, service type or category is deleted. team_leader_id is stored as TEXT,
        // unlike the other ids.
        db.execSQL("CREATE TABLE team_leaders(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, " +
                "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "plan_person_category_id INTEGER REFERENCES plan_person_categories(id) ON DELETE CASCADE, " +
                "team_leader_id TEXT, " +
                "person_id INTEGER, " +
                "send_responses_for_accepts INTEGER, " +
                "send_responses_for_blockouts INTEGER, " +
                "send_responses_for_declines INTEGER, " +
                "sort_order_index INTEGER DEFAULT 0, " +
                "deleted_ind TEXT DEFAULT 'N');");
        // Because of its column order, this index serves filters on organization_id alone, on
        // organization_id with service_type_id, or on all three columns.
        db.execSQL("CREATE INDEX team_leaders_idx1 ON team_leaders(organization_id, service_type_id, plan_person_category_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS team_leaders_idx1");
        db.execSQL("DROP TABLE IF EXISTS team_leaders");
    }
}
