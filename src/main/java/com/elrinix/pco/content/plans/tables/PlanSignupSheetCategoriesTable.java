/*
 * Defines the SQLite table that links a plan to category ids, with column constants, a columns
 * list, and static methods that create or drop the table and its single plan_id index. Rows
 * reference plans.id with ON DELETE CASCADE, so they disappear with their plan whenever SQLite
 * foreign-key enforcement is on.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanSignupSheetCategoriesTable {

    public static final String TABLE_NAME = "plan_signup_sheet_categories";
    public static final String _ID = "_id";
    public static final String PLAN_ID = "plan_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String DELETED_IND = "deleted_ind";



    public static String[] columns = {
            _ID,
            PLAN_ID,
            CATEGORY_ID,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder createStmtBuilder = new StringBuilder("CREATE TABLE ");
        // category_id has no constraint, and no unique rule covers plan_id with category_id, so
        // the same category can be stored twice for one plan. deleted_ind defaults to 'N'.
        createStmtBuilder.append(TABLE_NAME)
                .append("( ")
                .append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(PLAN_ID)
                .append(" INTEGER REFERENCES ")
                .append(PlansTable.TABLE_NAME)
                .append("(")
                .append(PlansTable.ID)
                .append(") ON DELETE CASCADE, ")
                .append(CATEGORY_ID)
                .append(" INTEGER, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N');");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // add indices
        String sql = "CREATE INDEX plan_signup_sheet_categories_idx1 ON plan_signup_sheet_categories(plan_id)";
        db.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop index
        String sql = "DROP INDEX IF EXISTS plan_signup_sheet_categories_idx1";
        db.execSQL(sql);

        // The table name is written out here instead of using TABLE_NAME, so renaming the table
        // means editing this string and both index statements too.
        sql = "DROP TABLE IF EXISTS plan_signup_sheet_categories";
        db.execSQL(sql);
    }
}
