/*
 * Concrete PushDatabase: the open helper it builds creates, drops and checks the price_alarm and
 * token tables, and runs registered callbacks when the database is created or opened. A change
 * tracker watches both tables. Each DAO is built lazily on first request and then reused for the
 * life of this object. The schema described here must match the entity classes and the version-1
 * declaration.
 */
package com.ixvimex.portfolio.push;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.ixvimex.portfolio.push.alarm.PriceAlarmSettingDao;
import com.ixvimex.portfolio.push.alarm.PriceAlarmSettingDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class PushDatabase_Impl extends PushDatabase {
  /**
   * volatile lets the unlocked fast path in the getters see a DAO that was assigned inside the
   * synchronized block.
   */
  private volatile PriceAlarmSettingDao _priceAlarmSettingDao;

  private volatile PushManagmentDao _pushManagmentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, and the hash string passed to RoomOpenHelper is the
    // same one written into room_master_table, so the two strings must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `price_alarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `base` TEXT, `quote` TEXT, `market` TEXT, `price` TEXT, `alarmway` INTEGER NOT NULL, `valid` INTEGER NOT NULL, `times` INTEGER NOT NULL)");
        // The unique index allows at most one alarm row for each base, quote, market and alarmway
        // combination; a second row with the same four values is a conflict.
        _db.execSQL("CREATE UNIQUE INDEX `index_price_alarm_base_quote_market_alarmway` ON `price_alarm` (`base`, `quote`, `market`, `alarmway`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `token` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `newToken` TEXT, `oldToken` TEXT, `upload` INTEGER NOT NULL)");
        // Only the pair is unique: two rows may share a newToken as long as their oldToken values
        // differ.
        _db.execSQL("CREATE UNIQUE INDEX `index_token_newToken_oldToken` ON `token` (`newToken`, `oldToken`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table at a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"648a305f5564c92792f81808de0c665f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `price_alarm`");
        _db.execSQL("DROP TABLE IF EXISTS `token`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the change tracker is initialised and before the callbacks run,
        // so both see the opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, not-null flag and primary key position; id is position
        // 1 and every other column is 0.
        final HashMap<String, TableInfo.Column> _columnsPriceAlarm = new HashMap<String, TableInfo.Column>(8);
        _columnsPriceAlarm.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPriceAlarm.put("base", new TableInfo.Column("base", "TEXT", false, 0));
        _columnsPriceAlarm.put("quote", new TableInfo.Column("quote", "TEXT", false, 0));
        _columnsPriceAlarm.put("market", new TableInfo.Column("market", "TEXT", false, 0));
        _columnsPriceAlarm.put("price", new TableInfo.Column("price", "TEXT", false, 0));
        _columnsPriceAlarm.put("alarmway", new TableInfo.Column("alarmway", "INTEGER", true, 0));
        _columnsPriceAlarm.put("valid", new TableInfo.Column("valid", "INTEGER", true, 0));
        _columnsPriceAlarm.put("times", new TableInfo.Column("times", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPriceAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPriceAlarm = new HashSet<TableInfo.Index>(1);
        _indicesPriceAlarm.add(new TableInfo.Index("index_price_alarm_base_quote_market_alarmway", true, Arrays.asList("base","quote","market","alarmway")));
        final TableInfo _infoPriceAlarm = new TableInfo("price_alarm", _columnsPriceAlarm, _foreignKeysPriceAlarm, _indicesPriceAlarm);
        // The expected description is compared with the table as it actually exists; any
        // difference in columns, foreign keys or indices throws, naming both shapes in the
        // message.
        final TableInfo _existingPriceAlarm = TableInfo.read(_db, "price_alarm");
        if (! _infoPriceAlarm.equals(_existingPriceAlarm)) {
          throw new IllegalStateException("Migration didn't properly handle price_alarm(com.ixvimex.portfolio.push.alarm.PriceAlarmSetting).\n"
                  + " Expected:\n" + _infoPriceAlarm + "\n"
                  + " Found:\n" + _existingPriceAlarm);
        }
        final HashMap<String, TableInfo.Column> _columnsToken = new HashMap<String, TableInfo.Column>(4);
        _columnsToken.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsToken.put("newToken", new TableInfo.Column("newToken", "TEXT", false, 0));
        _columnsToken.put("oldToken", new TableInfo.Column("oldToken", "TEXT", false, 0));
        _columnsToken.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToken = new HashSet<TableInfo.Index>(1);
        _indicesToken.add(new TableInfo.Index("index_token_newToken_oldToken", true, Arrays.asList("newToken","oldToken")));
        final TableInfo _infoToken = new TableInfo("token", _columnsToken, _foreignKeysToken, _indicesToken);
        // The token table is checked the same way, so a mismatch in either table stops the
        // database from opening.
        final TableInfo _existingToken = TableInfo.read(_db, "token");
        if (! _infoToken.equals(_existingToken)) {
          throw new IllegalStateException("Migration didn't properly handle token(com.ixvimex.portfolio.push.PushRegisterToken).\n"
                  + " Expected:\n" + _infoToken + "\n"
                  + " Found:\n" + _existingToken);
        }
      }
    }, "648a305f5564c92792f81808de0c665f");
    // The file name comes from the builder configuration, which PushManager sets to "push.db".
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified of changes to these two tables only.
    return new InvalidationTracker(this, "price_alarm","token");
  }

  @Override
  public PushManagmentDao getPushManagmentDao() {
    // Double-checked locking: the lock is taken only while the field is still null, and the second
    // check inside it stops two racing threads from creating two DAOs.
    if (_pushManagmentDao != null) {
      return _pushManagmentDao;
    } else {
      synchronized(this) {
        if(_pushManagmentDao == null) {
          _pushManagmentDao = new PushManagmentDao_Impl(this);
        }
        return _pushManagmentDao;
      }
    }
  }

  @Override
  public PriceAlarmSettingDao getPriceAlarmSettingDao() {
    // Same lazy, locked creation as the token DAO above.
    if (_priceAlarmSettingDao != null) {
      return _priceAlarmSettingDao;
    } else {
      synchronized(this) {
        if(_priceAlarmSettingDao == null) {
          _priceAlarmSettingDao = new PriceAlarmSettingDao_Impl(this);
        }
        return _priceAlarmSettingDao;
      }
    }
  }
}
