/*
 * Defines the SQLite table of included regular service time ids attached to a row of
 * plan_time_ministry_time_split_teams_attributes, with column constants, a columns list, and
 * static create and drop methods. It sits third in a cascade chain when SQLite foreign-key
 * enforcement is on. Deleting a plan removes its plan_times rows, these remove their split-teams
 * attribute rows, and those remove the rows here.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeIncludedRegularServiceTimeIdsTable {

    public static final String TABLE_NAME = "plan_time_included_regular_service_time_ids";
    public static final String _ID = "_id";
    /**
     * The column name spells attribute_id in full while the constant is shortened, and the index
     * statement repeats the full literal.
     */
    public static final String MINISTRY_TIME_SPLIT_TEAMS_ATTR_ID = "ministry_time_split_teams_attribute_id";
    public static final String INCLUDED_REGULAR_SERVICE_TIME_ID = "included_regular_service_time_id";
    public static final String DELETED_IND = "deleted_ind";


    public static String[] columns = {
            _ID,
            MINISTRY_TIME_SPLIT_TEAMS_ATTR_ID,
            INCLUDED_REGULAR_SERVICE_TIME_ID,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder createStmtBuilder = new StringBuilder("CREATE TABLE ");
        // The parent key is the split-teams table's UNIQUE id column, not its local _id. So the
        // value stored here must be that id for the cascade to find these rows.
        createStmtBuilder.append(TABLE_NAME)
                .append("( ")
                .append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(MINISTRY_TIME_SPLIT_TEAMS_ATTR_ID)
                .append(" INTEGER REFERENCES ")
                .append(PlanTimeMinistryTimeSplitTeamsAttributesTable.TABLE_NAME)
                .append("(")
                .append(PlanTimeMinistryTimeSplitTeamsAttributesTable.ID)
                .append(") ON DELETE CASCADE, ")
                .append(INCLUDED_REGULAR_SERVICE_TIME_ID)
                .append(" INTEGER, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N');");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // add indices
        String sql = "CREATE INDEX plan_time_included_regular_service_time_ids_idx1 ON plan_time_included_regular_service_time_ids(ministry_time_split_teams_attribute_id, included_regular_service_time_id)";
        db.execSQL(sql);
    }


    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop indices
        String sql = "DROP INDEX IF EXISTS plan_time_included_regular_service_time_ids_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS plan_time_included_regular_service_time_ids";
        db.execSQL(sql);
    }
}
