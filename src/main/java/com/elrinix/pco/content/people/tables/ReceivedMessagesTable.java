/*
 * Defines the SQLite table for received message rows per person, with their group, delivery, read
 * and rejection details. It provides 22 column constants plus the table name, a 23-entry
 * projection, and create and drop methods. The table has no foreign keys, so rows survive
 * deletions in people. createTable adds indexes on id and message_group_id, and dropTable removes
 * them before the table.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ReceivedMessagesTable {

    public static final String RECEIVED_MESSAGES_TABLE = "received_messages";

    /**
     * Unlike most id columns here, this one is TEXT UNIQUE, so ids compare as strings and a
     * duplicate non-null id fails the insert.
     */
    public static final String ID = "id";
    public static final String PERSON_ID = "person_id";
    /**
     * Stored as TEXT, unlike the integer person_id and to_person_id.
     */
    public static final String MESSAGE_GROUP_ID = "message_group_id";
    public static final String MESSAGE_GROUP_COUNT = "message_group_count";
    public static final String MESSAGE_GROUP_SUBJECT = "message_group_subject";
    public static final String APP_NAME = "app_name";
    public static final String BOUNCED_AT = "bounced_at";
    public static final String CREATED_AT = "created_at";
    public static final String DELIVERY_STATUS = "delivery_status";
    public static final String FILE_URL = "file_url";
    public static final String FROM_ADDRESS = "from_address";
    public static final String FROM_NAME = "from_name";
    public static final String KIND = "kind";
    /**
     * read_at and the other *_at columns are TEXT timestamps, so NULL versus non-NULL and string
     * ordering are all SQL can test.
     */
    public static final String READ_AT = "read_at";
    public static final String REJECT_REASON = "reject_reason";
    public static final String REJECT_NOTIFICATION_SENT_AT = "reject_notification_sent_at";
    public static final String SENT_AT = "sent_at";
    public static final String SUBJECT = "subject";
    public static final String TO_ADDRESSES = "to_addresses";
    public static final String TO_PERSON_ID = "to_person_id";
    public static final String SORT_ORDER_INDEX = "sort_order_index";
    public static final String DELETED_IND = "deleted_ind";

    /**
     * All 23 columns in CREATE order; for example, message_group_id is at cursor index 3, read_at
     * at 14 and deleted_ind at 22.
     */
    public static String[] receivedMessageColumns = {
            BaseColumns._ID,
            ID,
            PERSON_ID,
            MESSAGE_GROUP_ID,
            MESSAGE_GROUP_COUNT,
            MESSAGE_GROUP_SUBJECT,
            APP_NAME,
            BOUNCED_AT,
            CREATED_AT,
            DELIVERY_STATUS,
            FILE_URL,
            FROM_ADDRESS,
            FROM_NAME,
            KIND,
            READ_AT,
            REJECT_REASON,
            REJECT_NOTIFICATION_SENT_AT,
            SENT_AT,
            SUBJECT,
            TO_ADDRESSES,
            TO_PERSON_ID,
            SORT_ORDER_INDEX,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // person_id and to_person_id are unconstrained integers, so deleting a people row leaves
        // these messages in place. sort_order_index defaults to 0 and deleted_ind to 'N'.
        db.execSQL("CREATE TABLE " + RECEIVED_MESSAGES_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " TEXT UNIQUE, " +
                PERSON_ID + " INTEGER, " +
                MESSAGE_GROUP_ID + " TEXT, " +
                MESSAGE_GROUP_COUNT + " INTEGER, " +
                MESSAGE_GROUP_SUBJECT + " TEXT, " +
                APP_NAME + " TEXT, " +
                BOUNCED_AT + " TEXT, " +
                CREATED_AT + " TEXT, " +
                DELIVERY_STATUS + " TEXT, " +
                FILE_URL + " TEXT, " +
                FROM_ADDRESS + " TEXT, " +
                FROM_NAME + " TEXT, " +
                KIND + " TEXT, " +
                READ_AT + " TEXT, " +
                REJECT_REASON + " TEXT, " +
                REJECT_NOTIFICATION_SENT_AT + " TEXT, " +
                SENT_AT + " TEXT, " +
                SUBJECT + " TEXT, " +
                TO_ADDRESSES + " TEXT, " +
                TO_PERSON_ID + " INTEGER, " +
                SORT_ORDER_INDEX + " INTEGER DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        db.execSQL("CREATE INDEX " + RECEIVED_MESSAGES_TABLE + "_idx1 ON " + RECEIVED_MESSAGES_TABLE + "(" +  ID + ")");
        // Indexes message_group_id so that all messages in a group can be fetched without a scan.
        db.execSQL("CREATE INDEX " + RECEIVED_MESSAGES_TABLE + "_idx2 ON " + RECEIVED_MESSAGES_TABLE + "(" +  MESSAGE_GROUP_ID + ")");
    }

    /**
     * Drops idx2, idx1 and then the table, each guarded by IF EXISTS.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + RECEIVED_MESSAGES_TABLE + "_idx2");
        db.execSQL("DROP INDEX IF EXISTS " + RECEIVED_MESSAGES_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + RECEIVED_MESSAGES_TABLE);
    }
}
