/*
 * Defines the local SQLite schema for plan position rows, using one string constant per column, a
 * columns list, and static createTable and dropTable methods that build or remove the table and
 * its three indexes. Each row belongs to a plans row through plan_id, so when SQLite foreign-key
 * enforcement is on, deleting a plan deletes its positions. createTable issues plain CREATE TABLE
 * and CREATE INDEX statements, so it throws if they already exist, and dropTable must run first
 * when rebuilding.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanPositionsTable {

    public static final String TABLE_NAME = "plan_positions";

    public static final String _ID = "_id";
    public static final String ID = "id";
    public static final String PLAN_ID = "plan_id";
    public static final String CATEGORY_SCHEDULE_TO = "category_schedule_to";
    public static final String POSITION = "position";
    public static final String QUANTITY = "quantity";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_SEQUENCE = "category_sequence";
    public static final String TIME_ID = "time_id";
    public static final String CATEGORY_POSITION_ID = "category_position_id";

    public static final String DELETED_IND = "deleted_ind";

    /**
     * Lists every column that createTable defines, in the same order, so a column added to the
     * CREATE statement has to be added here too.
     */
    public static String[] columns = {
            _ID,
            ID,
            PLAN_ID,
            CATEGORY_SCHEDULE_TO,
            POSITION,
            QUANTITY,
            CATEGORY_ID,
            CATEGORY_NAME,
            CATEGORY_SEQUENCE,
            TIME_ID,
            CATEGORY_POSITION_ID,
            DELETED_IND
    };

    /**
     * Creates the table.
     * <p/>
     * Also creates anything else related to the table.
     * e.g. indices, etc.
     *
     * @param db Host database
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder createStmtBuilder = new StringBuilder("CREATE TABLE ");
        // _id is the local AUTOINCREMENT key, while id is UNIQUE. Under the default conflict rule,
        // a second insert with the same non-null id fails, but any number of rows with a null id
        // are accepted. plan_id points at plans.id, which PlansTable declares UNIQUE so that it
        // can serve as a parent key. deleted_ind becomes 'N' when an insert omits it.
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
                .append(CATEGORY_SCHEDULE_TO)
                .append(" TEXT, ")
                .append(POSITION)
                .append(" TEXT, ")
                .append(QUANTITY)
                .append(" INTEGER, ")
                .append(CATEGORY_ID)
                .append(" INTEGER, ")
                .append(CATEGORY_NAME)
                .append(" TEXT, ")
                .append(CATEGORY_SEQUENCE)
                .append(" INTEGER, ")
                .append(TIME_ID)
                .append(" INTEGER, ")
                .append(CATEGORY_POSITION_ID)
                .append(" INTEGER, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N');");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        String sql = "CREATE INDEX plan_positions_idx1 ON plan_positions(plan_id)";
        db.execSQL(sql);

        // This composite index serves lookups on id alone or on id with plan_id. It does not serve
        // plan_id alone, because SQLite uses an index only from its leftmost column onward.
        sql = "CREATE INDEX plan_positions_idx2 ON plan_positions(id, plan_id)";
        db.execSQL(sql);

        sql = "CREATE INDEX plan_positions_idx3 ON plan_positions(plan_id, category_id)";
        db.execSQL(sql);

    }

    /**
     * Executes DROP TABLE for this table.
     *
     * @param db Host database
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Indexes are dropped before the table, each with IF EXISTS, so the method runs without
        // error when nothing was created. The index names are literals, not built from TABLE_NAME,
        // so renaming the table means editing them as well.
        String sql = "DROP INDEX IF EXISTS plan_positions_idx3";
        db.execSQL(sql);

        sql = "DROP INDEX IF EXISTS plan_positions_idx2";
        db.execSQL(sql);

        sql = "DROP INDEX IF EXISTS plan_positions_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
    }


}
