/*
 * Keeps one process-wide Room database stored as services_database and exposes the data access
 * objects for team option wrappers and person stream users. getInstance builds it on first use
 * while holding a lock.
 */
package com.elrinix.pco.database;

import android.content.Context;

import com.elrinix.pco.database.chat.PersonStreamUserDao;
import com.elrinix.pco.database.organization.TeamOptionsOptionWrapperDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class ServicesDatabase extends RoomDatabase {

    private static final Object LOCK = new Object();
    private static ServicesDatabase instance;

    public static ServicesDatabase getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                // When no migration path covers the stored and current versions, Room deletes and
                // recreates the tables instead of failing to open, and the stored data is lost.
                instance = Room.databaseBuilder(context.getApplicationContext(),
                        ServicesDatabase.class, "services_database")
                        .fallbackToDestructiveMigration()
                        .build();
            }
            return instance;
        }
    }

    public abstract TeamOptionsOptionWrapperDao getTeamOptionsOptionWrapperDao();
    public abstract PersonStreamUserDao getPersonStreamUserDao();
}
