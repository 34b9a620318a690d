/*
 * Stores MarketSearchCoinTicker rows in search_market_ticker and reads them back as Room LiveData,
 * joined with market_ticker prices and favorite_market_ticker entries. Writes go through one
 * EntityInsertionAdapter inside a transaction. Each read binds its arguments once into a pooled
 * RoomSQLiteQuery, and a ComputableLiveData re-runs that same statement whenever any of the three
 * tables changes. The three queries share one subquery that prices the search row's quote asset in
 * the requested currency through an intermediate market. Because that subquery is inner-joined, a
 * row with no such price route is left out of every result.
 */
package com.ixvimex.portfolio.database.ticker;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The instance holds only the database and the insertion adapter. Each query method builds its own
 * statement and LiveData, so calls share no per-query state.
 */
@SuppressWarnings("unchecked")
public class MarketSearchCoinTickerDao_Impl implements MarketSearchCoinTickerDao {
  /**
   * The same database runs inserts, queries and invalidation tracking, so the LiveData results see
   * the inserts made here.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert, so its compiled statement is reused
   * too.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMarketSearchCoinTicker;

  public MarketSearchCoinTickerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMarketSearchCoinTicker = new EntityInsertionAdapter<MarketSearchCoinTicker>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts with an existing key overwrites it instead of
        // failing. nullif(?, 0) sends an id of 0 as NULL, so 0 means no id was given rather than
        // being stored as 0.
        return "INSERT OR REPLACE INTO `search_market_ticker`(`id`,`market`,`base`,`quote`,`latest`,`prev24h`,`high`,`low`,`volume`,`timestamp`,`full_name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarketSearchCoinTicker value) {
        // Placeholder numbers follow the column list in createQuery. Adding or reordering a column
        // means renumbering every bind here.
        stmt.bindLong(1, value.id);
        // Each String field is checked for null because bindString does not accept null; a null
        // field is stored as SQL NULL.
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
        // Primitive doubles and the long timestamp cannot be null, so they are bound directly.
        stmt.bindDouble(5, value.latest);
        stmt.bindDouble(6, value.prev24h);
        stmt.bindDouble(7, value.high);
        stmt.bindDouble(8, value.low);
        stmt.bindDouble(9, value.volume);
        stmt.bindLong(10, value.timestamp);
        if (value.full_name == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.full_name);
        }
      }
    };
  }

  @Override
  public void insertMarketTicker(List<MarketSearchCoinTicker> marketCoinTickerList) {
    // The transaction makes the list all-or-nothing. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row from this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarketSearchCoinTicker.insert(marketCoinTickerList);
      // Must stay the last step inside try; anything that throws after it would still be
      // committed.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every search_market_ticker row whose base equals coinName, each carrying its quote
   * asset's price in currency as mediatorprice.
   */
  @Override
  public LiveData<List<MarketCoinTickerAsset>> queryMarketTickerCurrencyAtCoin(String coinName,
      String currency) {
    // ticker_avg is the volume-weighted average of each base quoted in currency. Example: BTC/USD
    // at 100 with volume 1 and at 110 with volume 3 gives (100+330)/4 = 107.5. new_ticker then
    // prices each asset through those averages: ETH/BTC at 0.05 with volume 10 gives
    // 0.05*10*107.5/10 = 5.375, so a search row quoted in ETH gets mediatorprice 5.375 and
    // currency USD. The left join leaves favoriteId NULL when the exact market, base and quote are
    // not in favorites.
    final String _sql = "select search_market_ticker.id, search_market_ticker.market, search_market_ticker.base, search_market_ticker.quote, search_market_ticker.latest,  search_market_ticker.high, search_market_ticker.low, search_market_ticker.volume, search_market_ticker.prev24h,  new_quote as currency, price as mediatorprice, favorite_market_ticker.id as favoriteId, favorite_market_ticker.manual_idx as favoriteOrder, search_market_ticker.full_name  from search_market_ticker inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote, sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price from market_ticker inner join (select base, quote, sum(latest * volume) / sum(volume) as latest  from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base group by market_ticker.base, ticker_avg.quote) as new_ticker on search_market_ticker.quote = new_ticker.new_base  left join favorite_market_ticker on favorite_market_ticker.market = search_market_ticker.market  and favorite_market_ticker.base = search_market_ticker.base and favorite_market_ticker.quote = search_market_ticker.quote where search_market_ticker.base = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // currency is placeholder 1 because its ? appears first in the SQL text, inside the subquery;
    // coinName fills the outer where clause.
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    _argIndex = 2;
    if (coinName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, coinName);
    }
    // compute runs on a background executor and is re-run after invalidate. The statement is bound
    // once above and reused on every run.
    return new ComputableLiveData<List<MarketCoinTickerAsset>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MarketCoinTickerAsset> compute() {
        // The observer is created lazily on the first compute and kept in this field. The tracker
        // holds it weakly, so it stays registered as long as this LiveData is reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("search_market_ticker","market_ticker","favorite_market_ticker") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // The three table names must match every table the SQL reads; a table missing from the
          // list would leave the LiveData stale when that table changes.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally, so a missing column from getColumnIndexOrThrow still
        // releases it.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
          final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
          final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
          final int _cursorIndexOfLatest = _cursor.getColumnIndexOrThrow("latest");
          final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
          final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfPrev24h = _cursor.getColumnIndexOrThrow("prev24h");
          final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
          final int _cursorIndexOfMediatorprice = _cursor.getColumnIndexOrThrow("mediatorprice");
          final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favoriteId");
          final int _cursorIndexOfFavoriteOrder = _cursor.getColumnIndexOrThrow("favoriteOrder");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
          // An empty cursor yields an empty list, never null.
          final List<MarketCoinTickerAsset> _result = new ArrayList<MarketCoinTickerAsset>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MarketCoinTickerAsset _item;
            _item = new MarketCoinTickerAsset();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.market = _cursor.getString(_cursorIndexOfMarket);
            _item.base = _cursor.getString(_cursorIndexOfBase);
            _item.quote = _cursor.getString(_cursorIndexOfQuote);
            _item.latest = _cursor.getDouble(_cursorIndexOfLatest);
            _item.high = _cursor.getDouble(_cursorIndexOfHigh);
            _item.low = _cursor.getDouble(_cursorIndexOfLow);
            _item.volume = _cursor.getDouble(_cursorIndexOfVolume);
            _item.prev24h = _cursor.getDouble(_cursorIndexOfPrev24h);
            _item.currency = _cursor.getString(_cursorIndexOfCurrency);
            _item.mediatorprice = _cursor.getDouble(_cursorIndexOfMediatorprice);
            // favoriteId is nullable and checked with isNull, because the left join yields NULL
            // for tickers that are not favorites.
            if (_cursor.isNull(_cursorIndexOfFavoriteId)) {
              _item.favoriteId = null;
            } else {
              _item.favoriteId = _cursor.getInt(_cursorIndexOfFavoriteId);
            }
            // favoriteOrder comes from the same left join but is read with getInt and no null
            // check.
            _item.favoriteOrder = _cursor.getInt(_cursorIndexOfFavoriteOrder);
            _item.full_name = _cursor.getString(_cursorIndexOfFullName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this LiveData object is collected, because every
      // recompute reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Collapses all of coinName's search rows into one volume-weighted 'average' row priced in
   * currency, or null when no row matches.
   */
  @Override
  public LiveData<MarketCoinTickerAsset> queryMarketTickerAverageCurrencyAtCoin(String coinName,
      String currency) {
    // Each price is weighted by volume after conversion. Example: prices 10 and 12 with volumes 1
    // and 3, each with price 2, give (10*1*2 + 12*3*2)/4 = 23. A group whose volumes sum to 0 gets
    // NULL from SQLite's division. The volume, currency and mediatorprice columns are constants so
    // that the row matches the MarketCoinTickerAsset column set. Favorites match market 'average'
    // and the base only.
    final String _sql = "select search_market_ticker.id, 'average' as market, search_market_ticker.base, new_quote as quote, sum(latest * volume * price) / sum(volume) as latest, sum(prev24h * volume * price) / sum(volume) as prev24h, sum(high * volume * price) / sum(volume) as high, sum(low * volume * price) / sum(volume) as low, 0 as volume,  '' as currency, 0.0 as mediatorprice, favorite_market_ticker.id as favoriteId, favorite_market_ticker.manual_idx as favoriteOrder, search_market_ticker.full_name  from search_market_ticker inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote, sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price from market_ticker inner join (select base, quote, sum(latest * volume) / sum(volume) as latest  from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base group by market_ticker.base, ticker_avg.quote) as new_ticker on search_market_ticker.quote = new_ticker.new_base  left join favorite_market_ticker on favorite_market_ticker.market = 'average'  and favorite_market_ticker.base = search_market_ticker.base where search_market_ticker.base = ? group by search_market_ticker.base, currency";
    // Two placeholders in text order: currency in the subquery, then coinName.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    _argIndex = 2;
    if (coinName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, coinName);
    }
    return new ComputableLiveData<MarketCoinTickerAsset>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected MarketCoinTickerAsset compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("search_market_ticker","market_ticker","favorite_market_ticker") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
          final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
          final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
          final int _cursorIndexOfLatest = _cursor.getColumnIndexOrThrow("latest");
          final int _cursorIndexOfPrev24h = _cursor.getColumnIndexOrThrow("prev24h");
          final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
          final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
          final int _cursorIndexOfMediatorprice = _cursor.getColumnIndexOrThrow("mediatorprice");
          final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favoriteId");
          final int _cursorIndexOfFavoriteOrder = _cursor.getColumnIndexOrThrow("favoriteOrder");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
          final MarketCoinTickerAsset _result;
          // Only the first row is read. With no match it returns null rather than an empty object,
          // so observers must handle null.
          if(_cursor.moveToFirst()) {
            _result = new MarketCoinTickerAsset();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.market = _cursor.getString(_cursorIndexOfMarket);
            _result.base = _cursor.getString(_cursorIndexOfBase);
            _result.quote = _cursor.getString(_cursorIndexOfQuote);
            _result.latest = _cursor.getDouble(_cursorIndexOfLatest);
            _result.prev24h = _cursor.getDouble(_cursorIndexOfPrev24h);
            _result.high = _cursor.getDouble(_cursorIndexOfHigh);
            _result.low = _cursor.getDouble(_cursorIndexOfLow);
            _result.volume = _cursor.getDouble(_cursorIndexOfVolume);
            _result.currency = _cursor.getString(_cursorIndexOfCurrency);
            _result.mediatorprice = _cursor.getDouble(_cursorIndexOfMediatorprice);
            if (_cursor.isNull(_cursorIndexOfFavoriteId)) {
              _result.favoriteId = null;
            } else {
              _result.favoriteId = _cursor.getInt(_cursorIndexOfFavoriteId);
            }
            _result.favoriteOrder = _cursor.getInt(_cursorIndexOfFavoriteOrder);
            _result.full_name = _cursor.getString(_cursorIndexOfFullName);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same lifetime rule as the list query: the pooled statement lives as long as this LiveData.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Searches recent search_market_ticker rows whose base, full_name or market matches name, priced
   * in currency, ordered by base then quote.
   */
  @Override
  public LiveData<List<MarketCoinTickerAsset>> searchMarketTickerCurrencyAtName(String name,
      String currency, long timestamp) {
    // timestamp > ? - 60 keeps only rows newer than the given timestamp minus 60, in the same unit
    // as the stored timestamp. name is used as a LIKE pattern, so any wildcards must already be in
    // it; SQLite's LIKE ignores case for ASCII letters.
    final String _sql = "select search_market_ticker.id, search_market_ticker.market, search_market_ticker.base, search_market_ticker.quote, search_market_ticker.latest,  search_market_ticker.high, search_market_ticker.low, search_market_ticker.volume, search_market_ticker.prev24h,  new_quote as currency, price as mediatorprice, favorite_market_ticker.id as favoriteId, favorite_market_ticker.manual_idx as favoriteOrder, search_market_ticker.full_name  from search_market_ticker inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote, sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price from market_ticker inner join (select base, quote, sum(latest * volume) / sum(volume) as latest  from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base group by market_ticker.base, ticker_avg.quote) as new_ticker on search_market_ticker.quote = new_ticker.new_base  left join favorite_market_ticker on favorite_market_ticker.market = search_market_ticker.market  and favorite_market_ticker.base = search_market_ticker.base and favorite_market_ticker.quote = search_market_ticker.quote where timestamp > ? - 60 and (search_market_ticker.base like ? or search_market_ticker.full_name like ? or search_market_ticker.market like ?) order by search_market_ticker.base, search_market_ticker.quote ";
    // Five placeholders in text order: currency, timestamp, then name three times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    _argIndex = 2;
    // timestamp is a primitive long and has no null case.
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    // The same name value is bound to positions 3, 4 and 5, one for each LIKE. A null name binds
    // NULL, and LIKE with NULL matches no row.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 4;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 5;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Like the other queries, this list refreshes whenever search_market_ticker, market_ticker or
    // favorite_market_ticker changes.
    return new ComputableLiveData<List<MarketCoinTickerAsset>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MarketCoinTickerAsset> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("search_market_ticker","market_ticker","favorite_market_ticker") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
          final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
          final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
          final int _cursorIndexOfLatest = _cursor.getColumnIndexOrThrow("latest");
          final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
          final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfPrev24h = _cursor.getColumnIndexOrThrow("prev24h");
          final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
          final int _cursorIndexOfMediatorprice = _cursor.getColumnIndexOrThrow("mediatorprice");
          final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favoriteId");
          final int _cursorIndexOfFavoriteOrder = _cursor.getColumnIndexOrThrow("favoriteOrder");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
          // getCount only sizes the list. Rows come out already sorted by the SQL order by, so the
          // list keeps base-then-quote order.
          final List<MarketCoinTickerAsset> _result = new ArrayList<MarketCoinTickerAsset>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MarketCoinTickerAsset _item;
            _item = new MarketCoinTickerAsset();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.market = _cursor.getString(_cursorIndexOfMarket);
            _item.base = _cursor.getString(_cursorIndexOfBase);
            _item.quote = _cursor.getString(_cursorIndexOfQuote);
            _item.latest = _cursor.getDouble(_cursorIndexOfLatest);
            _item.high = _cursor.getDouble(_cursorIndexOfHigh);
            _item.low = _cursor.getDouble(_cursorIndexOfLow);
            _item.volume = _cursor.getDouble(_cursorIndexOfVolume);
            _item.prev24h = _cursor.getDouble(_cursorIndexOfPrev24h);
            _item.currency = _cursor.getString(_cursorIndexOfCurrency);
            _item.mediatorprice = _cursor.getDouble(_cursorIndexOfMediatorprice);
            if (_cursor.isNull(_cursorIndexOfFavoriteId)) {
              _item.favoriteId = null;
            } else {
              _item.favoriteId = _cursor.getInt(_cursorIndexOfFavoriteId);
            }
            _item.favoriteOrder = _cursor.getInt(_cursorIndexOfFavoriteOrder);
            _item.full_name = _cursor.getString(_cursorIndexOfFullName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing the statement returns it to the RoomSQLiteQuery pool; it must not happen earlier
      // while compute may still run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
