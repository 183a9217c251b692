/*
 * Implements the team option row storage with Room over the team_options_option_wrappers table.
 * Inserts bind the three ids and the option serialized by Converters, and an insert that conflicts
 * with an existing row replaces it. Deletes reuse one shared prepared statement. Reads return
 * LiveData that reruns the query whenever the table is invalidated. replaceAll wraps the delete
 * and the insert in one outer transaction, so they commit together.
 */
package com.elrinix.pco.database.organization;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.models.organization.TeamOptionsOption;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class TeamOptionsOptionWrapperDao_Impl extends TeamOptionsOptionWrapperDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TeamOptionsOptionWrapper> __insertionAdapterOfTeamOptionsOptionWrapper;

  /**
   * One prepared DELETE is shared across calls; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByOrganizationAndPerson;

  public TeamOptionsOptionWrapperDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeamOptionsOptionWrapper = new EntityInsertionAdapter<TeamOptionsOptionWrapper>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `team_options_option_wrappers` (`organization_id`,`person_id`,`order_index`,`team_option`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TeamOptionsOptionWrapper value) {
        stmt.bindLong(1, value.organizationId);
        stmt.bindLong(2, value.personId);
        stmt.bindLong(3, value.orderIndex);
        final String _tmp;
        _tmp = Converters.optionToJson(value.teamOption);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteByOrganizationAndPerson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM team_options_option_wrappers WHERE organization_id=? AND person_id=?";
        return _query;
      }
    };
  }

  /**
   * No type converters are registered for this DAO; Converters is called directly instead.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void replaceAll(final int organizationId, final int personId,
      final List<TeamOptionsOptionWrapper> teamOptionsOptionWrapperList) {
    // The delete and insert open nested transactions that join this outer one, so both changes
    // commit together, or both roll back if either throws.
    __db.beginTransaction();
    try {
      super.replaceAll(organizationId, personId, teamOptionsOptionWrapperList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByOrganizationAndPerson(final int organizationId, final int personId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOrganizationAndPerson.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, organizationId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, personId);
    // The release in finally returns the statement to the shared slot even if the delete throws.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByOrganizationAndPerson.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<TeamOptionsOptionWrapper> teamOptionsOptionWrappers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts every row of the list inside one transaction; an empty list changes nothing.
      __insertionAdapterOfTeamOptionsOptionWrapper.insert(teamOptionsOptionWrappers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<TeamOptionsOptionWrapper>> loadForPerson(final int organizationId,
      final int personId) {
    final String _sql = "SELECT * FROM team_options_option_wrappers WHERE organization_id=? AND person_id=? ORDER BY order_index ASC";
    // Two placeholders, bound once here and reused by every rerun of the LiveData's query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, organizationId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, personId);
    // The LiveData watches only this table. With inTransaction false, it runs the callable on
    // Room's query executor when it becomes active and again after each invalidation of the table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"team_options_option_wrappers"}, false, new Callable<List<TeamOptionsOptionWrapper>>() {
      @Override
      public List<TeamOptionsOptionWrapper> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
          final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order_index");
          final int _cursorIndexOfTeamOption = CursorUtil.getColumnIndexOrThrow(_cursor, "team_option");
          // Rows arrive ordered by order_index, so the list keeps the option order that
          // toTeamOptions relies on.
          final List<TeamOptionsOptionWrapper> _result = new ArrayList<TeamOptionsOptionWrapper>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TeamOptionsOptionWrapper _item;
            final int organizationId;
            organizationId = _cursor.getInt(_cursorIndexOfOrganizationId);
            final int personId;
            personId = _cursor.getInt(_cursorIndexOfPersonId);
            final int orderIndex;
            orderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
            final TeamOptionsOption teamOption;
            final String _tmp;
            // A SQL NULL column passes null to jsonToOption, which yields a null option; invalid
            // JSON also yields null.
            if (_cursor.isNull(_cursorIndexOfTeamOption)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTeamOption);
            }
            teamOption = Converters.jsonToOption(_tmp);
            _item = new 
                TeamOptionsOptionWrapper();
            _item.organizationId = organizationId;
            _item.personId = personId;
            _item.orderIndex = orderIndex;
            _item.teamOption = teamOption;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path so repeated reloads do not leak cursors.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
