/*
 * Defines the deprecated SQLite table for email rows tied to people through person_id. It provides
 * column names, a ten-entry projection, and create and drop methods. createTable builds the table
 * and indexes it on id and sender_id; dropTable removes those indexes in reverse and then the
 * table. The deprecation only triggers compiler warnings, so the schema code still runs fully when
 * called.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

@Deprecated
public class EmailsTable {

    public static final String EMAILS_TABLE = "emails";

    public static final String ID = "id";
    public static final String SENDER_ID = "sender_id";
    /**
     * Stored as INTEGER with no default, so it is NULL unless set on insert.
     */
    public static final String COUNT = "count";
    public static final String SENT_AT = "sent_at";
    public static final String SUBJECT = "subject";
    public static final String PERSON_ID = "person_id";
    public static final String SENT_EMAILS = "sent_emails";
    public static final String SORT_ORDER_INDEX = "sort_order_index";
    public static final String DELETED_IND = "deleted_ind";

    /**
     * Matches the CREATE order exactly, so person_id is at cursor index 6 and deleted_ind at 9.
     */
    public static String[] emailColumns = {
            BaseColumns._ID,
            ID,
            SENDER_ID,
            COUNT,
            SENT_AT,
            SUBJECT,
            PERSON_ID,
            SENT_EMAILS,
            SORT_ORDER_INDEX,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // person_id cascades from people(id) when foreign keys are enabled. sent_emails is a
        // single TEXT column, and sort_order_index and deleted_ind default to 0 and 'N'.
        db.execSQL("CREATE TABLE " + EMAILS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                SENDER_ID + " INTEGER, " +
                COUNT + " INTEGER, " +
                SENT_AT + " TEXT, " +
                SUBJECT + " TEXT, " +
                PERSON_ID + " INTEGER REFERENCES " + PeopleTable.PEOPLE_TABLE + "(" + PeopleTable.ID + ") ON DELETE CASCADE," +
                SENT_EMAILS + " TEXT, " +
                SORT_ORDER_INDEX + " INTEGER DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        db.execSQL("CREATE INDEX " + EMAILS_TABLE + "_idx1 ON " + EMAILS_TABLE + "(" +   ID + ")");
        // The second index is on sender_id; person_id, despite its foreign key, has no index here.
        db.execSQL("CREATE INDEX " + EMAILS_TABLE + "_idx2 ON " + EMAILS_TABLE + "(" + SENDER_ID + ")");
    }

    /**
     * Drops idx2, idx1 and then the table, each guarded by IF EXISTS.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + EMAILS_TABLE + "_idx2");
        db.execSQL("DROP INDEX IF EXISTS " + EMAILS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + EMAILS_TABLE);
    }
}
