/*
 * Defines the central SQLite people table, with 33 columns, that several other tables reference
 * through foreign keys on people(id): availability conflicts, communications, contact data, emails
 * and household members. It provides column name constants, a projection in CREATE order, and
 * create and drop methods for the table and two indexes. Each row also points at an organization
 * through organization_id, which cascades on delete, so the chain runs from organization to person
 * to those dependent tables when SQLite foreign keys are enabled.
 */
package com.elrinix.pco.content.people.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PeopleTable {

    /**
     * Referenced as the foreign key target by other table classes, so renaming it changes their
     * CREATE statements too.
     */
    public static final String PEOPLE_TABLE = "people";

    public static final String ANNIVERSARY = "anniversary";
    public static final String BIRTHDATE = "birthdate";
    /**
     * Stored as a single TEXT value rather than a related table, so SQL cannot join on or index
     * the individual ids.
     */
    public static final String CONNECTED_PERSON_IDS = "connected_person_ids";
    public static final String CREATED_AT = "created_at";
    public static final String CREATED_BY_ID = "created_by_id";
    public static final String DELETED_IND = "deleted_ind";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String FIRST_NAME = "first_name";
    public static final String ICAL_CODE = "ical_code";
    /**
     * id must stay UNIQUE because child tables reference people(id). SQLite reports a foreign key
     * mismatch, and fails inserts into those children, if the target column lacks a unique index.
     */
    public static final String ID = "id";
    public static final String LAST_NAME = "last_name";
    public static final String LAST_SCHEDULED_DATES = "last_scheduled_dates";
    public static final String LAST_SCHEDULED_ID = "last_scheduled_id";
    public static final String LAST_SERVICE_TYPE_ID = "last_service_type_id";
    public static final String NAME_PREFIX = "name_prefix";
    public static final String NAME_SUFFIX = "name_suffix";
    public static final String FULL_NAME = "full_name";
    public static final String NAME = "name";
    public static final String NOTES = "notes";
    public static final String ORGANIZATION_ID = "organization_id";
    public static final String PHOTO_THUMBNAIL_URL = "photo_thumbnail_url";
    public static final String PHOTO_URL = "photo_url";
    public static final String SITE_ADMINISTRATOR = "site_administrator";
    public static final String STATUS = "status";
    public static final String UPDATED_AT = "updated_at";
    public static final String UPDATED_BY_ID = "updated_by_id";
    public static final String PERMISSIONS = "permissions";
    public static final String MAX_PERMISSIONS = "max_permissions";
    public static final String MIDDLE_NAME = "middle_name";
    /**
     * An INTEGER column kept separate from both _id and id.
     */
    public static final String REMOTE_ID = "remote_id";
    public static final String LOGGED_IN_AT = "logged_in_at";
    public static final String LEGACY_ID = "legacy_id";

    /**
     * All 33 columns in the same order as the CREATE statement, so, for example, full_name is at
     * cursor index 8 and deleted_ind at 32.
     */
    public static String[] peopleColumns = {
            BaseColumns._ID,
            ID,
            ORGANIZATION_ID,
            FIRST_NAME,
            MIDDLE_NAME,
            LAST_NAME,
            NAME_PREFIX,
            NAME_SUFFIX,
            FULL_NAME,
            NAME,
            PHOTO_THUMBNAIL_URL,
            PHOTO_URL,
            LAST_SERVICE_TYPE_ID,
            LAST_SCHEDULED_ID,
            LAST_SCHEDULED_DATES,
            NOTES,
            CREATED_AT,
            UPDATED_AT,
            CREATED_BY_ID,
            UPDATED_BY_ID,
            LOGGED_IN_AT,
            PERMISSIONS,
            MAX_PERMISSIONS,
            FACEBOOK_ID,
            REMOTE_ID,
            BIRTHDATE,
            ANNIVERSARY,
            CONNECTED_PERSON_IDS,
            ICAL_CODE,
            STATUS,
            LEGACY_ID,
            SITE_ADMINISTRATOR,
            DELETED_IND
    };

    public static void createTable(SQLiteDatabase db) {
        // The name columns say NULL explicitly, which SQLite treats the same as leaving the
        // constraint out. Dates and timestamps are TEXT, so ordering compares strings.
        // site_administrator defaults to 0 and deleted_ind to 'N'.
        db.execSQL("CREATE TABLE " + PEOPLE_TABLE +
                "( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ID + " INTEGER UNIQUE, " +
                ORGANIZATION_ID + " INTEGER REFERENCES organizations(id) ON DELETE CASCADE, " +
                FIRST_NAME + " TEXT NULL, " +
                MIDDLE_NAME + " TEXT NULL, " +
                LAST_NAME + " TEXT NULL, " +
                NAME_PREFIX + " TEXT NULL, " +
                NAME_SUFFIX + " TEXT NULL, " +
                FULL_NAME + " TEXT NULL, " +
                NAME + " TEXT NULL, " +
                PHOTO_THUMBNAIL_URL + " TEXT, " +
                PHOTO_URL + " TEXT, " +
                LAST_SERVICE_TYPE_ID + " INTEGER, " +
                LAST_SCHEDULED_ID + " INTEGER, " +
                LAST_SCHEDULED_DATES + " TEXT, " +
                NOTES + " TEXT, " +
                CREATED_AT + " TEXT, " +
                UPDATED_AT + " TEXT, " +
                CREATED_BY_ID + " INTEGER, " +
                UPDATED_BY_ID + " INTEGER, " +
                LOGGED_IN_AT + " TEXT, " +
                PERMISSIONS + " TEXT, " +
                MAX_PERMISSIONS + " TEXT, " +
                FACEBOOK_ID + " TEXT, " +
                REMOTE_ID + " INTEGER, " +
                BIRTHDATE + " TEXT, " +
                ANNIVERSARY + " TEXT, " +
                CONNECTED_PERSON_IDS + " TEXT, " +
                ICAL_CODE + " TEXT, " +
                STATUS + " TEXT, " +
                LEGACY_ID + " INTEGER, " +
                SITE_ADMINISTRATOR + " INTEGER DEFAULT 0, " +
                DELETED_IND + " TEXT DEFAULT 'N'" +
                ");");
        db.execSQL("CREATE INDEX " + PEOPLE_TABLE + "_idx1 ON " + PEOPLE_TABLE + "(" + ORGANIZATION_ID + ")");
        // Composite index on organization_id then id, for queries that filter by organization and
        // select specific people.
        db.execSQL("CREATE INDEX " + PEOPLE_TABLE + "_idx2 ON " + PEOPLE_TABLE + "(" + ORGANIZATION_ID + ", " + ID + ")");
    }

    /**
     * When foreign keys are enabled, SQLite's DROP TABLE first performs an implicit DELETE, so
     * dropping people cascades into the dependent tables that reference it. Dropping those tables
     * first avoids that work.
     */
    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP INDEX IF EXISTS " + PEOPLE_TABLE + "_idx1");
        db.execSQL("DROP INDEX IF EXISTS " + PEOPLE_TABLE + "_idx2");
        db.execSQL("DROP TABLE IF EXISTS " + PEOPLE_TABLE);
    }
}
