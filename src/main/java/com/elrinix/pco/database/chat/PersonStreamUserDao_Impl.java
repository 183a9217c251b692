/*
 * Reads and writes person_stream_users rows, keyed by the (organization_id, person_id) pair.
 * insert and delete each run a prepared statement from an adapter inside their own transaction on
 * the supplied database. findByOrganizationAndPerson returns LiveData that queries again whenever
 * the database's invalidation tracker reports a change to person_stream_users.
 */
package com.elrinix.pco.database.chat;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PersonStreamUserDao_Impl implements PersonStreamUserDao {
  private final RoomDatabase database;

  // The insert query uses INSERT OR REPLACE, so inserting an entry whose organization and person
  // pair already exists overwrites that row instead of failing.
  private final EntityInsertionAdapter<PersonStreamUser> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<PersonStreamUser> deleteAdapter;

  public PersonStreamUserDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<PersonStreamUser>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `person_stream_users` (`organization_id`,`person_id`,`stream_user_id`,`stream_user_api_key`,`stream_user_token`,`stream_user_total_unread_count`) VALUES (?,?,?,?,?,?)";
      }

      // Parameters are bound by position in the column list. The three string fields bind NULL
      // when absent, because those columns are nullable, and the int fields go through bindLong.
      @Override
      protected void bind(SupportSQLiteStatement statement,
          PersonStreamUser value) {
        statement.bindLong(1, value.getOrganizationId());
        statement.bindLong(2, value.getPersonId());
        if (value.getStreamUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getStreamUserId());
        }
        if (value.getStreamUserApiKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getStreamUserApiKey());
        }
        if (value.getStreamUserToken() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getStreamUserToken());
        }
        statement.bindLong(6, value.getStreamUserTotalUnreadCount());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<PersonStreamUser>(database) {
      @Override
      protected String createQuery() {
        // Rows are matched only on the key pair, so the other fields of the passed entity play no
        // part. If no row matches, nothing is deleted and no error is raised.
        return "DELETE FROM `person_stream_users` WHERE `organization_id` = ? AND `person_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement,
          PersonStreamUser value) {
        statement.bindLong(1, value.getOrganizationId());
        statement.bindLong(2, value.getPersonId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final PersonStreamUser entry) {
    // This blocking call is rejected inside a suspending transaction. If handle throws,
    // setTransactionSuccessful is skipped, so endTransaction in finally rolls the transaction
    // back.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deleteAdapter.handle(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(final PersonStreamUser entry) {
    // Same transaction handling as delete: the insert is committed only if the adapter returns
    // without throwing.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<PersonStreamUser> findByOrganizationAndPerson(int organizationId, int personId) {
    final String _sql = "SELECT * FROM person_stream_users WHERE organization_id = ? AND person_id = ?";
    // acquire supplies a query with two argument slots, bound from 1: organizationId goes in slot
    // 1 and personId in slot 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, organizationId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, personId);
    // The false flag means the callable runs without a wrapping transaction. The tracker re-runs
    // call off the main thread while the LiveData has active observers and person_stream_users is
    // invalidated.
    return database.getInvalidationTracker().createLiveData(new String[]{"person_stream_users"}, false, new Callable<PersonStreamUser>() {
      @Override
      public PersonStreamUser call() throws Exception {
        // Each run reuses the same bound statement, so that statement has to stay valid for as
        // long as the LiveData can refresh.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
          final int _cursorIndexOfStreamUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_user_id");
          final int _cursorIndexOfStreamUserApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_user_api_key");
          final int _cursorIndexOfStreamUserToken = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_user_token");
          final int _cursorIndexOfStreamUserTotalUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_user_total_unread_count");
          final PersonStreamUser _result;
          // The primary key allows at most one row. When moveToFirst finds none, for example for a
          // pair never inserted or just deleted, null is emitted.
          if (_cursor.moveToFirst()) {
            final int _tmpOrganizationId;
            _tmpOrganizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            final int _tmpPersonId;
            _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
            final String _tmpStreamUserId;
            // NULL in a nullable text column stays null in the entity rather than being read as a
            // string.
            if (_cursor.isNull(_cursorIndexOfStreamUserId)) {
              _tmpStreamUserId = null;
            } else {
              _tmpStreamUserId = _cursor.getString(_cursorIndexOfStreamUserId);
            }
            final String _tmpStreamUserApiKey;
            if (_cursor.isNull(_cursorIndexOfStreamUserApiKey)) {
              _tmpStreamUserApiKey = null;
            } else {
              _tmpStreamUserApiKey = _cursor.getString(_cursorIndexOfStreamUserApiKey);
            }
            final String _tmpStreamUserToken;
            if (_cursor.isNull(_cursorIndexOfStreamUserToken)) {
              _tmpStreamUserToken = null;
            } else {
              _tmpStreamUserToken = _cursor.getString(_cursorIndexOfStreamUserToken);
            }
            final int _tmpStreamUserTotalUnreadCount;
            _tmpStreamUserTotalUnreadCount = _cursor.getInt(_cursorIndexOfStreamUserTotalUnreadCount);
            _result = new PersonStreamUser(_tmpOrganizationId,_tmpPersonId,_tmpStreamUserId,_tmpStreamUserApiKey,_tmpStreamUserToken,_tmpStreamUserTotalUnreadCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when this callable is finalized, which ties its
        // lifetime to the LiveData and not to any single query.
        _statement.release();
      }
    });
  }
}
