/*
 * Room database implementation for four SQLite tables: event_track, request_success_rate,
 * ad_data_model and tracking_link. createOpenHelper builds a RoomOpenHelper delegate that creates,
 * drops and validates those tables and forwards create, open and destructive-migration events to
 * registered callbacks. It then hands that callback to the configured open-helper factory. The
 * invalidation tracker watches the same four tables, and clearAllTables empties them in one
 * transaction. The table names in the CREATE, DROP, DELETE, validation and tracker code must stay
 * in step.
 */
package com.torrono.sdk.core.data.db;

import adsdk.internal.core.data.repository.source.adcache.local.db.AdDataModelDao;
import adsdk.internal.core.data.repository.source.adcache.local.db.AdDataModelDao_Impl;
import adsdk.internal.core.data.repository.source.eventtrack.local.db.EventTrackDao;
import adsdk.internal.core.data.repository.source.eventtrack.local.db.EventTrackDao_Impl;
import adsdk.internal.core.data.repository.source.trackinglink.local.db.TrackingLinkDao;
import adsdk.internal.core.data.repository.source.trackinglink.local.db.TrackingLinkDao_Impl;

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

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is filled once by its getter; volatile lets the getter's
   * unsynchronized first read see a fully constructed instance that another thread published.
   */
  public volatile AdDataModelDao adDataModelDao;

  public volatile EventTrackDao eventTrackDao;

  public volatile TrackingLinkDao trackingLinkDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3 goes to the delegate. The first trailing hash must equal the value written
    // into room_master_table in createAllTables, and the second is the legacy hash. When
    // RoomOpenHelper opens a file whose stored hash matches neither, it refuses the database.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps each statement harmless when the table is already present. Every
        // column is NOT NULL, and each table has one AUTOINCREMENT integer key: `no`, or `id` for
        // request_success_rate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_track` (`eventId` TEXT NOT NULL, `action` TEXT NOT NULL, `datetime` TEXT NOT NULL, `isFinished` INTEGER NOT NULL, `json` TEXT NOT NULL, `no` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `priority` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `request_success_rate` (`status` INTEGER NOT NULL, `datetime` TEXT NOT NULL, `isFinished` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_data_model` (`no` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT NOT NULL, `cacheType` INTEGER NOT NULL, `unitId` TEXT NOT NULL, `creativeId` TEXT NOT NULL, `impId` TEXT NOT NULL, `saveDataTime` TEXT NOT NULL, `saveDataTimeMilli` INTEGER NOT NULL, `expirationDataTime` TEXT NOT NULL, `iconUri` TEXT NOT NULL, `imageUri` TEXT NOT NULL, `videoUri` TEXT NOT NULL, `htmlUri` TEXT NOT NULL, `json` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_link` (`linkId` TEXT NOT NULL, `linkUrl` TEXT NOT NULL, `datetime` TEXT NOT NULL, `isFinished` INTEGER NOT NULL, `linkType` TEXT NOT NULL, `no` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `params` TEXT NOT NULL)");
        // room_master_table keeps a single row keyed 42 that holds the identity hash; INSERT OR
        // REPLACE overwrites that row instead of failing when it already exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '095aeb88b396f337dcdbf17af1473d35')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration. After the four tables are dropped, each registered
        // callback gets onDestructiveMigration, and RoomOpenHelper then calls createAllTables to
        // rebuild them.
        _db.execSQL("DROP TABLE IF EXISTS `event_track`");
        _db.execSQL("DROP TABLE IF EXISTS `request_success_rate`");
        _db.execSQL("DROP TABLE IF EXISTS `ad_data_model`");
        _db.execSQL("DROP TABLE IF EXISTS `tracking_link`");
        // mCallbacks may be null, so each notification loop checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Only forwards the event, because RoomOpenHelper has already run createAllTables before
        // this is called.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user onOpen
        // callbacks run, so both already see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // FTS sync triggers are dropped before migrations run; none of the four tables declared
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked by building the expected TableInfo and comparing it with
        // TableInfo.read, which reads the live schema. The map capacities equal the column counts:
        // 7, 5, 14 and 7. In each Column, true means NOT NULL, and the fourth argument is the
        // column's position in the primary key: 1 for the key and 0 otherwise.
        final HashMap<String, TableInfo.Column> _columnsEventTrack = new HashMap<String, TableInfo.Column>(7);
        _columnsEventTrack.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventTrack.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventTrack.put("datetime", new TableInfo.Column("datetime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventTrack.put("isFinished", new TableInfo.Column("isFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventTrack.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventTrack.put("no", new TableInfo.Column("no", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventTrack.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared, so empty sets are expected; an index added to
        // the table by other means would make equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventTrack = new TableInfo("event_track", _columnsEventTrack, _foreignKeysEventTrack, _indicesEventTrack);
        final TableInfo _existingEventTrack = TableInfo.read(_db, "event_track");
        // Checking stops at the first mismatch, so later tables are not compared. For example, if
        // an existing event_track lacked `priority`, the read info would have 6 columns against 7
        // expected, equals would fail, and the message would list both. RoomOpenHelper treats a
        // false result as a failed migration and throws.
        if (! _infoEventTrack.equals(_existingEventTrack)) {
          return new RoomOpenHelper.ValidationResult(false, "event_track(com.torrono.sdk.core.data.source.eventtrack.local.db.EventTrackItem).\n"
                  + " Expected:\n" + _infoEventTrack + "\n"
                  + " Found:\n" + _existingEventTrack);
        }
        // Unlike the other three tables, this one is keyed by `id`, not `no`.
        final HashMap<String, TableInfo.Column> _columnsRequestSuccessRate = new HashMap<String, TableInfo.Column>(5);
        _columnsRequestSuccessRate.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestSuccessRate.put("datetime", new TableInfo.Column("datetime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestSuccessRate.put("isFinished", new TableInfo.Column("isFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestSuccessRate.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestSuccessRate.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequestSuccessRate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequestSuccessRate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequestSuccessRate = new TableInfo("request_success_rate", _columnsRequestSuccessRate, _foreignKeysRequestSuccessRate, _indicesRequestSuccessRate);
        final TableInfo _existingRequestSuccessRate = TableInfo.read(_db, "request_success_rate");
        if (! _infoRequestSuccessRate.equals(_existingRequestSuccessRate)) {
          return new RoomOpenHelper.ValidationResult(false, "request_success_rate(com.torrono.sdk.core.data.db.RequestSuccessRateItem).\n"
                  + " Expected:\n" + _infoRequestSuccessRate + "\n"
                  + " Found:\n" + _existingRequestSuccessRate);
        }
        // The two date-time columns are checked as TEXT while saveDataTimeMilli is INTEGER; these
        // types must match the CREATE statement exactly.
        final HashMap<String, TableInfo.Column> _columnsAdDataModel = new HashMap<String, TableInfo.Column>(14);
        _columnsAdDataModel.put("no", new TableInfo.Column("no", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("key", new TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("cacheType", new TableInfo.Column("cacheType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("unitId", new TableInfo.Column("unitId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("creativeId", new TableInfo.Column("creativeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("impId", new TableInfo.Column("impId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("saveDataTime", new TableInfo.Column("saveDataTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("saveDataTimeMilli", new TableInfo.Column("saveDataTimeMilli", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("expirationDataTime", new TableInfo.Column("expirationDataTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("iconUri", new TableInfo.Column("iconUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("imageUri", new TableInfo.Column("imageUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("videoUri", new TableInfo.Column("videoUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("htmlUri", new TableInfo.Column("htmlUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdDataModel.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdDataModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdDataModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdDataModel = new TableInfo("ad_data_model", _columnsAdDataModel, _foreignKeysAdDataModel, _indicesAdDataModel);
        final TableInfo _existingAdDataModel = TableInfo.read(_db, "ad_data_model");
        if (! _infoAdDataModel.equals(_existingAdDataModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ad_data_model(com.torrono.sdk.core.data.source.adcache.local.db.AdDataModelItem).\n"
                  + " Expected:\n" + _infoAdDataModel + "\n"
                  + " Found:\n" + _existingAdDataModel);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackingLink = new HashMap<String, TableInfo.Column>(7);
        _columnsTrackingLink.put("linkId", new TableInfo.Column("linkId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingLink.put("linkUrl", new TableInfo.Column("linkUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingLink.put("datetime", new TableInfo.Column("datetime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingLink.put("isFinished", new TableInfo.Column("isFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingLink.put("linkType", new TableInfo.Column("linkType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingLink.put("no", new TableInfo.Column("no", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingLink.put("params", new TableInfo.Column("params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackingLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackingLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackingLink = new TableInfo("tracking_link", _columnsTrackingLink, _foreignKeysTrackingLink, _indicesTrackingLink);
        final TableInfo _existingTrackingLink = TableInfo.read(_db, "tracking_link");
        if (! _infoTrackingLink.equals(_existingTrackingLink)) {
          return new RoomOpenHelper.ValidationResult(false, "tracking_link(com.torrono.sdk.core.data.source.trackingLink.local.db.TrackingLinkItem).\n"
                  + " Expected:\n" + _infoTrackingLink + "\n"
                  + " Found:\n" + _existingTrackingLink);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "095aeb88b396f337dcdbf17af1473d35", "1a860525a431ab3e81729ebffe2884a8");
    // The helper is named after the Room configuration's database name, and the callback built
    // above receives its create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty. The four names passed are the
    // only tables whose changes observers are notified about.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event_track","request_success_rate","ad_data_model","tracking_link");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, because the work below
    // blocks on writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All four DELETEs share one transaction. If any of them throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back, so every table keeps its rows.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `event_track`");
      _db.execSQL("DELETE FROM `request_success_rate`");
      _db.execSQL("DELETE FROM `ad_data_model`");
      _db.execSQL("DELETE FROM `tracking_link`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AdDataModelDao getAdDataModelDao() {
    // Double-checked locking: the fast path returns an existing DAO without locking, and the null
    // check is repeated under the lock so that two racing threads create only one instance.
    if (adDataModelDao != null) {
      return adDataModelDao;
    } else {
      synchronized(this) {
        if(adDataModelDao == null) {
          adDataModelDao = new AdDataModelDao_Impl(this);
        }
        return adDataModelDao;
      }
    }
  }

  @Override
  public EventTrackDao getEventTrackDao() {
    // Same double-checked locking as getAdDataModelDao.
    if (eventTrackDao != null) {
      return eventTrackDao;
    } else {
      synchronized(this) {
        if(eventTrackDao == null) {
          eventTrackDao = new EventTrackDao_Impl(this);
        }
        return eventTrackDao;
      }
    }
  }

  @Override
  public TrackingLinkDao getTrackingLinkDao() {
    // Same double-checked locking as getAdDataModelDao.
    if (trackingLinkDao != null) {
      return trackingLinkDao;
    } else {
      synchronized(this) {
        if(trackingLinkDao == null) {
          trackingLinkDao = new TrackingLinkDao_Impl(this);
        }
        return trackingLinkDao;
      }
    }
  }
}
