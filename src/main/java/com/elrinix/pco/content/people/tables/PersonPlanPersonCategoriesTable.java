/*
 * Defines the SQLite table linking people to plan person categories, with a leader flag and a text
 * flag per row. It has no foreign keys and one index on person_id. createTable and dropTable
 * manage the table and that index.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PersonPlanPersonCategoriesTable {

    public static final String PERSON_PLAN_PERSON_CATEGORIES_TABLE = "person_plan_person_categories";

    public static final String PERSON_ID = "person_id";
    public static final String PLAN_PERSON_CATEGORY_ID = "plan_person_category_id";
    /**
     * Declared with no type name, only DEFAULT 0, so SQLite gives the column no type affinity and
     * stores each value as it was bound.
     */
    public static final String IS_PLAN_PERSON_CATEGORY_LEADER = "is_plan_person_category_leader";
    public static final String DELETED_IND = "deleted_ind";

    /**
     * Five columns in CREATE order, with the leader flag at index 3.
     */
    public static String[] personPlanPersonCategoryColumns = {
            BaseColumns._ID,
            PERSON_ID,
            PLAN_PERSON_CATEGORY_ID,
            IS_PLAN_PERSON_CATEGORY_LEADER,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // Nothing makes a person_id and category pair unique, so the same assignment can be stored
        // on several rows.
        db.execSQL("CREATE TABLE " + PERSON_PLAN_PERSON_CATEGORIES_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PERSON_ID + " INTEGER, " +
                PLAN_PERSON_CATEGORY_ID + " INTEGER, " +
                IS_PLAN_PERSON_CATEGORY_LEADER + " DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        // Serves per-person lookups; queries by plan_person_category_id alone scan the table.
        db.execSQL("CREATE INDEX " + PERSON_PLAN_PERSON_CATEGORIES_TABLE + "_idx1 ON " + PERSON_PLAN_PERSON_CATEGORIES_TABLE + "(" +   PERSON_ID + ")");
    }

    /**
     * Drops the index, then the table, guarded by IF EXISTS.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + PERSON_PLAN_PERSON_CATEGORIES_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + PERSON_PLAN_PERSON_CATEGORIES_TABLE);
    }
}
