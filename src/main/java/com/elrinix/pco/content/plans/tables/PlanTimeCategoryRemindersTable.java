/*
 * Defines the SQLite table of reminder entries keyed by a plan time and a category, with column
 * constants, a columns list, and static methods that create or drop it with one index.
 * plan_time_id references plan_times.id, which PlanTimesTable declares UNIQUE so it can act as a
 * foreign-key parent. Deleting that plan time removes these rows when enforcement is on.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlanTimeCategoryRemindersTable {

    public static final String TABLE_NAME = "plan_time_category_reminders";
    public static final String _ID = "_id";
    public static final String PLAN_TIME_ID = "plan_time_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String REMINDER_INDEX = "reminder_index";
    public static final String DELETED_IND = "deleted_ind";



    public static String[] columns = {
            _ID,
            PLAN_TIME_ID,
            CATEGORY_ID,
            REMINDER_INDEX,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        StringBuilder createStmtBuilder = new StringBuilder("CREATE TABLE ");
        // reminder_index is a plain INTEGER with no default or range check, so an insert that
        // omits it stores null. deleted_ind becomes 'N' when omitted.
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
                .append(REMINDER_INDEX)
                .append(" INTEGER, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N');");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // add indices
        String sql = "CREATE INDEX plan_time_category_reminders_idx1 ON plan_time_category_reminders(plan_time_id, category_id)";
        // Because plan_time_id leads this index, it serves fetching every reminder for one plan
        // time as well as lookups on the pair.
        db.execSQL(sql);
    }


    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop indices
        String sql = "DROP INDEX IF EXISTS plan_time_category_reminders_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS plan_time_category_reminders";
        db.execSQL(sql);
    }
}
