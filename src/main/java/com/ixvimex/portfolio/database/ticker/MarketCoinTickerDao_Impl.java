/*
 * Stores exchange ticker rows in the market_ticker table through Room and reads them back with
 * prices converted into a requested currency. The conversion is done in SQL with nested
 * volume-weighted averages. The constructor prepares one insert adapter and one shared delete
 * statement, and the two write methods reuse them inside their own transactions. Most read methods
 * bind their arguments into a pooled RoomSQLiteQuery once and hand it to a ComputableLiveData,
 * which reruns the query whenever the InvalidationTracker reports a change to a watched table. The
 * two blocking readers run once on the calling thread and release their statement at once. Every
 * reader maps cursor columns by alias name, so the SQL aliases and the lookups must stay in step.
 */
package com.ixvimex.portfolio.database.ticker;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ixvimex.portfolio.data.CurrencyExchange;
import com.ixvimex.portfolio.database.room.TimestampMaxMin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Suppresses the unchecked warnings from the raw EntityInsertionAdapter field below, which is
 * given its type argument only where it is constructed.
 */
@SuppressWarnings("unchecked")
public class MarketCoinTickerDao_Impl implements MarketCoinTickerDao {
  /**
   * Database that owns the connection, the transactions and the invalidation tracker that every
   * method here uses.
   */
  private final RoomDatabase __db;

  /**
   * Raw-typed adapter created once in the constructor; it holds the insert SQL and the binding of
   * a MarketCoinTicker's fields to it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMarketCoinTicker;

  /**
   * Reusable delete statement; every acquire must be paired with a release, as
   * deleteTickerByTimestamp does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTickerByTimestamp;

  /**
   * Both statements are tied to the same database as the queries, so writes made through them
   * reach the invalidation observers that the LiveData readers register.
   */
  public MarketCoinTickerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMarketCoinTicker = new EntityInsertionAdapter<MarketCoinTicker>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that clashes on a unique or primary key overwrite the
        // stored row instead of failing. nullif(?, 0) stores an id of 0 as NULL rather than 0,
        // while any other id is kept and can replace the row that already has it.
        return "INSERT OR REPLACE INTO `market_ticker`(`id`,`market`,`base`,`quote`,`latest`,`prev24h`,`high`,`low`,`volume`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarketCoinTicker value) {
        // Placeholder order follows the column list in createQuery: index 1 is id, 2 to 4 are the
        // three strings, 5 to 9 are the prices and the volume, and 10 is the timestamp.
        stmt.bindLong(1, value.id);
        // A null string field is bound as SQL NULL, because bindString does not accept a null
        // value.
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
        // The numeric fields are primitives, so they are always bound as values and never as NULL.
        stmt.bindDouble(5, value.latest);
        stmt.bindDouble(6, value.prev24h);
        stmt.bindDouble(7, value.high);
        stmt.bindDouble(8, value.low);
        stmt.bindDouble(9, value.volume);
        stmt.bindLong(10, value.timestamp);
      }
    };
    // Shared statement for the delete; its SQL has a single placeholder, the timestamp to match.
    this.__preparedStmtOfDeleteTickerByTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from market_ticker where timestamp = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction. If any row throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back every row of this call. An empty list commits an empty
   * transaction.
   */
  @Override
  public void insertMarketTicker(List<MarketCoinTicker> marketCoinTickerList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarketCoinTicker.insert(marketCoinTickerList);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, so the transaction is always closed; without it the
      // connection would stay inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Removes every ticker whose timestamp equals the argument exactly; if nothing matches, zero
   * rows are deleted and nothing else changes.
   */
  @Override
  public void deleteTickerByTimestamp(final long timestamp) {
    // Acquired before the transaction starts and released only after it ends, so the statement
    // returns to its shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTickerByTimestamp.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, timestamp);
      // executeUpdateDelete returns the number of deleted rows, which this method discards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTickerByTimestamp.release(_stmt);
    }
  }

  /**
   * The SQL has three layers. ticker_avg takes the volume-weighted mean of each coin quoted in the
   * currency. new_ticker prices each coin quoted against such a coin, again weighted by volume.
   * The outer select gives that price to every ticker quoted in that coin. For USD: BTC/USD at 100
   * (volume 1) and 110 (volume 3) give 430/4 = 107.5. ETH/BTC at 0.05 and 0.06, each with volume
   * 10, give (0.05*10*107.5 + 0.06*10*107.5)/20 = 5.9125. An X/ETH row then gets mediatorprice
   * 5.9125.
   */
  @Override
  public LiveData<List<MarketCoinTickerAsset>> queryMarketTickerCurrency(final String currency) {
    // Each ticker's quote is converted into the requested currency through a volume-weighted mediator price.
    final String _sql = "select market_ticker.id, market_ticker.market, market_ticker.base, market_ticker.quote, market_ticker.latest, "
            + " market_ticker.high, market_ticker.low, market_ticker.volume, market_ticker.prev24h, "
            + " new_quote as currency, price as mediatorprice, favorite_market_ticker.id as favoriteId, favorite_market_ticker.manual_idx as favoriteOrder, '' as full_name "
            + " from market_ticker inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote, sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price from market_ticker inner join (select base, quote, sum(latest * volume) / sum(volume) as latest "
            + " from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base group by market_ticker.base, ticker_avg.quote) as new_ticker on market_ticker.quote = new_ticker.new_base "
            + " inner join favorite_market_ticker on favorite_market_ticker.market = market_ticker.market "
            + " and favorite_market_ticker.base = market_ticker.base and favorite_market_ticker.quote = market_ticker.quote";
    // The innermost filter fixes quote to the argument, so new_quote always equals it and each
    // ticker matches at most one new_ticker row. Tickers whose quote has no derived price are
    // dropped, and the inner join also drops tickers with no matching favorite_market_ticker row.
    // The 1 is the number of placeholders the pooled statement must hold.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null currency is bound as NULL; quote = NULL matches no row, so the list comes back empty.
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    // The ComputableLiveData keeps the bound statement and reruns compute on a background executor
    // when the LiveData becomes active and after each invalidation, then posts the new list.
    return new ComputableLiveData<List<MarketCoinTickerAsset>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MarketCoinTickerAsset> compute() {
        // The observer is created on the first compute and kept in a field, so later recomputes do
        // not register a duplicate observer.
        if (_observer == null) {
          // Watches both tables the SQL reads, so a change to a ticker or to a favourite triggers
          // a recompute through invalidate().
          _observer = new InvalidationTracker.Observer("market_ticker","favorite_market_ticker") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Registered weakly, so the tracker does not keep this object alive; the _observer field
          // is what holds the observer for as long as this LiveData source exists.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is queried on every recompute; its bindings were set once,
        // before the LiveData was built.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by their SQL alias names. getColumnIndexOrThrow throws
          // IllegalArgumentException if an alias in the query is renamed and these lookups are not
          // updated to match.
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
          // If the volumes summed for a coin add up to zero, SQLite's division yields NULL for
          // mediatorprice.
          final int _cursorIndexOfMediatorprice = _cursor.getColumnIndexOrThrow("mediatorprice");
          final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favoriteId");
          final int _cursorIndexOfFavoriteOrder = _cursor.getColumnIndexOrThrow("favoriteOrder");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
          // Sized from the row count so the list does not grow while filling; an empty result
          // gives an empty list, not null.
          final List<MarketCoinTickerAsset> _result = new ArrayList<MarketCoinTickerAsset>(_cursor.getCount());
          while(_cursor.moveToNext()) {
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
            // favoriteId is a nullable boxed field, so an SQL NULL stays null instead of being
            // read as 0.
            if (_cursor.isNull(_cursorIndexOfFavoriteId)) {
              _item.favoriteId = null;
            } else {
              _item.favoriteId = _cursor.getInt(_cursorIndexOfFavoriteId);
            }
            _item.favoriteOrder = _cursor.getInt(_cursorIndexOfFavoriteOrder);
            // full_name is a constant column in the select and is not read from either table.
            _item.full_name = _cursor.getString(_cursorIndexOfFullName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor on every path. The statement is not released here
          // because later recomputes reuse it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to RoomSQLiteQuery's pool only when this object is
        // finalized by the garbage collector, after nothing refers to the LiveData anymore.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Same conversion as queryMarketTickerCurrency, limited to tickers whose base equals coinName.
   * Here the favourite table is left-joined, so tickers with no favourite entry are kept and get a
   * null favoriteId.
   */
  @Override
  public LiveData<List<MarketCoinTickerAsset>> queryMarketTickerCurrencyAtCoin(final String coinName,
      final String currency) {
    final String _sql = "select market_ticker.id, market_ticker.market, market_ticker.base, market_ticker.quote, market_ticker.latest, "
            + " market_ticker.high, market_ticker.low, market_ticker.volume, market_ticker.prev24h, "
            + " new_quote as currency, price as mediatorprice, favorite_market_ticker.id as favoriteId, favorite_market_ticker.manual_idx as favoriteOrder, '' as full_name "
            + " from market_ticker inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote, sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price from market_ticker inner join (select base, quote, sum(latest * volume) / sum(volume) as latest "
            + " from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base group by market_ticker.base, ticker_avg.quote) as new_ticker on market_ticker.quote = new_ticker.new_base "
            + " left join favorite_market_ticker on favorite_market_ticker.market = market_ticker.market "
            + " and favorite_market_ticker.base = market_ticker.base and favorite_market_ticker.quote = market_ticker.quote where market_ticker.base = ?";
    // Two placeholders, in the order they appear in the SQL text: first the currency inside the
    // nested subquery, then the base filter in the outer WHERE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    // Set to 2 rather than incremented from a computed position. The coin name must take index 2
    // because the WHERE clause comes after the subquery's placeholder.
    _argIndex = 2;
    if (coinName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, coinName);
    }
    // The currency and coin name bound above stay fixed for the life of this LiveData; observing
    // another coin or currency needs a new call.
    return new ComputableLiveData<List<MarketCoinTickerAsset>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MarketCoinTickerAsset> compute() {
        if (_observer == null) {
          // Both tables are watched here as well, so adding or removing a favourite refreshes the
          // list.
          _observer = new InvalidationTracker.Observer("market_ticker","favorite_market_ticker") {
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
          final List<MarketCoinTickerAsset> _result = new ArrayList<MarketCoinTickerAsset>(_cursor.getCount());
          while(_cursor.moveToNext()) {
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
            // With the left join, a ticker that has no favourite row yields NULL here, which is
            // stored as a null favoriteId.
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Collapses each coin into one row whose market is 'average', priced in the given currency.
   * latest, prev24h, high and low are each the volume-weighted mean of that ticker value times the
   * derived price of its quote, taken across all its markets. For X/ETH at 2 and at 3, each with
   * volume 5, and ETH derived at 6, latest is (2*5*6 + 3*5*6)/10 = 15. volume is the constant 0
   * and mediatorprice is 0.0, since the price is already folded in.
   */
  @Override
  public LiveData<List<MarketCoinTickerAsset>> queryMarketTickerAverageCurrency(
      final String currency) {
    final String _sql = "select market_ticker.id, 'average' as market, market_ticker.base, new_quote as quote,"
            + " sum(latest * volume * price) / sum(volume) as latest,"
            + " sum(prev24h * volume * price) / sum(volume) as prev24h,"
            + " sum(high * volume * price) / sum(volume) as high,"
            + " sum(low * volume * price) / sum(volume) as low, 0 as volume, "
            + " '' as currency, 0.0 as mediatorprice, favorite_market_ticker.id as favoriteId, favorite_market_ticker.manual_idx as favoriteOrder,"
            + " '' as full_name "
            + " from market_ticker inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote,"
            + " sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price"
            + " from market_ticker inner join (select base, quote, sum(latest * volume) / sum(volume) as latest "
            + " from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base"
            + " group by market_ticker.base, ticker_avg.quote ) as new_ticker"
            + " on market_ticker.quote = new_ticker.new_base "
            + " inner join favorite_market_ticker on favorite_market_ticker.market = 'average' "
            + " and favorite_market_ticker.base = market_ticker.base group by market_ticker.base, currency";
    // Because of the inner join, only coins that have a favorite_market_ticker row with market
    // 'average' and a matching base appear. The single placeholder is again the currency in the
    // innermost subquery.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    // Recomputes when tickers or favourites change. A different currency needs a new call, because
    // the binding is fixed.
    return new ComputableLiveData<List<MarketCoinTickerAsset>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MarketCoinTickerAsset> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("market_ticker","favorite_market_ticker") {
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
          // These lookups are not in the select's order, but each index is found by name, so their
          // order does not matter.
          final int _cursorIndexOfPrev24h = _cursor.getColumnIndexOrThrow("prev24h");
          final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
          final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
          final int _cursorIndexOfMediatorprice = _cursor.getColumnIndexOrThrow("mediatorprice");
          final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favoriteId");
          final int _cursorIndexOfFavoriteOrder = _cursor.getColumnIndexOrThrow("favoriteOrder");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
          final List<MarketCoinTickerAsset> _result = new ArrayList<MarketCoinTickerAsset>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MarketCoinTickerAsset _item;
            _item = new MarketCoinTickerAsset();
            // id is not aggregated, so SQLite takes it from one of the grouped rows; it does not
            // identify a single ticker of the average.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.market = _cursor.getString(_cursorIndexOfMarket);
            _item.base = _cursor.getString(_cursorIndexOfBase);
            _item.quote = _cursor.getString(_cursorIndexOfQuote);
            _item.latest = _cursor.getDouble(_cursorIndexOfLatest);
            _item.prev24h = _cursor.getDouble(_cursorIndexOfPrev24h);
            _item.high = _cursor.getDouble(_cursorIndexOfHigh);
            _item.low = _cursor.getDouble(_cursorIndexOfLow);
            _item.volume = _cursor.getDouble(_cursorIndexOfVolume);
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Single-coin form of queryMarketTickerAverageCurrency. The WHERE keeps only rows whose base is
   * coinName, and the left join keeps the coin even when it has no 'average' favourite.
   */
  @Override
  public LiveData<MarketCoinTickerAsset> queryMarketTickerAverageCurrencyAtCoin(
      final String coinName, final String currency) {
    final String _sql = "select market_ticker.id, 'average' as market, market_ticker.base, new_quote as quote,"
            + " sum(latest * volume * price) / sum(volume) as latest,"
            + " sum(prev24h * volume * price) / sum(volume) as prev24h,"
            + " sum(high * volume * price) / sum(volume) as high,"
            + " sum(low * volume * price) / sum(volume) as low, 0 as volume, "
            + " '' as currency, 0.0 as mediatorprice, favorite_market_ticker.id as favoriteId, favorite_market_ticker.manual_idx as favoriteOrder,"
            + " '' as full_name "
            + " from market_ticker inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote,"
            + " sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price"
            + " from market_ticker inner join (select base, quote, sum(latest * volume) / sum(volume) as latest "
            + " from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base"
            + " group by market_ticker.base, ticker_avg.quote) as new_ticker"
            + " on market_ticker.quote = new_ticker.new_base "
            + " left join favorite_market_ticker on favorite_market_ticker.market = 'average' "
            + " and favorite_market_ticker.base = market_ticker.base  where market_ticker.base = ?"
            + " group by market_ticker.base, currency";
    // Placeholder 1 is the currency in the subquery and placeholder 2 is the coin name in the
    // outer WHERE, in text order.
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
    // Typed to a single asset. The LiveData value is null when no row matches, for example when
    // the coin has no ticker quoted in a coin that has a derived price.
    return new ComputableLiveData<MarketCoinTickerAsset>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected MarketCoinTickerAsset compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("market_ticker","favorite_market_ticker") {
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
          // Only the first row is read; any further rows are ignored.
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
            // When there is no row the result is null rather than an empty asset, so observers
            // must handle a null value.
            _result = null;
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

  /**
   * Lists every ticker quoted in a coin that has a price in the currency, with no favourites join.
   * favoriteId and favoriteOrder are the constant 0, and full_name is a constant column.
   */
  @Override
  public LiveData<List<MarketCoinTickerAsset>> queryMarketTickerByCurrencyLiveData(
      final String currency) {
    final String _sql = "select market_ticker.id, market_ticker.latest, market_ticker.high, market_ticker.low, market_ticker.volume, market_ticker.prev24h, 0 as favoriteId, 0 as favoriteOrder, '' as full_name,"
            + "market_ticker.market, market_ticker.base, market_ticker.quote, market_ticker.latest, "
            + "price as mediatorprice, new_quote as currency from market_ticker "
            + "inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote, "
            + "sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price "
            + "from market_ticker inner join ( select base, quote, sum(latest * volume) / sum(volume) as latest "
            + "from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base "
            + "group by market_ticker.base, ticker_avg.quote ) as new_ticker on market_ticker.quote = new_ticker.new_base";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    return new ComputableLiveData<List<MarketCoinTickerAsset>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MarketCoinTickerAsset> compute() {
        if (_observer == null) {
          // Only market_ticker is watched, because this query does not read the favourite table.
          _observer = new InvalidationTracker.Observer("market_ticker") {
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
          final int _cursorIndexOfLatest = _cursor.getColumnIndexOrThrow("latest");
          final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
          final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfPrev24h = _cursor.getColumnIndexOrThrow("prev24h");
          final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favoriteId");
          final int _cursorIndexOfFavoriteOrder = _cursor.getColumnIndexOrThrow("favoriteOrder");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
          final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
          final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
          final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
          final int _cursorIndexOfLatest_1 = _cursor.getColumnIndexOrThrow("latest");
          final int _cursorIndexOfMediatorprice = _cursor.getColumnIndexOrThrow("mediatorprice");
          final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
          final List<MarketCoinTickerAsset> _result = new ArrayList<MarketCoinTickerAsset>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MarketCoinTickerAsset _item;
            _item = new MarketCoinTickerAsset();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.latest = _cursor.getDouble(_cursorIndexOfLatest);
            _item.high = _cursor.getDouble(_cursorIndexOfHigh);
            _item.low = _cursor.getDouble(_cursorIndexOfLow);
            _item.volume = _cursor.getDouble(_cursorIndexOfVolume);
            _item.prev24h = _cursor.getDouble(_cursorIndexOfPrev24h);
            // favoriteId comes from the constant 0 in the select, so this stores 0 and not null.
            if (_cursor.isNull(_cursorIndexOfFavoriteId)) {
              _item.favoriteId = null;
            } else {
              _item.favoriteId = _cursor.getInt(_cursorIndexOfFavoriteId);
            }
            _item.favoriteOrder = _cursor.getInt(_cursorIndexOfFavoriteOrder);
            _item.full_name = _cursor.getString(_cursorIndexOfFullName);
            _item.market = _cursor.getString(_cursorIndexOfMarket);
            _item.base = _cursor.getString(_cursorIndexOfBase);
            _item.quote = _cursor.getString(_cursorIndexOfQuote);
            _item.latest = _cursor.getDouble(_cursorIndexOfLatest_1);
            _item.mediatorprice = _cursor.getDouble(_cursorIndexOfMediatorprice);
            _item.currency = _cursor.getString(_cursorIndexOfCurrency);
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

  /**
   * Blocking form of queryMarketTickerByCurrencyLiveData, with the same SQL and mapping. It runs
   * once on the calling thread with no invalidation observer, so the caller gets a snapshot that
   * does not update.
   */
  @Override
  public List<MarketCoinTickerAsset> queryMarketTickerByCurrency(final String currency) {
    final String _sql = "select market_ticker.id, market_ticker.latest, market_ticker.high, market_ticker.low, market_ticker.volume, market_ticker.prev24h, 0 as favoriteId, 0 as favoriteOrder, '' as full_name,"
            + "market_ticker.market, market_ticker.base, market_ticker.quote, market_ticker.latest, "
            + "price as mediatorprice, new_quote as currency from market_ticker "
            + "inner join ( select market_ticker.base as new_base, ticker_avg.quote as new_quote, "
            + "sum(market_ticker.latest * market_ticker.volume * ticker_avg.latest) / sum(market_ticker.volume) as price "
            + "from market_ticker inner join ( select base, quote, sum(latest * volume) / sum(volume) as latest "
            + "from market_ticker where quote = ? group by base, quote) as ticker_avg on market_ticker.quote = ticker_avg.base "
            + "group by market_ticker.base, ticker_avg.quote ) as new_ticker on market_ticker.quote = new_ticker.new_base";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (currency == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currency);
    }
    // Queried directly; the result reflects the table only at this moment.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLatest = _cursor.getColumnIndexOrThrow("latest");
      final int _cursorIndexOfHigh = _cursor.getColumnIndexOrThrow("high");
      final int _cursorIndexOfLow = _cursor.getColumnIndexOrThrow("low");
      final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
      final int _cursorIndexOfPrev24h = _cursor.getColumnIndexOrThrow("prev24h");
      final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favoriteId");
      final int _cursorIndexOfFavoriteOrder = _cursor.getColumnIndexOrThrow("favoriteOrder");
      final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
      final int _cursorIndexOfMarket = _cursor.getColumnIndexOrThrow("market");
      final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
      final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
      final int _cursorIndexOfLatest_1 = _cursor.getColumnIndexOrThrow("latest");
      final int _cursorIndexOfMediatorprice = _cursor.getColumnIndexOrThrow("mediatorprice");
      final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
      final List<MarketCoinTickerAsset> _result = new ArrayList<MarketCoinTickerAsset>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MarketCoinTickerAsset _item;
        _item = new MarketCoinTickerAsset();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.latest = _cursor.getDouble(_cursorIndexOfLatest);
        _item.high = _cursor.getDouble(_cursorIndexOfHigh);
        _item.low = _cursor.getDouble(_cursorIndexOfLow);
        _item.volume = _cursor.getDouble(_cursorIndexOfVolume);
        _item.prev24h = _cursor.getDouble(_cursorIndexOfPrev24h);
        if (_cursor.isNull(_cursorIndexOfFavoriteId)) {
          _item.favoriteId = null;
        } else {
          _item.favoriteId = _cursor.getInt(_cursorIndexOfFavoriteId);
        }
        _item.favoriteOrder = _cursor.getInt(_cursorIndexOfFavoriteOrder);
        _item.full_name = _cursor.getString(_cursorIndexOfFullName);
        _item.market = _cursor.getString(_cursorIndexOfMarket);
        _item.base = _cursor.getString(_cursorIndexOfBase);
        _item.quote = _cursor.getString(_cursorIndexOfQuote);
        _item.latest = _cursor.getDouble(_cursorIndexOfLatest_1);
        _item.mediatorprice = _cursor.getDouble(_cursorIndexOfMediatorprice);
        _item.currency = _cursor.getString(_cursorIndexOfCurrency);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after use because nothing runs the statement again, whereas the LiveData
      // methods keep theirs until finalization.
      _statement.release();
    }
  }

  /**
   * Reads exchange rates stored as ordinary ticker rows of one fixed market, matching base and
   * quote exactly. The latest value is returned under the alias price.
   */
  @Override
  public LiveData<List<CurrencyExchange>> queryCurrencyExchange(final String base,
      final String quote) {
    final String _sql = "select base, quote, latest as price from market_ticker where market='yahoo' and base=? and quote=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null base or quote is bound as NULL, which matches no row, so the list is empty.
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
    return new ComputableLiveData<List<CurrencyExchange>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CurrencyExchange> compute() {
        if (_observer == null) {
          // Only market_ticker is watched, since it is the one table this query reads.
          _observer = new InvalidationTracker.Observer("market_ticker") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBase = _cursor.getColumnIndexOrThrow("base");
          final int _cursorIndexOfQuote = _cursor.getColumnIndexOrThrow("quote");
          final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
          // Each matching row becomes one CurrencyExchange; an empty list means no stored rate
          // matched.
          final List<CurrencyExchange> _result = new ArrayList<CurrencyExchange>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CurrencyExchange _item;
            _item = new CurrencyExchange();
            _item.base = _cursor.getString(_cursorIndexOfBase);
            _item.quote = _cursor.getString(_cursorIndexOfQuote);
            _item.price = _cursor.getDouble(_cursorIndexOfPrice);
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

  /**
   * Returns the oldest and newest timestamp across all tickers in one blocking query.
   */
  @Override
  public TimestampMaxMin queryMaxMinTimestamp() {
    final String _sql = "select min(timestamp) as minTimestamp, max(timestamp) as maxTimestamp from market_ticker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMinTimestamp = _cursor.getColumnIndexOrThrow("minTimestamp");
      final int _cursorIndexOfMaxTimestamp = _cursor.getColumnIndexOrThrow("maxTimestamp");
      final TimestampMaxMin _result;
      // An aggregate with no GROUP BY yields exactly one row; on an empty table both columns of
      // that row hold NULL.
      if(_cursor.moveToFirst()) {
        _result = new TimestampMaxMin();
        _result.minTimestamp = _cursor.getLong(_cursorIndexOfMinTimestamp);
        _result.maxTimestamp = _cursor.getLong(_cursorIndexOfMaxTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally together with the cursor, since this one-shot statement is not reused.
      _statement.release();
    }
  }
}
