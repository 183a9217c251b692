/*
 * Defines the SQLite table of category ids excluded from a plan time, with column constants, a
 * columns list, and static create and drop methods. Its layout matches
 * PlanTimeIncludedCategoryIdsTable and differs only in names. Rows reference plan_times.id with ON
 * DELETE CASCADE.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeExcludedCategoriesTable {

    /**
     * The table name uses the plural plan_times, unlike the class name, and the index and drop
     * statements repeat that exact literal.
     */
    public static final String TABLE_NAME = "plan_times_excluded_categories";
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
        String sql = "CREATE INDEX plan_times_excluded_categories_idx1 ON plan_times_excluded_categories(plan_time_id, category_id)";
        // The index leads with plan_time_id, so fetching all exclusions for one plan time uses it
        // as well as exact pair lookups.
        db.execSQL(sql);
    }


    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop indices
        String sql = "DROP INDEX IF EXISTS plan_times_excluded_categories_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS plan_times_excluded_categories";
        db.execSQL(sql);
    }
}
