/*
 * Creates and drops service_types, which sits between organizations and most of the other tables
 * here. It points at organizations through organization_id. plan_person_categories,
 * category_positions, plan_templates, plan_note_categories, plan_item_note_categories,
 * regular_service_times and team_leaders all point at it. With enforcement on, deletes therefore
 * cascade from an organization down through its service types to their rows.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class ServiceTypesTable {

    public static String[] columns = {
            "_id",
            "id",
            "organization_id",
            "name",
            "parent_id",
            "type",
            "container",
            "container_id",
            "sequence",
            "attachment_types_enabled",
            "permissions",
            "frequency",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // parent_id and container_id are plain integers without foreign keys, so the schema does
        // not keep them pointing at existing rows.
        db.execSQL("CREATE TABLE service_types(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "organization_id INTEGER REFERENCES organizations(id) ON DELETE CASCADE, " +
                "name TEXT null, " +
                "parent_id INTEGER, " +
                "type TEXT null, " +
                "container TEXT null, " +
                "container_id INTEGER, " +
                "sequence INTEGER, " +
                "attachment_types_enabled INTEGER, " +
                "permissions TEXT null, " +
                "frequency TEXT null, " +
                "deleted_ind TEXT DEFAULT 'N');");
        // organization_id leads this index, so it serves requests for one organization's service
        // types and can narrow them further by container_id.
        db.execSQL("CREATE INDEX service_types_idx1 ON service_types(organization_id,container_id)");

        db.execSQL("CREATE INDEX service_types_idx2 ON service_types(id, organization_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS service_types_idx2");
        db.execSQL("DROP INDEX IF EXISTS service_types_idx1");
        db.execSQL("DROP TABLE IF EXISTS service_types");
    }
}
