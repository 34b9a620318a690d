/*
 * Implements the favorite-pair DAO on a RoomDatabase with prepared statements against
 * favorite_market_ticker. The constructor builds one insertion adapter and one deletion adapter,
 * and these are reused for every write. Each write method wraps its adapter call in a transaction
 * that commits only if the call returns, so a list is stored or removed as a whole. Reads bind
 * their arguments into a pooled RoomSQLiteQuery and map cursor columns by name into
 * MarketCoinFavoriteTicker objects. Both reads close the cursor and release the statement in
 * finally.
 */
package com.ixvimex.portfolio.database.ticker;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MarketFavoriteCoinTickerDao_Impl implements MarketFavoriteCoinTickerDao {
  /**
   * Database that runs every statement and owns the transactions the write methods open.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMarketCoinFavoriteTicker;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMarketCoinFavoriteTicker;

  public MarketFavoriteCoinTickerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMarketCoinFavoriteTicker = new EntityInsertionAdapter<MarketCoinFavoriteTicker>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new rowid, while a nonzero id
        // replaces the row that already has it. For example, id 0 adds a row and id 5 overwrites
        // row 5.
        return "INSERT OR REPLACE INTO `favorite_market_ticker`(`id`,`market`,`base`,`quote`,`manual_idx`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarketCoinFavoriteTicker value) {
        // Parameter positions must match the column order in createQuery: id, market, base, quote,
        // manual_idx.
        stmt.bindLong(1, value.id);
        // bindString does not accept null, so each nullable string is bound explicitly as SQL
        // NULL.
        if (value.market == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.market);
        }
        if (value.base == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.base);
        }
        if (value.quote == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.quote);
        }
        stmt.bindLong(5, value.manual_idx);
      }
    };
    // Deletes by primary key alone, so the other fields of the passed object are ignored. An
    // object still holding id 0 matches no row inserted through the adapter above.
    this.__deletionAdapterOfMarketCoinFavoriteTicker = new EntityDeletionOrUpdateAdapter<MarketCoinFavoriteTicker>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite_market_ticker` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarketCoinFavoriteTicker value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insertFavoriteTicker(List<MarketCoinFavoriteTicker> coinFavoriteTicker) {
    // The transaction lets a failure partway through the list roll back the items already
    // inserted.
    __db.beginTransaction();
    try {
      // insert runs the prepared statement once per list element.
      __insertionAdapterOfMarketCoinFavoriteTicker.insert(coinFavoriteTicker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFavoriteTicker(MarketCoinFavoriteTicker coinFavoriteTicker) {
    __db.beginTransaction();
    try {
      // A transaction around a single insert still lets this call join an outer transaction if one
      // is open.
      __insertionAdapterOfMarketCoinFavoriteTicker.insert(coinFavoriteTicker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavoriteTicker(List<MarketCoinFavoriteTicker> coinFavoriteTicker) {
    __db.beginTransaction();
    try {
      // handleMultiple issues one delete per element. An id with no matching row simply deletes
      // nothing.
      __deletionAdapterOfMarketCoinFavoriteTicker.handleMultiple(coinFavoriteTicker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavoriteTicker(MarketCoinFavoriteTicker coinFavoriteTicker) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMarketCoinFavoriteTicker.handle(coinFavoriteTicker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MarketCoinFavoriteTicker queryFavoriteTicker(String market, String base, String quote) {
    // Returns the first row whose market, base and quote all match, or null if none does.
    final String _sql = "select * from favorite_market_ticker where market = ? and base = ? and quote = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // In SQL, "market = NULL" is never true, so a null argument makes the query return no row and
    // the method return null.
    if (market == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, market);
    }
    _argIndex = 2;
    if (base == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, base);
    }
    _argIndex = 3;
    if (quote == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quote);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is absent, so a schema change shows up here
      // rather than as silently wrong fields.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
      final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
      final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
      final int _cursorIndexOfManualIdx = _cursor.getColumnIndexOrThrow("manual_idx");
      final MarketCoinFavoriteTicker _result;
      // Only the first row is read; any further rows with the same market, base and quote are
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new MarketCoinFavoriteTicker();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.market = _cursor.getString(_cursorIndexOfMarket);
        _result.base = _cursor.getString(_cursorIndexOfBase);
        _result.quote = _cursor.getString(_cursorIndexOfQuote);
        _result.manual_idx = _cursor.getInt(_cursorIndexOfManualIdx);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the statement to RoomSQLiteQuery's pool, so it must not be used after
      // this point.
      _statement.release();
    }
  }

  @Override
  public List<MarketCoinFavoriteTicker> queryFavoriteTicker() {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them, not by
    // manual_idx.
    final String _sql = "select * from favorite_market_ticker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
      final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
      final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
      final int _cursorIndexOfManualIdx = _cursor.getColumnIndexOrThrow("manual_idx");
      // The list is presized from the row count; an empty table yields an empty list, not null.
      final List<MarketCoinFavoriteTicker> _result = new ArrayList<MarketCoinFavoriteTicker>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once.
      while(_cursor.moveToNext()) {
        final MarketCoinFavoriteTicker _item;
        _item = new MarketCoinFavoriteTicker();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.market = _cursor.getString(_cursorIndexOfMarket);
        _item.base = _cursor.getString(_cursorIndexOfBase);
        _item.quote = _cursor.getString(_cursorIndexOfQuote);
        _item.manual_idx = _cursor.getInt(_cursorIndexOfManualIdx);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
