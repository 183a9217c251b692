/*
 * Defines the SQLite table for phone number rows, each with a number, a location, and a set of
 * text-messaging settings stored as integer flags. id is UNIQUE and serves as the foreign key
 * target of contact_data_phone_numbers. The class provides a 14-entry projection plus create and
 * drop methods for the table and its id index.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PhoneNumbersTable {

    public static final String PHONE_NUMBERS_TABLE = "phone_numbers";

    public static final String ID = "id";
    public static final String NUMBER = "number";
    public static final String LOCATION = "location";
    /**
     * text_enabled and the four enabled flags below are INTEGER columns defaulting to 0, so they
     * read as 0 unless an insert sets them.
     */
    public static final String TEXT_ENABLED = "text_enabled";
    public static final String TEXT_SETTING_ID = "text_setting_id";
    public static final String TEXT_SETTING_CARRIER = "text_setting_carrier";
    public static final String TEXT_SETTING_DISPLAY_NUMBER = "text_setting_display_number";
    /**
     * The display number and the normalized number are kept as two separate TEXT columns next to
     * number.
     */
    public static final String TEXT_SETTING_NORMALIZED_NUMBER = "text_setting_normalized_number";
    public static final String TEXT_SETTING_GENERAL_EMAILS_ENABLED = "text_setting_general_emails_enabled";
    public static final String TEXT_SETTING_REMINDERS_ENABLED = "text_setting_reminders_enabled";
    public static final String TEXT_SETTING_SCHEDULING_REPLIES_ENABLED = "text_setting_scheduling_replies_enabled";
    public static final String TEXT_SETTING_SCHEDULING_REQUESTS_ENABLED = "text_setting_scheduling_requests_enabled";
    public static final String PRIMARY = "primary_indicator";

    /**
     * Follows the CREATE order exactly, so number is at cursor index 2 and primary_indicator last
     * at 13.
     */
    public static String[] phoneNumberColumns = {
            BaseColumns._ID,
            ID,
            NUMBER,
            LOCATION,
            TEXT_ENABLED,
            TEXT_SETTING_ID,
            TEXT_SETTING_CARRIER,
            TEXT_SETTING_DISPLAY_NUMBER,
            TEXT_SETTING_NORMALIZED_NUMBER,
            TEXT_SETTING_GENERAL_EMAILS_ENABLED,
            TEXT_SETTING_REMINDERS_ENABLED,
            TEXT_SETTING_SCHEDULING_REPLIES_ENABLED,
            TEXT_SETTING_SCHEDULING_REQUESTS_ENABLED,
            PRIMARY
    };

    public static void createTable(SQLiteDatabase db) {
        // id stays UNIQUE because the phone join table's foreign key points at it; several NULL
        // ids are still allowed. text_setting_id is a plain integer, and the carrier is stored as
        // text.
        db.execSQL("CREATE TABLE " + PHONE_NUMBERS_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                NUMBER + " TEXT, " +
                LOCATION + " TEXT, " +
                TEXT_ENABLED + " INTEGER DEFAULT 0, " +
                TEXT_SETTING_ID + " INTEGER, " +
                TEXT_SETTING_CARRIER + " TEXT, " +
                TEXT_SETTING_DISPLAY_NUMBER + " TEXT, " +
                TEXT_SETTING_NORMALIZED_NUMBER + " TEXT, " +
                TEXT_SETTING_GENERAL_EMAILS_ENABLED + " INTEGER DEFAULT 0, " +
                TEXT_SETTING_REMINDERS_ENABLED + " INTEGER DEFAULT 0, " +
                TEXT_SETTING_SCHEDULING_REPLIES_ENABLED + " INTEGER DEFAULT 0, " +
                TEXT_SETTING_SCHEDULING_REQUESTS_ENABLED + " INTEGER DEFAULT 0," +
                PRIMARY + " INTEGER DEFAULT 0" +
                ");");
        db.execSQL("CREATE INDEX " + PHONE_NUMBERS_TABLE + "_idx1 ON " + PHONE_NUMBERS_TABLE + "(" +   ID + ")");
    }

    /**
     * Index, then table, each guarded by IF EXISTS so that repeats are harmless.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + PHONE_NUMBERS_TABLE + "_idx1");
        db.execSQL("DROP TABLE IF EXISTS " + PHONE_NUMBERS_TABLE);
    }
}
