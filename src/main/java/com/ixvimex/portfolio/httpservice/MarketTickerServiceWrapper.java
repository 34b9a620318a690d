/*
 * Builds Retrofit clients for MarketTickerService against the ticker host, with Gson for JSON.
 * getMarketTickerService adds the LiveData adapter, so its service supports the LiveData and Call
 * methods. fetchMarketTickerFavorite builds its own client without that adapter and can therefore
 * only use Call methods. It routes callbacks through a shared executor. Both methods build a new
 * Retrofit instance on every call, and neither keeps any client state between calls.
 */
package com.ixvimex.portfolio.httpservice;

import com.ixvimex.livedata.network.LiveDataCallAdapterFactory;
import com.ixvimex.portfolio.data.MarketTicker;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;
import com.ixvimex.portfolio.utils.ConstURL;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MarketTickerServiceWrapper {
    /**
     * A single thread runs these callbacks one at a time for every fetchMarketTickerFavorite call,
     * so callbacks from separate requests never overlap.
     */
    private static final Executor CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Each call builds a new Retrofit instance. The returned service has no RxJava adapter, so its
     * Flowable and Observable methods cannot be used.
     */
    public static MarketTickerService getMarketTickerService() {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstURL.host("https://ticker.example"))
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(MarketTickerService.class);
    }

    /**
     * The callback runs on one single-thread executor shared by all calls, not on the Android main
     * thread, so it must not touch views directly.
     */
    public static void fetchMarketTickerFavorite(List<MarketCoinFavoriteTicker> favoriteTickerList, Callback<List<MarketTicker>> callback) {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstURL.host("https://ticker.example"))
                .callbackExecutor(CALLBACK_EXECUTOR)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final MarketTickerService marketTickerService = retrofit.create(MarketTickerService.class);
        // The timestamp is the current time in milliseconds, taken when the request is built.
        Call<List<MarketTicker>> call = marketTickerService.getMarketTicker(favoriteTickerList, System.currentTimeMillis());
        // enqueue returns at once. The callback fires later on CALLBACK_EXECUTOR with either the
        // response or the failure.
        call.enqueue(callback);
    }
}
