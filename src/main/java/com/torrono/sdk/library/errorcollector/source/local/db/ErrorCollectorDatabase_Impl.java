/*
 * Implements the Room database that stores collected error records in its single error_collector
 * table. createOpenHelper wires a RoomOpenHelper whose delegate creates the table, checks the
 * schema on disk against the expected columns, and forwards lifecycle events to registered
 * callbacks. The invalidation tracker watches the same table so observers learn of changes.
 * clearAllTables wipes the rows and compacts the file, and errorDao hands out one lazily built DAO
 * shared by all callers.
 */
package com.torrono.sdk.library.errorcollector.source.local.db;

import com.torrono.sdk.library.errorcollector.source.local.dao.ErrorCollectorDao;
import com.torrono.sdk.library.errorcollector.source.local.dao.ErrorCollectorDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ErrorCollectorDatabase_Impl extends ErrorCollectorDatabase {
  /**
   * Written once under the lock in errorDao; volatile so other threads see the fully built DAO.
   */
  public volatile ErrorCollectorDao errorCollectorDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // Schema version 1; Room compares the two hash strings passed at the end with the stored
    // identity hash to detect a schema this code does not expect.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // These columns must match onValidateSchema exactly: five NOT NULL data columns plus an
        // autoincrementing integer id as primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `error_collector` (`type` TEXT NOT NULL, `datetime` TEXT NOT NULL, `saveDataTime` INTEGER NOT NULL, `json` TEXT NOT NULL, `md5` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table keeps the identity hash so Room can check it on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de004ddfa264d3f6c04fcf2f46a25261')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Runs on destructive migration; callbacks are told afterwards so they can react to the
        // lost rows.
        _db.execSQL("DROP TABLE IF EXISTS `error_collector`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set before user callbacks run, so
        // those callbacks can already query and observe.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Drops any full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase _db) {
        // Column arguments are name, type, notNull, primary-key position, default and source;
        // every column is NOT NULL and only id has a key position, 1.
        final HashMap<String, TableInfo.Column> _columnsErrorCollector = new HashMap<String, TableInfo.Column>(6);
        _columnsErrorCollector.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorCollector.put("datetime", new TableInfo.Column("datetime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorCollector.put("saveDataTime", new TableInfo.Column("saveDataTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorCollector.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorCollector.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorCollector.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysErrorCollector = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesErrorCollector = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoErrorCollector = new TableInfo("error_collector", _columnsErrorCollector, _foreignKeysErrorCollector, _indicesErrorCollector);
        // Reads the live schema; any difference in columns, types, nullability or key fails
        // validation, and the message shows both versions.
        final TableInfo _existingErrorCollector = TableInfo.read(_db, "error_collector");
        if (!_infoErrorCollector.equals(_existingErrorCollector)) {
          return new RoomOpenHelper.ValidationResult(false, "error_collector(com.torrono.sdk.library.errorcollector.source.local.db.ErrorCollectorItem).\n"
                  + " Expected:\n" + _infoErrorCollector + "\n"
                  + " Found:\n" + _existingErrorCollector);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "de004ddfa264d3f6c04fcf2f46a25261", "30a1656cdf22736f7c275670f7d031b2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty and only error_collector is
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "error_collector");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread; the delete runs inside a transaction, so either all rows go or
    // none do.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `error_collector`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file so
      // that VACUUM can shrink it; VACUUM cannot run inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ErrorCollectorDao errorDao() {
    // Double-checked lazy creation: the volatile read lets the fast path skip locking, and the
    // recheck inside synchronized means only one ErrorCollectorDaoImpl is built.
    if (errorCollectorDao != null) {
      return errorCollectorDao;
    } else {
      synchronized(this) {
        if(errorCollectorDao == null) {
          errorCollectorDao = new ErrorCollectorDaoImpl(this);
        }
        return errorCollectorDao;
      }
    }
  }
}
