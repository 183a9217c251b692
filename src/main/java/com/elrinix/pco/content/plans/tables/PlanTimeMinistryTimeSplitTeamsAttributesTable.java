/*
 * Defines the SQLite table of split-team attributes for each plan time, with column constants, a
 * columns list, and static create and drop methods. Each row belongs to a plan_times row through
 * plan_time_id. Each row is also the parent of rows in plan_time_included_regular_service_time_ids
 * through its UNIQUE id. If this table is dropped while foreign keys are enforced, SQLite first
 * deletes its rows, which cascades into that child table.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeMinistryTimeSplitTeamsAttributesTable {

    public static final String TABLE_NAME = "plan_time_ministry_time_split_teams_attributes";
    public static final String _ID = "_id";
    public static final String ID = "id";
    public static final String PLAN_TIME_ID = "plan_time_id";
    public static final String TEAM_ID = "team_id";
    public static final String ASSIGNED_TO = "assigned_to";
    public static final String DELETED_IND = "deleted_ind";


    public static String[] columns = {
            _ID,
            ID,
            PLAN_TIME_ID,
            TEAM_ID,
            ASSIGNED_TO,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder createStmtBuilder = new StringBuilder("CREATE TABLE ");
        // id is declared UNIQUE, which SQLite requires of a column that another table names as its
        // foreign-key parent. A repeated non-null id is rejected under the default conflict rule.
        createStmtBuilder.append(TABLE_NAME)
                .append("( ")
                .append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(ID)
                .append(" INTEGER UNIQUE, ")
                .append(PLAN_TIME_ID)
                .append(" INTEGER REFERENCES ")
                .append(PlanTimesTable.TABLE_NAME)
                .append("(")
                .append(PlanTimesTable.ID)
                .append(") ON DELETE CASCADE, ")
                .append(TEAM_ID)
                .append(" INTEGER, ")
                .append(ASSIGNED_TO)
                .append(" TEXT, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N');");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // add indices
        String sql = "CREATE INDEX plan_time_ministry_time_split_teams_attributes_idx1 ON plan_time_ministry_time_split_teams_attributes(id, plan_time_id)";
        // The index leads with id, so it serves id lookups but not queries filtering on
        // plan_time_id alone.
        db.execSQL(sql);
    }


    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop indices
        String sql = "DROP INDEX IF EXISTS plan_time_ministry_time_split_teams_attributes_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS plan_time_ministry_time_split_teams_attributes";
        db.execSQL(sql);
    }
}
