/*
 * Creates and drops the organizations table and lists its columns for queries. It is the parent
 * that service_types and team_leaders point at through their organization_id foreign keys. Unlike
 * most tables here, it has no deleted_ind column.
 */
package com.elrinix.pco.content.organization.tables;

import android.database.sqlite.SQLiteDatabase;

public class OrganizationsTable {

    public static String[] columns = {
            "_id",
            "id",
            "beta",
            "name",
            "owner_name",
            "music_stand_enabled",
            "projector_enabled",
            "ccli_connected",
            "secret",
            "date_format",
            "twenty_four_hour_time",
            "total_songs",
            "total_people",
            "time_zone",
            "legacy_id",
            "people_allowed",
            "people_remaining",
            "rehearsal_mix_enabled"
    };

    public static void createTable(SQLiteDatabase db) {
        // SQLite accepts a foreign key only when the parent column is a primary key or has a
        // unique index, so id must stay UNIQUE for service_types and team_leaders to reference it.
        // _id remains the row's local key, and AUTOINCREMENT stops SQLite from reusing a value
        // after its row is deleted.
        db.execSQL("CREATE TABLE organizations(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id INTEGER UNIQUE, " +
                "beta INTEGER, " +
                "name TEXT null, " +
                "owner_name TEXT null, " +
                "music_stand_enabled INTEGER, " +
                "projector_enabled INTEGER, " +
                "ccli_connected INTEGER, " +
                "secret INTEGER, " +
                "date_format INTEGER, " +
                "twenty_four_hour_time INTEGER, " +
                "total_songs INTEGER, " +
                "total_people INTEGER, " +
                "time_zone TEXT, " +
                "legacy_id INTEGER, " +
                "people_allowed INTEGER, " +
                "people_remaining INTEGER, " +
                "rehearsal_mix_enabled INTEGER" +
                ");");

        db.execSQL("CREATE INDEX organizations_idx1 ON organizations(id)");
    }

    public static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The index is dropped before the table. Both steps use IF EXISTS, so a drop that stopped
        // partway through earlier does not make this call fail.
        db.execSQL("DROP INDEX IF EXISTS organizations_idx1");
        db.execSQL("DROP TABLE IF EXISTS organizations");
    }

}
