/*
 * Defines the SQLite table of times that belong to a plan, with a constant per column, a columns
 * list, and static methods that create or drop it with one index. Each row points at plans.id
 * through plan_id. Its own UNIQUE id is the parent key for the reminder, excluded-category,
 * included-category and split-teams tables in this package. With foreign-key enforcement on,
 * deleting a plan removes its times and, through them, all of those child rows. createTable has no
 * IF NOT EXISTS, so it throws on an existing table.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimesTable {

    public static final String TABLE_NAME = "plan_times";

    public static final String _ID = "_id";
    public static final String ID = "id";
    public static final String PLAN_ID = "plan_id";
    public static final String TYPE_TO_S = "type_to_s";
    public static final String CREATED_BY_ID = "created_by_id";
    public static final String UPDATED_AT = "updated_at";
    public static final String MINISTRY_ID = "ministry_id";
    public static final String PRINT = "print";
    public static final String ENDS_AT = "ends_at";
    public static final String PLAN_VISIBLE = "plan_visible";
    public static final String TIME_TYPE = "time_type";
    public static final String NAME = "name";
    public static final String ACTUAL_END = "actual_end";
    public static final String ACTUAL_START = "actual_start";
    public static final String UPDATED_BY_ID = "updated_by_id";
    public static final String CREATED_AT = "created_at";
    public static final String STARTS_AT = "starts_at";
    public static final String RECORDED = "recorded";
    public static final String SORT_ORDER_INDEX = "sort_order_index";

    public static final String DELETED_IND = "deleted_ind";

    /**
     * Lists every column that createTable defines, in the same order, so the two must change
     * together.
     */
    public static String[] columns = {
            _ID,
            ID,
            PLAN_ID,
            TYPE_TO_S,
            CREATED_BY_ID,
            UPDATED_AT,
            MINISTRY_ID,
            PRINT,
            ENDS_AT,
            PLAN_VISIBLE,
            TIME_TYPE,
            NAME,
            ACTUAL_END,
            ACTUAL_START,
            UPDATED_BY_ID,
            CREATED_AT,
            STARTS_AT,
            RECORDED,
            SORT_ORDER_INDEX,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder createStmtBuilder = new StringBuilder("CREATE TABLE ");
        // Start, end, creation and update moments are stored as TEXT. ORDER BY on them therefore
        // compares strings and follows time order only when every value has the same fixed-width
        // format. ministry_id has TEXT affinity, so numbers written to it are stored as text.
        // sort_order_index defaults to 0, and rows inserted without it tie on that value.
        // deleted_ind defaults to 'N'.
        createStmtBuilder.append(TABLE_NAME)
                .append("( ")
                .append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(ID)
                .append(" INTEGER UNIQUE, ")
                .append(PLAN_ID)
                .append(" INTEGER REFERENCES ")
                .append(PlansTable.TABLE_NAME)
                .append("(")
                .append(PlansTable.ID)
                .append(") ON DELETE CASCADE, ")
                .append(TYPE_TO_S)
                .append(" TEXT, ")
                .append(CREATED_BY_ID)
                .append(" INTEGER, ")
                .append(UPDATED_AT)
                .append(" TEXT, ")
                .append(MINISTRY_ID)
                .append(" TEXT, ")
                .append(PRINT)
                .append(" INTEGER, ")
                .append(ENDS_AT)
                .append(" TEXT, ")
                .append(PLAN_VISIBLE)
                .append(" INTEGER, ")
                .append(TIME_TYPE)
                .append(" TEXT, ")
                .append(NAME)
                .append(" TEXT, ")
                .append(ACTUAL_END)
                .append(" TEXT, ")
                .append(ACTUAL_START)
                .append(" TEXT, ")
                .append(UPDATED_BY_ID)
                .append(" INTEGER, ")
                .append(CREATED_AT)
                .append(" TEXT, ")
                .append(STARTS_AT)
                .append(" TEXT, ")
                .append(RECORDED)
                .append(" INTEGER, ")
                .append(SORT_ORDER_INDEX)
                .append(" INTEGER DEFAULT 0, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N');");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // indices
        String sql = "CREATE INDEX plan_times_idx1 ON plan_times(id)";
        db.execSQL(sql);

    }


    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop indexes
        String sql = "DROP INDEX IF EXISTS plan_times_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS plan_times";
        db.execSQL(sql);
    }


}
