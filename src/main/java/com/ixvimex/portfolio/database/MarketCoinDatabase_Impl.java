/*
 * Implements MarketCoinDatabase on Room at schema version 1. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates the three ticker tables with their indexes, drops them
 * when asked, and checks after a migration that each table matches the expected columns and
 * indexes. On open, the delegate stores the database and starts invalidation tracking.
 * createInvalidationTracker names the same three tables so observed queries rerun when they
 * change. Each DAO getter creates its DAO once, on first use, and returns that same object
 * afterwards.
 */
package com.ixvimex.portfolio.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.ixvimex.portfolio.database.ticker.MarketCoinTickerDao;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerDao_Impl;
import com.ixvimex.portfolio.database.ticker.MarketFavoriteCoinTickerDao;
import com.ixvimex.portfolio.database.ticker.MarketFavoriteCoinTickerDao_Impl;
import com.ixvimex.portfolio.database.ticker.MarketSearchCoinTickerDao;
import com.ixvimex.portfolio.database.ticker.MarketSearchCoinTickerDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class MarketCoinDatabase_Impl extends MarketCoinDatabase {
  /**
   * Volatile so a DAO assigned inside the synchronized block is fully visible to threads that read
   * the field on the unlocked fast path.
   */
  private volatile MarketCoinTickerDao _marketCoinTickerDao;

  private volatile MarketFavoriteCoinTickerDao _marketFavoriteCoinTickerDao;

  private volatile MarketSearchCoinTickerDao _marketSearchCoinTickerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The trailing string must equal the identity hash written into
    // room_master_table, which RoomOpenHelper compares on open to detect a schema that does not
    // match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The unique index below allows one row per (market, base, quote); SQLite treats NULLs as
        // distinct in unique indexes, so rows with a null key column are not deduplicated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `market_ticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `market` TEXT, `base` TEXT, `quote` TEXT, `latest` REAL NOT NULL, `prev24h` REAL NOT NULL, `high` REAL NOT NULL, `low` REAL NOT NULL, `volume` REAL NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_market_ticker_market_base_quote` ON `market_ticker` (`market`, `base`, `quote`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_market_ticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `market` TEXT, `base` TEXT, `quote` TEXT, `manual_idx` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_favorite_market_ticker_market_base_quote` ON `favorite_market_ticker` (`market`, `base`, `quote`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_market_ticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `market` TEXT, `base` TEXT, `quote` TEXT, `latest` REAL NOT NULL, `prev24h` REAL NOT NULL, `high` REAL NOT NULL, `low` REAL NOT NULL, `volume` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `full_name` TEXT)");
        // Non-unique, so many rows may share one full_name.
        _db.execSQL("CREATE  INDEX `index_search_market_ticker_full_name` ON `search_market_ticker` (`full_name`)");
        _db.execSQL("CREATE UNIQUE INDEX `index_search_market_ticker_market_base_quote` ON `search_market_ticker` (`market`, `base`, `quote`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id keeps room_master_table at a single row, since INSERT OR REPLACE overwrites
        // it on every create.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4031689219e1d1221ed59c38f13fe505\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place; a following createAllTables overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `market_ticker`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite_market_ticker`");
        _db.execSQL("DROP TABLE IF EXISTS `search_market_ticker`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the builder and may be null when none were
        // added; they run in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database before tracker setup and the registered callbacks run, so both
        // see an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected TableInfo lists every column with its type, not-null flag and primary-key
        // position (1 for id, 0 otherwise), plus its indexes. TableInfo.read pulls the same data
        // from the live schema, and any difference in a column, type, nullability or index throws
        // with both forms printed.
        final HashMap<String, TableInfo.Column> _columnsMarketTicker = new HashMap<String, TableInfo.Column>(10);
        _columnsMarketTicker.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMarketTicker.put("market", new TableInfo.Column("market", "TEXT", false, 0));
        _columnsMarketTicker.put("base", new TableInfo.Column("base", "TEXT", false, 0));
        _columnsMarketTicker.put("quote", new TableInfo.Column("quote", "TEXT", false, 0));
        _columnsMarketTicker.put("latest", new TableInfo.Column("latest", "REAL", true, 0));
        _columnsMarketTicker.put("prev24h", new TableInfo.Column("prev24h", "REAL", true, 0));
        _columnsMarketTicker.put("high", new TableInfo.Column("high", "REAL", true, 0));
        _columnsMarketTicker.put("low", new TableInfo.Column("low", "REAL", true, 0));
        _columnsMarketTicker.put("volume", new TableInfo.Column("volume", "REAL", true, 0));
        _columnsMarketTicker.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketTicker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarketTicker = new HashSet<TableInfo.Index>(1);
        _indicesMarketTicker.add(new TableInfo.Index("index_market_ticker_market_base_quote", true, Arrays.asList("market","base","quote")));
        final TableInfo _infoMarketTicker = new TableInfo("market_ticker", _columnsMarketTicker, _foreignKeysMarketTicker, _indicesMarketTicker);
        final TableInfo _existingMarketTicker = TableInfo.read(_db, "market_ticker");
        if (! _infoMarketTicker.equals(_existingMarketTicker)) {
          throw new IllegalStateException("Migration didn't properly handle market_ticker(com.ixvimex.portfolio.database.ticker.MarketCoinTicker).\n"
                  + " Expected:\n" + _infoMarketTicker + "\n"
                  + " Found:\n" + _existingMarketTicker);
        }
        // The favourite table keeps only the pair key and a non-null manual_idx integer, with the
        // same unique (market, base, quote) index.
        final HashMap<String, TableInfo.Column> _columnsFavoriteMarketTicker = new HashMap<String, TableInfo.Column>(5);
        _columnsFavoriteMarketTicker.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavoriteMarketTicker.put("market", new TableInfo.Column("market", "TEXT", false, 0));
        _columnsFavoriteMarketTicker.put("base", new TableInfo.Column("base", "TEXT", false, 0));
        _columnsFavoriteMarketTicker.put("quote", new TableInfo.Column("quote", "TEXT", false, 0));
        _columnsFavoriteMarketTicker.put("manual_idx", new TableInfo.Column("manual_idx", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteMarketTicker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteMarketTicker = new HashSet<TableInfo.Index>(1);
        _indicesFavoriteMarketTicker.add(new TableInfo.Index("index_favorite_market_ticker_market_base_quote", true, Arrays.asList("market","base","quote")));
        final TableInfo _infoFavoriteMarketTicker = new TableInfo("favorite_market_ticker", _columnsFavoriteMarketTicker, _foreignKeysFavoriteMarketTicker, _indicesFavoriteMarketTicker);
        final TableInfo _existingFavoriteMarketTicker = TableInfo.read(_db, "favorite_market_ticker");
        if (! _infoFavoriteMarketTicker.equals(_existingFavoriteMarketTicker)) {
          throw new IllegalStateException("Migration didn't properly handle favorite_market_ticker(com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker).\n"
                  + " Expected:\n" + _infoFavoriteMarketTicker + "\n"
                  + " Found:\n" + _existingFavoriteMarketTicker);
        }
        // The search table repeats the ticker columns and adds full_name; its expected index set
        // must list both indexes, or the equality check fails.
        final HashMap<String, TableInfo.Column> _columnsSearchMarketTicker = new HashMap<String, TableInfo.Column>(11);
        _columnsSearchMarketTicker.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSearchMarketTicker.put("market", new TableInfo.Column("market", "TEXT", false, 0));
        _columnsSearchMarketTicker.put("base", new TableInfo.Column("base", "TEXT", false, 0));
        _columnsSearchMarketTicker.put("quote", new TableInfo.Column("quote", "TEXT", false, 0));
        _columnsSearchMarketTicker.put("latest", new TableInfo.Column("latest", "REAL", true, 0));
        _columnsSearchMarketTicker.put("prev24h", new TableInfo.Column("prev24h", "REAL", true, 0));
        _columnsSearchMarketTicker.put("high", new TableInfo.Column("high", "REAL", true, 0));
        _columnsSearchMarketTicker.put("low", new TableInfo.Column("low", "REAL", true, 0));
        _columnsSearchMarketTicker.put("volume", new TableInfo.Column("volume", "REAL", true, 0));
        _columnsSearchMarketTicker.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSearchMarketTicker.put("full_name", new TableInfo.Column("full_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchMarketTicker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchMarketTicker = new HashSet<TableInfo.Index>(2);
        _indicesSearchMarketTicker.add(new TableInfo.Index("index_search_market_ticker_full_name", false, Arrays.asList("full_name")));
        _indicesSearchMarketTicker.add(new TableInfo.Index("index_search_market_ticker_market_base_quote", true, Arrays.asList("market","base","quote")));
        final TableInfo _infoSearchMarketTicker = new TableInfo("search_market_ticker", _columnsSearchMarketTicker, _foreignKeysSearchMarketTicker, _indicesSearchMarketTicker);
        final TableInfo _existingSearchMarketTicker = TableInfo.read(_db, "search_market_ticker");
        if (! _infoSearchMarketTicker.equals(_existingSearchMarketTicker)) {
          throw new IllegalStateException("Migration didn't properly handle search_market_ticker(com.ixvimex.portfolio.database.ticker.MarketSearchCoinTicker).\n"
                  + " Expected:\n" + _infoSearchMarketTicker + "\n"
                  + " Found:\n" + _existingSearchMarketTicker);
        }
      }
    }, "4031689219e1d1221ed59c38f13fe505");
    // The open helper is built through the factory from the configuration, so the SQLite
    // implementation is chosen by whoever built that configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only changes to the tables named here notify observers; a new table must be added to this
    // list, or queries on it will not refresh.
    return new InvalidationTracker(this, "market_ticker","favorite_market_ticker","search_market_ticker");
  }

  @Override
  public MarketCoinTickerDao getCoinTickerDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock ensures that two threads racing on first use still create just one DAO.
    if (_marketCoinTickerDao != null) {
      return _marketCoinTickerDao;
    } else {
      synchronized(this) {
        if(_marketCoinTickerDao == null) {
          _marketCoinTickerDao = new MarketCoinTickerDao_Impl(this);
        }
        return _marketCoinTickerDao;
      }
    }
  }

  @Override
  public MarketSearchCoinTickerDao getSearchCoinTickerDao() {
    // Same lazy, double-checked creation as getCoinTickerDao, guarded by the same lock on this
    // database.
    if (_marketSearchCoinTickerDao != null) {
      return _marketSearchCoinTickerDao;
    } else {
      synchronized(this) {
        if(_marketSearchCoinTickerDao == null) {
          _marketSearchCoinTickerDao = new MarketSearchCoinTickerDao_Impl(this);
        }
        return _marketSearchCoinTickerDao;
      }
    }
  }

  @Override
  public MarketFavoriteCoinTickerDao getFavoriteCoinTickerDao() {
    // Same lazy, double-checked creation as getCoinTickerDao, guarded by the same lock on this
    // database.
    if (_marketFavoriteCoinTickerDao != null) {
      return _marketFavoriteCoinTickerDao;
    } else {
      synchronized(this) {
        if(_marketFavoriteCoinTickerDao == null) {
          _marketFavoriteCoinTickerDao = new MarketFavoriteCoinTickerDao_Impl(this);
        }
        return _marketFavoriteCoinTickerDao;
      }
    }
  }
}
