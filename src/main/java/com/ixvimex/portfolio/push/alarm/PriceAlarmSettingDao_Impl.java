/*
 * Stores and reads price alarm settings in the price_alarm table through Room, mapping the eight
 * PriceAlarmSetting fields (id, base, quote, market, price, alarmway, valid, times) to columns of
 * the same names. The constructor builds three entity adapters and one shared delete statement on
 * the given RoomDatabase, and every write method runs its statement inside a database transaction.
 * Every read method borrows a pooled RoomSQLiteQuery, walks a Cursor and copies each row into a
 * new PriceAlarmSetting. Reads return a list, a single row or null, or a LiveData that re-runs its
 * query whenever the table changes.
 */
package com.ixvimex.portfolio.push.alarm;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements the PriceAlarmSettingDao queries on top of a single RoomDatabase; all statements and
 * cursors are opened through __db, so the instance is only usable while that database is open.
 */
@SuppressWarnings("unchecked")
public class PriceAlarmSettingDao_Impl implements PriceAlarmSettingDao {
  /**
   * Database that owns every statement, transaction and invalidation tracker used here.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole entity with INSERT OR REPLACE; parameter order in bind must match the column
   * list in createQuery.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPriceAlarmSetting;

  /**
   * Deletes one entity, matched by its id alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPriceAlarmSetting;

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPriceAlarmSetting;

  /**
   * Reusable delete statement keyed by base, quote and market; callers must acquire it and release
   * it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePriceAlarmSetting;

  public PriceAlarmSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPriceAlarmSetting = new EntityInsertionAdapter<PriceAlarmSetting>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds a zero id as NULL instead of 0, so a new setting with id 0 is not
        // stored with key 0. OR REPLACE makes a clash on a unique key replace the existing row
        // instead of failing.
        return "INSERT OR REPLACE INTO `price_alarm`(`id`,`base`,`quote`,`market`,`price`,`alarmway`,`valid`,`times`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceAlarmSetting value) {
        // Placeholders are numbered from 1, and each index here lines up with the column list
        // above.
        stmt.bindLong(1, value.id);
        // Null strings must go through bindNull; the same null check repeats for quote, market and
        // price.
        if (value.base == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.base);
        }
        if (value.quote == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.quote);
        }
        if (value.market == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.market);
        }
        if (value.price == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.price);
        }
        // alarmway, valid and times are ints widened to long for binding, so they are never null.
        stmt.bindLong(6, value.alarmway);
        stmt.bindLong(7, value.valid);
        stmt.bindLong(8, value.times);
      }
    };
    this.__deletionAdapterOfPriceAlarmSetting = new EntityDeletionOrUpdateAdapter<PriceAlarmSetting>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `price_alarm` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceAlarmSetting value) {
        // Only the id is bound, so other fields of the passed object do not affect which row is
        // deleted.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfPriceAlarmSetting = new EntityDeletionOrUpdateAdapter<PriceAlarmSetting>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement; the id is written
        // in SET and also used in WHERE, so the key itself is left unchanged.
        return "UPDATE OR ABORT `price_alarm` SET `id` = ?,`base` = ?,`quote` = ?,`market` = ?,`price` = ?,`alarmway` = ?,`valid` = ?,`times` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceAlarmSetting value) {
        stmt.bindLong(1, value.id);
        if (value.base == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.base);
        }
        if (value.quote == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.quote);
        }
        if (value.market == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.market);
        }
        if (value.price == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.price);
        }
        stmt.bindLong(6, value.alarmway);
        stmt.bindLong(7, value.valid);
        stmt.bindLong(8, value.times);
        // Placeholder 9 is the WHERE id, separate from the SET id bound at index 1.
        stmt.bindLong(9, value.id);
      }
    };
    this.__preparedStmtOfDeletePriceAlarmSetting = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null argument makes its equality test never true in SQL, so no row is deleted when any
        // of the three values is null.
        final String _query = "delete from price_alarm where base = ? and quote = ? and market = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertPriceAlarmSetting(PriceAlarmSetting priceAlarmSetting) {
    // setTransactionSuccessful is reached only when the insert does not throw; endTransaction in
    // finally then commits, otherwise it rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPriceAlarmSetting.insert(priceAlarmSetting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePriceAlarmSetting(PriceAlarmSetting priceAlarmSetting) {
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the DELETE; an id with no row simply removes
      // nothing.
      __deletionAdapterOfPriceAlarmSetting.handle(priceAlarmSetting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePriceAlarmSetting(PriceAlarmSetting priceAlarmSetting) {
    __db.beginTransaction();
    try {
      // If OR ABORT throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // update back.
      __updateAdapterOfPriceAlarmSetting.handle(priceAlarmSetting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePriceAlarmSetting(String base, String quote, String market) {
    // The shared statement is acquired before the transaction opens and released only in finally,
    // after the transaction ends, so it is returned to the pool even when binding or execution
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePriceAlarmSetting.acquire();
    __db.beginTransaction();
    try {
      // Arguments are bound in the order base, quote, market to match the three placeholders of
      // the shared query.
      int _argIndex = 1;
      if (base == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, base);
      }
      _argIndex = 2;
      if (quote == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, quote);
      }
      _argIndex = 3;
      if (market == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, market);
      }
      // The count of deleted rows is not used; zero matches is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePriceAlarmSetting.release(_stmt);
    }
  }

  @Override
  public List<PriceAlarmSetting> queryPriceAlarmSetting() {
    final String _sql = "select * from price_alarm";
    // Borrows a pooled query object with zero arguments; it must be released in finally so the
    // pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop, and getColumnIndexOrThrow throws if the
      // table lacks any expected column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
      final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
      final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfAlarmway = _cursor.getColumnIndexOrThrow("alarmway");
      final int _cursorIndexOfValid = _cursor.getColumnIndexOrThrow("valid");
      final int _cursorIndexOfTimes = _cursor.getColumnIndexOrThrow("times");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<PriceAlarmSetting> _result = new ArrayList<PriceAlarmSetting>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PriceAlarmSetting _item;
        _item = new PriceAlarmSetting();
        // getString returns null for NULL string columns, so nullable fields come back as they
        // were stored.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.base = _cursor.getString(_cursorIndexOfBase);
        _item.quote = _cursor.getString(_cursorIndexOfQuote);
        _item.market = _cursor.getString(_cursorIndexOfMarket);
        _item.price = _cursor.getString(_cursorIndexOfPrice);
        _item.alarmway = _cursor.getInt(_cursorIndexOfAlarmway);
        _item.valid = _cursor.getInt(_cursorIndexOfValid);
        _item.times = _cursor.getInt(_cursorIndexOfTimes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, whether the mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PriceAlarmSetting>> queryPriceAlarmSettingLiveData() {
    final String _sql = "select * from price_alarm";
    // This query object is reused by every recomputation, so it is not released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<PriceAlarmSetting>>() {
      // Created lazily on the first compute so the tracker is only watched once the LiveData is
      // first computed.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PriceAlarmSetting> compute() {
        if (_observer == null) {
          // Watches only price_alarm; any committed write to that table calls invalidate, which
          // schedules compute to run again and publish a fresh list.
          _observer = new InvalidationTracker.Observer("price_alarm") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Registered as a weak observer, so the tracker does not keep this LiveData alive on its
          // own.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each run opens a new cursor on the shared query; only the cursor is closed in finally.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
          final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
          final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
          final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
          final int _cursorIndexOfAlarmway = _cursor.getColumnIndexOrThrow("alarmway");
          final int _cursorIndexOfValid = _cursor.getColumnIndexOrThrow("valid");
          final int _cursorIndexOfTimes = _cursor.getColumnIndexOrThrow("times");
          final List<PriceAlarmSetting> _result = new ArrayList<PriceAlarmSetting>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PriceAlarmSetting _item;
            _item = new PriceAlarmSetting();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.base = _cursor.getString(_cursorIndexOfBase);
            _item.quote = _cursor.getString(_cursorIndexOfQuote);
            _item.market = _cursor.getString(_cursorIndexOfMarket);
            _item.price = _cursor.getString(_cursorIndexOfPrice);
            _item.alarmway = _cursor.getInt(_cursorIndexOfAlarmway);
            _item.valid = _cursor.getInt(_cursorIndexOfValid);
            _item.times = _cursor.getInt(_cursorIndexOfTimes);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public PriceAlarmSetting queryPriceAlarmSetting(int id) {
    final String _sql = "select * from price_alarm where id = ?";
    // One argument slot for the id; a missing id yields null rather than an exception.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
      final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
      final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfAlarmway = _cursor.getColumnIndexOrThrow("alarmway");
      final int _cursorIndexOfValid = _cursor.getColumnIndexOrThrow("valid");
      final int _cursorIndexOfTimes = _cursor.getColumnIndexOrThrow("times");
      final PriceAlarmSetting _result;
      // moveToFirst returns false on an empty result, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new PriceAlarmSetting();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.base = _cursor.getString(_cursorIndexOfBase);
        _result.quote = _cursor.getString(_cursorIndexOfQuote);
        _result.market = _cursor.getString(_cursorIndexOfMarket);
        _result.price = _cursor.getString(_cursorIndexOfPrice);
        _result.alarmway = _cursor.getInt(_cursorIndexOfAlarmway);
        _result.valid = _cursor.getInt(_cursorIndexOfValid);
        _result.times = _cursor.getInt(_cursorIndexOfTimes);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PriceAlarmSetting> queryPriceAlarmSetting(String base, String quote, String market) {
    // Returns every row matching all three values; a null argument matches nothing, so the list is
    // empty.
    final String _sql = "select * from price_alarm where base = ? and quote = ? and market = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (base == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, base);
    }
    _argIndex = 2;
    if (quote == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quote);
    }
    _argIndex = 3;
    if (market == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, market);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
      final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
      final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfAlarmway = _cursor.getColumnIndexOrThrow("alarmway");
      final int _cursorIndexOfValid = _cursor.getColumnIndexOrThrow("valid");
      final int _cursorIndexOfTimes = _cursor.getColumnIndexOrThrow("times");
      // Several alarms can share base, quote and market, so all matches are collected in cursor
      // order.
      final List<PriceAlarmSetting> _result = new ArrayList<PriceAlarmSetting>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PriceAlarmSetting _item;
        _item = new PriceAlarmSetting();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.base = _cursor.getString(_cursorIndexOfBase);
        _item.quote = _cursor.getString(_cursorIndexOfQuote);
        _item.market = _cursor.getString(_cursorIndexOfMarket);
        _item.price = _cursor.getString(_cursorIndexOfPrice);
        _item.alarmway = _cursor.getInt(_cursorIndexOfAlarmway);
        _item.valid = _cursor.getInt(_cursorIndexOfValid);
        _item.times = _cursor.getInt(_cursorIndexOfTimes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PriceAlarmSetting queryPriceAlarmSetting(String base, String quote, String market,
      int alarmway) {
    // Adds alarmway to the three string filters; placeholder 4 is bound as a long.
    final String _sql = "select * from price_alarm where base = ? and quote = ? and market = ? and alarmway = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (base == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, base);
    }
    _argIndex = 2;
    if (quote == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quote);
    }
    _argIndex = 3;
    if (market == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, market);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, alarmway);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
      final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
      final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfAlarmway = _cursor.getColumnIndexOrThrow("alarmway");
      final int _cursorIndexOfValid = _cursor.getColumnIndexOrThrow("valid");
      final int _cursorIndexOfTimes = _cursor.getColumnIndexOrThrow("times");
      final PriceAlarmSetting _result;
      // Only the first matching row is read; any further rows with the same four values are
      // ignored, and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new PriceAlarmSetting();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.base = _cursor.getString(_cursorIndexOfBase);
        _result.quote = _cursor.getString(_cursorIndexOfQuote);
        _result.market = _cursor.getString(_cursorIndexOfMarket);
        _result.price = _cursor.getString(_cursorIndexOfPrice);
        _result.alarmway = _cursor.getInt(_cursorIndexOfAlarmway);
        _result.valid = _cursor.getInt(_cursorIndexOfValid);
        _result.times = _cursor.getInt(_cursorIndexOfTimes);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, whether a row was found or not.
      _statement.release();
    }
  }
}
