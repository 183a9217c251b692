/*
 * Defines the SQLite table of category ids included for a plan time, with column constants, a
 * columns list, and static create and drop methods. It has the same layout as the
 * excluded-categories table. Rows reference plan_times.id and are removed with it when SQLite
 * foreign-key enforcement is on.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeIncludedCategoryIdsTable {

    public static final String TABLE_NAME = "plan_times_included_category_ids";
    public static final String _ID = "_id";
    public static final String PLAN_TIME_ID = "plan_time_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String DELETED_IND = "deleted_ind";


    public static String[] columns = {
            _ID,
            PLAN_TIME_ID,
            CATEGORY_ID,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder createStmtBuilder = new StringBuilder("CREATE TABLE ");
        // No unique rule covers plan_time_id with category_id, so duplicate pairs are accepted.
        // deleted_ind defaults to 'N' when an insert leaves it out.
        createStmtBuilder.append(TABLE_NAME)
                .append("( ")
                .append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(PLAN_TIME_ID)
                .append(" INTEGER REFERENCES ")
                .append(PlanTimesTable.TABLE_NAME)
                .append("(")
                .append(PlanTimesTable.ID)
                .append(") ON DELETE CASCADE, ")
                .append(CATEGORY_ID)
                .append(" INTEGER, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N');");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // add indices
        String sql = "CREATE INDEX plan_times_included_category_ids_idx1 ON plan_times_included_category_ids(plan_time_id, category_id)";
        db.execSQL(sql);
    }


    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop indices
        String sql = "DROP INDEX IF EXISTS plan_times_included_category_ids_idx1";
        // DROP TABLE also removes the table's own indexes, and IF EXISTS on both statements lets
        // the method run when neither object exists.
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS plan_times_included_category_ids";
        db.execSQL(sql);
    }
}
