/*
 * Retrofit interface for one GET request that asks for candle data for a base/quote pair on a
 * market, between start and end, at a given interval. It returns LiveData, so it works only on a
 * Retrofit instance built with a call adapter that produces LiveData.
 */
package com.ixvimex.portfolio.httpservice;

import android.arch.lifecycle.LiveData;

import com.ixvimex.livedata.network.ApiResponse;
import com.ixvimex.portfolio.data.MarketCandleData;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MarketHistoryPriceService {

    /**
     * Every argument becomes a query parameter of the same name, so this is a single GET with no
     * body.
     */
    @GET("/portfolio/query_candle_data")
    LiveData<ApiResponse<MarketCandleData>> queryCandleData(@Query("base") String base,
                                                 @Query("quote") String quote, @Query("market") String market,
                                                 @Query("start") long start, @Query("end") long end, @Query("interval") int interval);
}
