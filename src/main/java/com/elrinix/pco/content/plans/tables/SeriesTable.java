/*
 * Defines the SQLite table of series records, with a constant per column, a columns list, and
 * static methods that create or drop the table and its index on id. Unlike the other tables here,
 * it has no deleted_ind column and no foreign key. plans.series_id refers to a series only by
 * value, without a REFERENCES clause, so deleting a series leaves plans untouched.
 */
package com.elrinix.pco.content.plans.tables;

import android.database.sqlite.SQLiteDatabase;

public class SeriesTable {

    public static final String TABLE_NAME = "series";

    public static final String _ID = "_id";
    public static final String ID = "id";
    public static final String ARTWORK_CONTENT_TYPE = "artwork_content_type";
    public static final String ARTWORK_FILE_NAME = "artwork_file_name";
    public static final String ARTWORK_FILE_SIZE = "artwork_file_size";
    public static final String ARTWORK_FOR_DASHBOARD = "artwork_for_dashboard";
    public static final String ARTWORK_FOR_MOBILE = "artwork_for_mobile";
    public static final String ARTWORK_FOR_PLAN = "artwork_for_plan";
    public static final String CREATED_AT = "created_at";
    public static final String TITLE = "title";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Lists every column that createTable defines, in the same order. There is no deleted_ind
     * here, so a query that selects or filters on it against this table fails.
     */
    public static String[] columns = {
            _ID,
            ID,
            ARTWORK_CONTENT_TYPE,
            ARTWORK_FILE_NAME,
            ARTWORK_FILE_SIZE,
            ARTWORK_FOR_DASHBOARD,
            ARTWORK_FOR_MOBILE,
            ARTWORK_FOR_PLAN,
            CREATED_AT,
            TITLE,
            UPDATED_AT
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
        // id is UNIQUE, so a repeated non-null id is rejected under the default conflict rule.
        // Apart from _id, every column accepts null, and artwork_file_size is the only INTEGER
        // column besides the keys.
        createStmtBuilder.append(TABLE_NAME)
                .append("( ")
                .append(_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(ID)
                .append(" INTEGER UNIQUE, ")
                .append(ARTWORK_CONTENT_TYPE)
                .append(" TEXT, ")
                .append(ARTWORK_FILE_NAME)
                .append(" TEXT, ")
                .append(ARTWORK_FILE_SIZE)
                .append(" INTEGER, ")
                .append(ARTWORK_FOR_DASHBOARD)
                .append(" TEXT, ")
                .append(ARTWORK_FOR_MOBILE)
                .append(" TEXT, ")
                .append(ARTWORK_FOR_PLAN)
                .append(" TEXT, ")
                .append(CREATED_AT)
                .append(" TEXT, ")
                .append(TITLE)
                .append(" TEXT, ")
                .append(UPDATED_AT)
                .append(" TEXT);");

        String createStmt = createStmtBuilder.toString();
        db.execSQL(createStmt);

        // indices
        String sql = "CREATE INDEX series_idx1 ON series(id)";
        db.execSQL(sql);

    }

    /**
     * Executes DROP TABLE for this table.
     *
     * @param db Host database
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS on both statements lets this run when the index or table was never created,
        // and the index is removed before its table.
        String sql = "DROP INDEX IF EXISTS series_idx1";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS series";
        db.execSQL(sql);
    }


}
