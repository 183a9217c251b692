/*
 * Defines the SQLite table of plans, the root of the plan schema here: plan_times, plan_positions
 * and plan_signup_sheet_categories all reference its UNIQUE id with ON DELETE CASCADE. The class
 * holds a constant per column, a columns list, and static createTable and dropTable methods for
 * the table and its two indexes. Each plan in turn references service_types(id), which is named by
 * a literal rather than a constant. With SQLite foreign-key enforcement on, deleting a service
 * type removes its plans and, down the chain, their times, positions, signup categories and
 * per-time rows.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class PlansTable {

    public static final String TABLE_NAME = "plans";

    public static final String _ID = "_id";
    public static final String ID = "id";
    public static final String PLAN_TITLE = "plan_title";
    public static final String SERIES_TITLE = "series_title";
    public static final String SERVICE_TYPE_ID = "service_type_id";
    public static final String SERVICE_TYPE_NAME = "service_type_name";
    public static final String DATES = "dates";
    public static final String SERIES_ID = "series_id";
    public static final String PUBLIC = "public";
    public static final String UPDATED_AT = "updated_at";
    public static final String UPDATED_BY_ID = "updated_by_id";
    public static final String UPDATED_BY_NAME = "updated_by_name";
    public static final String CREATED_AT = "created_at";
    public static final String CREATED_BY_ID = "created_by_id";
    public static final String CREATED_BY_NAME = "created_by_name";
    public static final String TYPE = "type";
    public static final String PERMISSIONS = "permissions";
    public static final String SCHEDULED = "scheduled";
    public static final String TOTAL_LENGTH = "total_length";
    public static final String NEXT_PLAN_ID = "next_plan_id";
    public static final String PREV_PLAN_ID = "prev_plan_id";
    public static final String TOTAL_LENGTH_FORMATTED = "total_length_formatted";
    public static final String SORT_BY = "sort_by";
    public static final String COMMA_SEPARATED_ATTACHMENT_TYPE_IDS = "comma_separated_attachment_type_ids";
    public static final String NOT_VIEWABLE = "not_viewable";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String MULTI_DAY = "multi_day";
    public static final String FILES_EXPIRE_AT = "files_expire_at";
    public static final String ITEMS_COUNT = "items_count";
    public static final String OTHER_TIME_COUNT = "other_time_count";
    public static final String PLAN_NOTES_COUNT = "plan_notes_count";
    public static final String REHEARSAL_TIME_COUNT = "rehearsal_time_count";
    public static final String SERVICE_TIME_COUNT = "service_time_count";
    public static final String PLAN_PEOPLE_COUNT = "plan_people_count";
    public static final String SHORT_DATES = "short_dates";
    public static final String SORT_DATE = "sort_date";
    public static final String LAST_TIME_AT = "last_time_at";
    public static final String NEEDED_POSITIONS_COUNT = "needed_positions_count";
    public static final String ATTACHMENTS_COUNT = "attachments_count";
    public static final String CAN_VIEW_ORDER = "can_view_order";
    public static final String REHEARSABLE = "rehearsable";

    public static final String DELETED_IND = "deleted_ind";

    public static final String ORDER_INDEX = "order_index";


    /**
     * Lists all columns of createTable in the same order. createTable only builds a new table, so
     * an existing database gets a newly added column only after dropTable and createTable run
     * again or an ALTER TABLE is issued.
     */
    public static String[] columns = {
            _ID,
            ID,
            PLAN_TITLE,
            SERIES_TITLE,
            SERVICE_TYPE_ID,
            SERVICE_TYPE_NAME,
            DATES,
            SERIES_ID,
            PUBLIC,
            UPDATED_AT,
            UPDATED_BY_ID,
            UPDATED_BY_NAME,
            CREATED_AT,
            CREATED_BY_ID,
            CREATED_BY_NAME,
            TYPE,
            PERMISSIONS,
            SCHEDULED,
            TOTAL_LENGTH,
            NEXT_PLAN_ID,
            PREV_PLAN_ID,
            TOTAL_LENGTH_FORMATTED,
            SORT_BY,
            COMMA_SEPARATED_ATTACHMENT_TYPE_IDS,
            NOT_VIEWABLE,
            ORGANIZATION_ID,
            MULTI_DAY,
            FILES_EXPIRE_AT,
            ITEMS_COUNT,
            OTHER_TIME_COUNT,
            PLAN_NOTES_COUNT,
            REHEARSAL_TIME_COUNT,
            SERVICE_TIME_COUNT,
            PLAN_PEOPLE_COUNT,
            SHORT_DATES,
            SORT_DATE,
            LAST_TIME_AT,
            NEEDED_POSITIONS_COUNT,
            ATTACHMENTS_COUNT,
            CAN_VIEW_ORDER,
            REHEARSABLE,
            DELETED_IND,
            ORDER_INDEX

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
        // _id is the local AUTOINCREMENT key, separate from id. id is UNIQUE, which lets the child
        // tables use it as a foreign-key parent, and a second insert with the same non-null id
        // fails under the default conflict rule. The "null" after TEXT is SQLite's NULL column
        // constraint, so those columns accept nulls, just as the unmarked INTEGER columns do.
        createStmtBuilder.append(TABLE_NAME)
                .append("( ")
                .append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(ID)
                .append(" INTEGER UNIQUE, ")
                .append(PLAN_TITLE)
                .append(" TEXT null, ")
                .append(SERIES_TITLE)
                .append(" TEXT null, ")
                .append(SERVICE_TYPE_ID)
                .append(" INTEGER REFERENCES service_types(id) ON DELETE CASCADE, ")
                .append(SERVICE_TYPE_NAME)
                .append(" TEXT null, ")
                .append(DATES)
                .append(" TEXT null, ")
                .append(SERIES_ID)
                .append(" INTEGER, ")
                .append(PUBLIC)
                .append(" INTEGER, ")
                .append(UPDATED_AT)
                .append(" TEXT null, ")
                .append(UPDATED_BY_ID)
                .append(" INTEGER, ")
                .append(UPDATED_BY_NAME)
                .append(" TEXT null, ")
                .append(CREATED_AT)
                .append(" TEXT null, ")
                .append(CREATED_BY_ID)
                .append(" INTEGER, ")
                .append(CREATED_BY_NAME)
                .append(" TEXT null, ")
                .append(TYPE)
                .append(" TEXT null, ")
                .append(PERMISSIONS)
                .append(" TEXT null, ")
                .append(SCHEDULED)
                .append(" INTEGER, ")
                .append(TOTAL_LENGTH)
                .append(" INTEGER, ")
                .append(NEXT_PLAN_ID)
                .append(" INTEGER, ")
                .append(PREV_PLAN_ID)
                .append(" INTEGER, ")
                .append(TOTAL_LENGTH_FORMATTED)
                .append(" TEXT null, ")
                .append(SORT_BY)
                .append(" TEXT null, ")
                .append(COMMA_SEPARATED_ATTACHMENT_TYPE_IDS)
                .append(" TEXT, ")
                .append(NOT_VIEWABLE)
                .append(" INTEGER, ")
                .append(ORGANIZATION_ID)
                .append(" INTEGER, ")
                .append(MULTI_DAY)
                .append(" INTEGER DEFAULT 0, ")
                .append(FILES_EXPIRE_AT)
                .append(" TEXT null, ")
                .append(ITEMS_COUNT)
                .append(" INTEGER, ")
                .append(OTHER_TIME_COUNT)
                .append(" INTEGER, ")
                .append(PLAN_NOTES_COUNT)
                .append(" INTEGER, ")
                .append(REHEARSAL_TIME_COUNT)
                .append(" INTEGER, ")
                .append(SERVICE_TIME_COUNT)
                .append(" INTEGER, ")
                .append(PLAN_PEOPLE_COUNT)
                .append(" INTEGER, ")
                .append(SHORT_DATES)
                .append(" TEXT null, ")
                .append(SORT_DATE)
                .append(" TEXT null, ")
                .append(LAST_TIME_AT)
                .append(" TEXT null, ")
                .append(NEEDED_POSITIONS_COUNT)
                .append(" INTEGER, ")
                .append(ATTACHMENTS_COUNT)
                .append(" INTEGER, ")
                .append(CAN_VIEW_ORDER)
                .append(" INTEGER DEFAULT 0, ")
                .append(REHEARSABLE)
                .append(" INTEGER DEFAULT 0, ")
                .append(DELETED_IND)
                .append(" TEXT DEFAULT 'N', ")
                .append(ORDER_INDEX)
                .append(" INTEGER DEFAULT 0");

        // The closing parenthesis is appended after the chain, and because order_index is the
        // final column, its definition carries no trailing comma. When an insert omits them,
        // multi_day, can_view_order, rehearsable and order_index become 0 and deleted_ind becomes
        // 'N', while the count columns have no default and store null. sort_date and the other
        // dates are TEXT, so ordering by them compares strings.
        createStmtBuilder.append(");");
        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // indices
        String sql = "CREATE INDEX plans_idx1 ON plans(service_type_id)";
        // plans_idx1 serves fetching all plans of one service type. plans_idx2 leads with id and
        // serves id lookups, alone or together with service_type_id.
        db.execSQL(sql);

        sql = "CREATE INDEX plans_idx2 ON plans(id, service_type_id)";
        db.execSQL(sql);
    }

    /**
     * Executes DROP TABLE for this table.
     *
     * @param db Host database
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // indices
        String sql = "DROP INDEX IF EXISTS plans_idx2";
        // Indexes are dropped in reverse order of creation, each with IF EXISTS. If foreign keys
        // are enforced, DROP TABLE on plans first deletes every row, which fires the ON DELETE
        // CASCADE actions in plan_times, plan_positions and plan_signup_sheet_categories, and
        // further down from plan_times. With enforcement off, the child rows stay and keep plan_id
        // values with no matching plan.
        db.execSQL(sql);
        sql = "DROP INDEX IF EXISTS plans_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
    }
}
