/*
 * Creates and drops plan_person_categories and lists its columns for queries. It is the parent
 * that category_positions and team_leaders reference through category_id and
 * plan_person_category_id. Each of its own rows belongs to a service type, so a cascade from
 * service_types can reach the rows that point here.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanPersonCategoriesTable {

    public static String[] columns = {
            "_id",
            "id",
            "service_type_id",
            "ministry_id",
            "sequence",
            "service_type",
            "name_for_data_attr",
            "type",
            "name",
            "scheduled_viewers_see",
            "schedule_to",
            "archived",
            "deleted_ind"
    };

    public static void createTable(SQLiteDatabase db) {
        // id is UNIQUE so that the other tables' foreign keys can name it. ministry_id has no
        // foreign key. When an insert omits them, archived starts at 0 and deleted_ind at 'N'.
        db.execSQL("CREATE TABLE plan_person_categories(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "service_type_id INTEGER REFERENCES service_types(id) ON DELETE CASCADE, " +
                "ministry_id INTEGER, " +
                "sequence INTEGER, " +
                "service_type TEXT, " +
                "name_for_data_attr TEXT, " +
                "type TEXT, " +
                "name TEXT, " +
                "scheduled_viewers_see INTEGER, " +
                "schedule_to TEXT, " +
                "archived INTEGER DEFAULT 0, " +
                "deleted_ind TEXT DEFAULT 'N');");
        // Both indexes lead with id, so either can serve a lookup by id. Only idx2 can also use
        // service_type_id after id.
        db.execSQL("CREATE INDEX plan_person_categories_idx1 ON plan_person_categories(id)");

        db.execSQL("CREATE INDEX plan_person_categories_idx2 ON plan_person_categories(id, service_type_id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS plan_person_categories_idx2");
        db.execSQL("DROP INDEX IF EXISTS plan_person_categories_idx1");
        db.execSQL("DROP TABLE IF EXISTS plan_person_categories");
    }
}
