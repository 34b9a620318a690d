/*
 * Retrofit interface for the ticker endpoints, with every request also carrying the caller's
 * timestamp as a query parameter. The same POST to get_tickers is declared three times, returning
 * LiveData, Flowable and Call. Each return type needs a matching call adapter on the Retrofit
 * instance that creates the service. The LiveData form needs LiveDataCallAdapterFactory, as in
 * MarketTickerServiceWrapper.getMarketTickerService. The Flowable and Observable forms need an
 * RxJava2 adapter, as in MarketTickerFetchLiveData. The Call forms work with Retrofit's built-in
 * adapter.
 */
package com.ixvimex.portfolio.httpservice;

import android.arch.lifecycle.LiveData;

import com.ixvimex.livedata.network.ApiResponse;
import com.ixvimex.portfolio.data.CoinMarketCap;
import com.ixvimex.portfolio.data.MarketTicker;
import com.ixvimex.portfolio.database.MarketCurrencyPair;
import com.ixvimex.portfolio.database.ticker.MarketCoinFavoriteTicker;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MarketTickerService {

    /**
     * Gson serialises the pair set into the JSON request body, so the server receives the filter
     * as an array with no fixed order.
     */
    @POST("/portfolio/get_tickers")
    LiveData<ApiResponse<List<MarketTicker>>> getMarketTickerLiveDataByPair(@Body Set<MarketCurrencyPair> filterMarketPairSet, @Query("timestamp") long timestamp);

    /**
     * The Flowable form is what MarketTickerFetchLiveData polls. It emits one list per request.
     */
    @POST("/portfolio/get_tickers")
    Flowable<List<MarketTicker>> getMarketTickerFlowableByPair(@Body Set<MarketCurrencyPair> filterMarketPairSet, @Query("timestamp") long timestamp);

    @GET("/portfolio/search_market_coin_tickers")
    LiveData<ApiResponse<List<MarketTicker>>> searchMarketCoinTickerLiveData(@Query("search") String search, @Query("timestamp") long timestamp);

    @GET("/portfolio/query_coin_market_cap")
    Observable<CoinMarketCap> queryCoinMarketCap(@Query("symbol") String symbol, @Query("timestamp") long timestamp);

    /**
     * This goes to the same endpoint as the pair-set variants, but the body is the list of
     * favourite rows as Gson serialises them.
     */
    @POST("/portfolio/get_tickers")
    Call<List<MarketTicker>> getMarketTicker(@Body List<MarketCoinFavoriteTicker> favoriteTickerList, @Query("timestamp") long timestamp);

    @GET("/portfolio/search_market_tickers")
    Call<List<MarketTicker>> searchMarketTickerByMarket(@Query("search") String search, @Query("timestamp") long timestamp);
}
