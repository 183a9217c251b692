/*
 * Moves the services database from schema version 2 to 3 by adding the person_stream_users table
 * and an index on it.
 */
package com.elrinix.pco.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class ServicesDatabase_AutoMigration_2_3_Impl extends Migration {
    public ServicesDatabase_AutoMigration_2_3_Impl() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // The composite primary key allows one row per person per organization. IF NOT EXISTS
        // keeps a rerun from failing.
        database.execSQL("CREATE TABLE IF NOT EXISTS `person_stream_users` (`organization_id` INTEGER NOT NULL, `person_id` INTEGER NOT NULL, `stream_user_id` TEXT, `stream_user_api_key` TEXT, `stream_user_token` TEXT, `stream_user_total_unread_count` INTEGER NOT NULL, PRIMARY KEY(`organization_id`, `person_id`))");
        database.execSQL("CREATE INDEX IF NOT EXISTS `person_stream_users_idx1` ON `person_stream_users` (`organization_id`, `person_id`)");
    }
}
