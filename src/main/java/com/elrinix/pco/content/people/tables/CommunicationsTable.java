/*
 * Defines the SQLite table for communication rows tied to people rows through person_id. It
 * provides the column names, a twelve-entry projection, and create and drop methods for the table
 * and its indexes on id and person_id. The class is marked deprecated, so the compiler warns at
 * every use, but its methods still run the full schema statements.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

@Deprecated
public class CommunicationsTable {

    public static final String COMMUNICATIONS_TABLE = "communications";

    /**
     * id is UNIQUE; communication_id and sender_id are separate plain integers with no constraint.
     */
    public static final String ID = "id";
    public static final String COMMUNICATION_ID = "communication_id";
    public static final String PERSON_ID = "person_id";
    public static final String SENDER_ID = "sender_id";
    public static final String BOUNCE = "bounce";
    public static final String COMMUNICATION_FROM = "communication_from";
    public static final String SENT_AT = "sent_at";
    public static final String RECIPIENTS = "recipients";
    public static final String SUBJECT = "subject";
    public static final String SORT_ORDER_INDEX = "sort_order_index";
    public static final String DELETED_IND = "deleted_ind";

    /**
     * Although the constants are declared in a different order, this array follows the CREATE
     * order, so person_id is at cursor index 4 and sender_id at 9.
     */
    public static String[] communicationColumns = {
            BaseColumns._ID,
            ID,
            BOUNCE,
            COMMUNICATION_FROM,
            PERSON_ID,
            SENT_AT,
            RECIPIENTS,
            SUBJECT,
            COMMUNICATION_ID,
            SENDER_ID,
            SORT_ORDER_INDEX,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // person_id references people(id) with ON DELETE CASCADE, so deleting a person removes
        // their communication rows once SQLite foreign keys are enabled. BOUNCE and SENT_AT are
        // TEXT, and DELETED_IND defaults to 'N'.
        db.execSQL("CREATE TABLE " + COMMUNICATIONS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                BOUNCE + " TEXT, " +
                COMMUNICATION_FROM + " TEXT, " +
                PERSON_ID + " INTEGER REFERENCES " + PeopleTable.PEOPLE_TABLE + "(" + PeopleTable.ID + ") ON DELETE CASCADE, " +
                SENT_AT + " TEXT, " +
                RECIPIENTS + " TEXT, " +
                SUBJECT + " TEXT, " +
                COMMUNICATION_ID + " INTEGER, " +
                SENDER_ID + " INTEGER, " +
                SORT_ORDER_INDEX + " INTEGER DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        db.execSQL("CREATE INDEX " + COMMUNICATIONS_TABLE + "_idx1 ON " + COMMUNICATIONS_TABLE + "(" +   ID + ")");
        // Indexes the foreign key column, so the cascade from people and per-person queries avoid
        // a full scan.
        db.execSQL("CREATE INDEX " + COMMUNICATIONS_TABLE + "_idx2 ON " + COMMUNICATIONS_TABLE + "(" + PERSON_ID + ")");
    }

    /**
     * Drops the indexes in reverse creation order and then the table, with IF EXISTS guarding each
     * step.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + COMMUNICATIONS_TABLE + "_idx2");
        db.execSQL("DROP INDEX IF EXISTS " + COMMUNICATIONS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + COMMUNICATIONS_TABLE);
    }
}
