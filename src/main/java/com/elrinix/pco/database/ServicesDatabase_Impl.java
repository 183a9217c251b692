/*
 * Holds the database with two tables, team_options_option_wrappers and person_stream_users, and
 * hands out one DAO per table. createOpenHelper builds a RoomOpenHelper delegate at schema version
 * 3. The delegate creates, drops and checks both tables and passes create, open and
 * destructive-migration events on to the registered callbacks. The configured factory then wraps
 * that delegate in the real open helper. Both tables are watched by the invalidation tracker, so
 * LiveData queries in the DAOs run again after writes. clearAllTables empties both tables in one
 * transaction, then checkpoints and vacuums the file.
 */
package com.elrinix.pco.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.elrinix.pco.database.chat.PersonStreamUserDao;
import com.elrinix.pco.database.chat.PersonStreamUserDao_Impl;
import com.elrinix.pco.database.organization.TeamOptionsOptionWrapperDao;
import com.elrinix.pco.database.organization.TeamOptionsOptionWrapperDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ServicesDatabase_Impl extends ServicesDatabase {
  /**
   * Set lazily by getTeamOptionsOptionWrapperDao. It is volatile so the getter's first read, taken
   * without the lock, sees an instance fully built inside the synchronized block.
   */
  private volatile TeamOptionsOptionWrapperDao _teamOptionsOptionWrapperDao;

  private volatile PersonStreamUserDao _personStreamUserDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 3 is the schema version. The two strings after the delegate are the identity hash and
    // the legacy hash, which RoomOpenHelper compares with the value stored in room_master_table to
    // decide whether the file on disk matches this schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key (organization_id, person_id, order_index) lets one organization and person pair
        // own several team_option rows, ordered by order_index. team_option is the only column
        // that may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_options_option_wrappers` (`organization_id` INTEGER NOT NULL, `person_id` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `team_option` TEXT, PRIMARY KEY(`organization_id`, `person_id`, `order_index`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `team_options_option_wrappers_idx1` ON `team_options_option_wrappers` (`organization_id`, `person_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `person_stream_users` (`organization_id` INTEGER NOT NULL, `person_id` INTEGER NOT NULL, `stream_user_id` TEXT, `stream_user_api_key` TEXT, `stream_user_token` TEXT, `stream_user_total_unread_count` INTEGER NOT NULL, PRIMARY KEY(`organization_id`, `person_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `person_stream_users_idx1` ON `person_stream_users` (`organization_id`, `person_id`)");
        // Row 42 stores the identity hash that RoomOpenHelper reads back on later opens. It has to
        // equal the first hash passed to the RoomOpenHelper constructor, or the existing file is
        // treated as a different schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0fce235fa11885749b8b1fb8d46f936e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped. Callbacks then get onDestructiveMigration,
        // because all stored rows are gone at this point.
        _db.execSQL("DROP TABLE IF EXISTS `team_options_option_wrappers`");
        _db.execSQL("DROP TABLE IF EXISTS `person_stream_users`");
        if (ServicesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ServicesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ServicesDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (ServicesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ServicesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ServicesDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is set up and before user callbacks run, so
        // both already see the open database.
        ServicesDatabase_Impl.this.mDatabase = _db;
        ServicesDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (ServicesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ServicesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ServicesDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // FTS sync triggers are removed before any migration runs. This schema registers no shadow
        // tables in createInvalidationTracker.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table's expected shape is rebuilt here and compared with TableInfo.read on the
        // actual file, and the first mismatch returns an invalid result whose message shows
        // Expected and Found. Column arguments are name, type affinity, not-null flag, primary-key
        // position and default value. For example, order_index has position 3 because it is third
        // in the PRIMARY KEY clause, while team_option has 0 because it is not a key column.
        final HashMap<String, TableInfo.Column> _columnsTeamOptionsOptionWrappers = new HashMap<String, TableInfo.Column>(4);
        _columnsTeamOptionsOptionWrappers.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamOptionsOptionWrappers.put("person_id", new TableInfo.Column("person_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamOptionsOptionWrappers.put("order_index", new TableInfo.Column("order_index", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamOptionsOptionWrappers.put("team_option", new TableInfo.Column("team_option", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamOptionsOptionWrappers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamOptionsOptionWrappers = new HashSet<TableInfo.Index>(1);
        _indicesTeamOptionsOptionWrappers.add(new TableInfo.Index("team_options_option_wrappers_idx1", false, Arrays.asList("organization_id", "person_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTeamOptionsOptionWrappers = new TableInfo("team_options_option_wrappers", _columnsTeamOptionsOptionWrappers, _foreignKeysTeamOptionsOptionWrappers, _indicesTeamOptionsOptionWrappers);
        final TableInfo _existingTeamOptionsOptionWrappers = TableInfo.read(_db, "team_options_option_wrappers");
        if (!_infoTeamOptionsOptionWrappers.equals(_existingTeamOptionsOptionWrappers)) {
          return new RoomOpenHelper.ValidationResult(false, "team_options_option_wrappers(com.elrinix.pco.database.organization.TeamOptionsOptionWrapper).\n"
                  + " Expected:\n" + _infoTeamOptionsOptionWrappers + "\n"
                  + " Found:\n" + _existingTeamOptionsOptionWrappers);
        }
        final HashMap<String, TableInfo.Column> _columnsPersonStreamUsers = new HashMap<String, TableInfo.Column>(6);
        _columnsPersonStreamUsers.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonStreamUsers.put("person_id", new TableInfo.Column("person_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonStreamUsers.put("stream_user_id", new TableInfo.Column("stream_user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonStreamUsers.put("stream_user_api_key", new TableInfo.Column("stream_user_api_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonStreamUsers.put("stream_user_token", new TableInfo.Column("stream_user_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This column is declared NOT NULL but is not part of the key, so it is not-null true with
        // key position 0.
        _columnsPersonStreamUsers.put("stream_user_total_unread_count", new TableInfo.Column("stream_user_total_unread_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonStreamUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonStreamUsers = new HashSet<TableInfo.Index>(1);
        _indicesPersonStreamUsers.add(new TableInfo.Index("person_stream_users_idx1", false, Arrays.asList("organization_id", "person_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPersonStreamUsers = new TableInfo("person_stream_users", _columnsPersonStreamUsers, _foreignKeysPersonStreamUsers, _indicesPersonStreamUsers);
        final TableInfo _existingPersonStreamUsers = TableInfo.read(_db, "person_stream_users");
        if (!_infoPersonStreamUsers.equals(_existingPersonStreamUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "person_stream_users(com.elrinix.pco.database.chat.PersonStreamUser).\n"
                  + " Expected:\n" + _infoPersonStreamUsers + "\n"
                  + " Found:\n" + _existingPersonStreamUsers);
        }
        // Success is reached only when both tables matched their expected TableInfo.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0fce235fa11885749b8b1fb8d46f936e", "e646e76356872d55f2dd9c244cc06347");
    // The file name comes from the configuration, and the open callback is the RoomOpenHelper
    // built above, so every create, upgrade and open on this file goes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    // The 2 to 3 automatic migration is the only one registered here. The spec map is not read
    // because no spec classes are required, as the next method returns an empty set.
    _autoMigrations.add(new ServicesDatabase_AutoMigration_2_3_Impl());
    return _autoMigrations;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> requiredAutoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return requiredAutoMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs.
    // PersonStreamUserDao_Impl reports an empty list.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TeamOptionsOptionWrapperDao.class, TeamOptionsOptionWrapperDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PersonStreamUserDao.class, PersonStreamUserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // The method refuses to run on the main thread because it deletes every row and may vacuum the
    // whole file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so the two tables are emptied together or, if either
      // fails, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `team_options_option_wrappers`");
      _db.execSQL("DELETE FROM `person_stream_users`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run in finally whether the deletes succeeded or not. The FULL checkpoint moves
      // write-ahead log pages into the main file. VACUUM runs only when no transaction is still
      // open on this connection, because SQLite refuses VACUUM inside one. For example, a call
      // made from inside an outer transaction leaves that transaction open after endTransaction,
      // so the vacuum is skipped.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both entity tables are observed. The shadow-table and view maps are empty because the schema
    // declares no FTS tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "team_options_option_wrappers","person_stream_users");
  }

  @Override
  public TeamOptionsOptionWrapperDao getTeamOptionsOptionWrapperDao() {
    // Double-checked lazy creation: the fast path returns without locking, and the second null
    // check under synchronized(this) makes threads that race here share one instance.
    if (_teamOptionsOptionWrapperDao != null) {
      return _teamOptionsOptionWrapperDao;
    } else {
      synchronized(this) {
        if(_teamOptionsOptionWrapperDao == null) {
          _teamOptionsOptionWrapperDao = new TeamOptionsOptionWrapperDao_Impl(this);
        }
        return _teamOptionsOptionWrapperDao;
      }
    }
  }

  @Override
  public PersonStreamUserDao getPersonStreamUserDao() {
    // Same lazy pattern as the getter above, but for the person_stream_users DAO.
    if (_personStreamUserDao != null) {
      return _personStreamUserDao;
    } else {
      synchronized(this) {
        if(_personStreamUserDao == null) {
          _personStreamUserDao = new PersonStreamUserDao_Impl(this);
        }
        return _personStreamUserDao;
      }
    }
  }
}
