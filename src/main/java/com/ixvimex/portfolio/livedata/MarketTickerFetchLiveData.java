/*
 * Keeps the local ticker table up to date while this LiveData is observed. onActive posts loading,
 * then polls every 15 seconds on an io thread. Each poll builds the pair set (preloading
 * favourites once), POSTs it through the Flowable get_tickers call and hands the list to
 * processMarketTickerList. That method writes one timestamped batch and prunes the oldest one.
 * Network and HTTP errors post an error and resubscribe after 15 seconds. Any other error ends the
 * chain. onInactive disposes the subscription, which onActive created, so the two must alternate
 * as LiveData calls them.
 */
package com.ixvimex.portfolio.livedata;

import android.arch.lifecycle.LiveData;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.PortfolioPreference;
import com.ixvimex.portfolio.config.MarketBaseCurrencyPairConfig;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.data.MarketTicker;
import com.ixvimex.portfolio.database.MarketCurrencyPair;
import com.ixvimex.portfolio.database.room.TimestampMaxMin;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerDao;
import com.ixvimex.portfolio.httpservice.MarketTickerService;
import com.ixvimex.portfolio.utils.ConstURL;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * Fetch the market ticker data from server, and insert them to the database.
 */
public class MarketTickerFetchLiveData extends LiveData<Resource<Integer>> {
    /**
     * This instance includes the RxJava2 adapter, which the Flowable method used in onActive
     * needs.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ConstURL.host("https://ticker.example"))
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    MarketTickerService marketTickerService = retrofit.create(MarketTickerService.class);
    /**
     * The DAO is looked up when the object is constructed, so the application database must
     * already be available.
     */
    MarketCoinTickerDao marketCoinTickerDao = PortfolioApplication.getInstance().getMarketCoinDatabase().getCoinTickerDao();

    Disposable disposable;

    @Override
    protected void onInactive() {
        super.onInactive();
        // Disposing stops the interval and any pending request. The next onActive starts a new
        // subscription, which fetches at once.
        disposable.dispose();
    }

    @Override
    protected void onActive() {
        super.onActive();

        // setValue is used here because onActive runs on the main thread. Every later update comes
        // from io threads and uses postValue.
        setValue(Resource.loading(0));
        // The interval ticks at once and then every 15 seconds. Each tick rebuilds the pair set,
        // so favourites added meanwhile are picked up on the next tick.
        disposable = Flowable.interval(0, 15, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .map(o -> {
                    return getMarketCurrencyPair();
                })
                .flatMap(filterMarketPairSet -> {
                    // flatMap lets a new tick's request start while an earlier one is still
                    // pending. Results are passed on in whatever order they arrive.
                    return marketTickerService.getMarketTickerFlowableByPair(filterMarketPairSet, System.currentTimeMillis());
                }).retryWhen(
                throwableFlowable -> throwableFlowable.flatMap(
                        throwable -> {
                            // IOException covers network failures. HttpException comes from
                            // non-2xx replies, including the one preloadTickerPair throws. Both
                            // leave the data as -1 and keep polling.
                            if (throwable instanceof IOException || throwable instanceof HttpException){
                                // Post the Resource.error.
                                postValue(Resource.error(throwable.getMessage(), -1));
                            } else {
                                // Any other error is rethrown from inside the handler. That ends
                                // the retry and terminates the chain, whose error is posted.
                                Exceptions.propagate(throwable);
                            }

                            // When this emits after 15 seconds, retryWhen resubscribes to the
                            // whole chain. The interval then restarts at zero, so the fetch runs
                            // right after the delay.
                            return Flowable.just(1).delay(15, TimeUnit.SECONDS);
                })).observeOn(Schedulers.io())
                .subscribe( marketTickerList -> {
                    processMarketTickerList(marketTickerList);

                    // Success is posted after each batch is stored, so observers see one success
                    // per completed poll.
                    postValue(Resource.success(1));
                }, throwable -> postValue(Resource.error(throwable.getMessage(), -1)));
    }

    /**
     * Runs synchronously on the polling thread. The flag is set only after the insert, so a failed
     * request or insert is attempted again on the next tick.
     */
    private void preloadTickerPair() throws IOException {
        boolean isPreloaded = PortfolioPreference.getBoolean("prloaded_ticker_pair");
        if (!isPreloaded) {
            String market = "cryptopia";

            Response<List<MarketTicker>> responseMarketTickerList = marketTickerService.searchMarketTickerByMarket(market, System.currentTimeMillis()).execute();
            // A non-2xx reply becomes an HttpException, which retryWhen handles like a network
            // error.
            if (!responseMarketTickerList.isSuccessful()) {
                throw new HttpException(responseMarketTickerList);
            }

            List<MarketCoinFavoriteTicker> marketCoinFavoriteTickerList = new ArrayList<>();
            for (MarketTicker marketTicker : responseMarketTickerList.body()) {
                MarketCoinFavoriteTicker marketCoinFavoriteTicker = new MarketCoinFavoriteTicker();
                marketCoinFavoriteTicker.base = marketTicker.base;
                marketCoinFavoriteTicker.quote = marketTicker.quote;
                marketCoinFavoriteTicker.market = marketTicker.market;

                marketCoinFavoriteTickerList.add(marketCoinFavoriteTicker);
            }

            PortfolioApplication.getInstance().getMarketCoinDatabase().getFavoriteCoinTickerDao().insertFavoriteTicker(marketCoinFavoriteTickerList);

            PortfolioPreference.putBoolean("prloaded_ticker_pair", true);
        }
    }

    /**
     * Preloading comes first, so the favourites query on the first run already includes the
     * preloaded pairs.
     */
    private Set<MarketCurrencyPair> getMarketCurrencyPair() throws IOException {
        preloadTickerPair();

        final List<MarketCoinFavoriteTicker> marketCoinFavoriteTickerList = PortfolioApplication.getInstance().getMarketCoinDatabase().getFavoriteCoinTickerDao().queryFavoriteTicker();
        final Set<MarketCurrencyPair> filterMarketPairSet = new HashSet<>();
        for (MarketCoinFavoriteTicker favoriteTicker : marketCoinFavoriteTickerList) {
            // Every favourite is requested with market "average", whatever market it was stored
            // with.
            MarketCurrencyPair marketCurrencyPair = new MarketCurrencyPair(favoriteTicker.base, favoriteTicker.quote, "average");
            filterMarketPairSet.add(marketCurrencyPair);
        }

        MarketCurrencyConfig marketCurrencyConfig = new MarketCurrencyConfig();
        String currency = marketCurrencyConfig.getCurrency();
        // For example, currency EUR adds the pair ("USD", "EUR", "yahoo"); USD itself adds
        // nothing.
        if (currency.compareTo("USD") != 0) {
            filterMarketPairSet.add(new MarketCurrencyPair("USD", currency, "yahoo"));
        }

        filterMarketPairSet.addAll(MarketBaseCurrencyPairConfig.getInstance().getMarketCurrencyPairSet());

        return filterMarketPairSet;
    }

    private void processMarketTickerList(List<MarketTicker> marketTickerList) {
        List<MarketCoinTicker> marketCoinTickerList = new ArrayList<>();

        long timestamp = System.currentTimeMillis();
        // Insert yahoo ticker and calcuate the exchange rate.
        timestamp /= 1000;

        Set<String> baseCurrencySet = MarketBaseCurrencyPairConfig.getInstance().getBaseCurrencySet();
        for (MarketTicker marketTicker : marketTickerList) {
            MarketCoinTicker marketCoinTicker = new MarketCoinTicker();
            marketCoinTicker.copyFrom(marketTicker, timestamp);
            // A yahoo ticker whose quote is a base currency also gets a reversed row. For example,
            // USD/EUR with low 0.4, high 0.5 and latest 0.5 gives EUR/USD with high 2.5, low 2.0
            // and latest 2.0. prev24h is set to that inverted latest.
            if (marketCoinTicker.market.compareTo("yahoo") == 0 && baseCurrencySet.contains(marketCoinTicker.quote)) {
                MarketCoinTicker marketCoinTickerExchange = new MarketCoinTicker();
                marketCoinTickerExchange.id = 0;
                marketCoinTickerExchange.market = marketTicker.market;
                marketCoinTickerExchange.base = marketTicker.quote;
                marketCoinTickerExchange.quote = marketTicker.base;
                // Reverse the quote and base.
                marketCoinTickerExchange.high = 1 / marketTicker.low;
                marketCoinTickerExchange.low = 1 / marketTicker.high;
                marketCoinTickerExchange.volume = marketTicker.volume;
                marketCoinTickerExchange.latest = 1 / marketTicker.latest;
                marketCoinTickerExchange.prev24h = marketCoinTickerExchange.latest;
                marketCoinTickerExchange.timestamp = timestamp;

                marketCoinTickerList.add(marketCoinTickerExchange);
            }

            marketCoinTickerList.add(marketCoinTicker);
        }

        // insert the base currency.
        for (String currency : baseCurrencySet) {
            MarketCoinTicker marketCoinTicker = new MarketCoinTicker();
            marketCoinTicker.id = 0;
            marketCoinTicker.market = "yahoo";
            marketCoinTicker.base = currency;
            marketCoinTicker.quote = currency;
            marketCoinTicker.high = 1.0;
            marketCoinTicker.low = 1.0;
            marketCoinTicker.volume = 1.0;
            marketCoinTicker.latest = 1.0;
            marketCoinTicker.prev24h = 1.0;
            marketCoinTicker.timestamp = timestamp;

            marketCoinTickerList.add(marketCoinTicker);
        }

        marketCoinTickerDao.insertMarketTicker(marketCoinTickerList);

        // If two batches exist, for example at 100 and 115, only the rows at 100 are deleted. One
        // call removes at most one timestamp. If only one batch exists, min equals max and nothing
        // is deleted.
        TimestampMaxMin timestampMaxMin = marketCoinTickerDao.queryMaxMinTimestamp();
        if (timestampMaxMin.minTimestamp != timestampMaxMin.maxTimestamp) {
            marketCoinTickerDao.deleteTickerByTimestamp(timestampMaxMin.minTimestamp);
        }
    }
}
