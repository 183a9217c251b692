/*
 * Creates and drops plan_templates, whose rows belong to a service type, and lists its columns for
 * queries.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTemplatesTable {

    public static String[] columns = {
            "_id",
            "id",
            "name",
            "service_type_id",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // With enforcement on, deleting a service type deletes its templates. Because id is
        // UNIQUE, inserting a second row with the same id fails unless the insert names a conflict
        // strategy.
        db.execSQL("CREATE TABLE plan_templates(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "name TEXT, " +
                "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "deleted_ind TEXT DEFAULT 'N');");
        db.execSQL("CREATE INDEX plan_templates_idx1 ON plan_templates(service_type_id)");

        // This index leads with service_type_id, so it answers requests for one service type's
        // templates and can also narrow them to a single id.
        db.execSQL("CREATE INDEX plan_templates_idx2 ON plan_templates(service_type_id, id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS plan_templates_idx2");
        db.execSQL("DROP INDEX IF EXISTS plan_templates_idx1");
        db.execSQL("DROP TABLE IF EXISTS plan_templates");
    }
}
