/*
 * Fetches price-candle history for one market currency pair and exposes it as LiveData wrapped in
 * Resource states. getCandleHistoryData picks one of three paths from the pair's market name. The
 * "average" market gets an immediate empty success. Several named markets, and any market without
 * a CoinMarketFactory interface, use a Retrofit service over a time window set by the interval
 * type. Other markets call the factory's interface on an RxJava io thread, pad gaps in the
 * returned candles with filloutHistoryPrice, and deliver the result on the main thread.
 */
package com.ixvimex.portfolio.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.ixvimex.livedata.network.ApiResponse;
import com.ixvimex.livedata.network.LiveDataCallAdapterFactory;
import com.ixvimex.livedata.network.Resource;
import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.data.MarketCandleData;
import com.ixvimex.portfolio.database.MarketCurrencyPair;
import com.ixvimex.portfolio.database.MarketKLineRequest;
import com.ixvimex.portfolio.httpservice.MarketHistoryPriceService;
import com.ixvimex.portfolio.market.CoinMarketFactory;
import com.ixvimex.portfolio.market.ICoinMarket;
import com.ixvimex.portfolio.utils.ConstURL;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MarketHistoryPriceRepository {
    private MarketHistoryPriceService marketHistoryPriceService;
    private MarketCurrencyPair marketCurrencyPair;
    private Retrofit retrofit;

    public MarketHistoryPriceRepository(MarketCurrencyPair marketCurrencyPair) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // JSON dates in responses are parsed by DateDeserializer rather than Gson's default date
        // handling.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

        retrofit = new Retrofit.Builder()
                .baseUrl(ConstURL.host("https://ticker.api.example") )
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build();
        marketHistoryPriceService = retrofit.create(MarketHistoryPriceService.class);
        this.marketCurrencyPair = marketCurrencyPair;
    }

    /**
     * Treats each JSON date as whole seconds since the Unix epoch and converts to milliseconds for
     * Date, so 1500000000 becomes 1500000000000 ms.
     */
    class DateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            long epochSeconds = json.getAsLong();

            return new Date(epochSeconds * 1000L);
        }
    }

    /**
     * Returns the same LiveData type on every path, so callers observe loading, success or error
     * the same way whichever source serves the market.
     */
    public LiveData<Resource<MarketCandleData>> getCandleHistoryData(int requestIntervalType) {
        ICoinMarket coinMarket = CoinMarketFactory.getMarketInterface(marketCurrencyPair.market);
        // Uses setValue synchronously, so for "average" the caller must be on the main thread and
        // gets a finished success with empty price lists, never a loading state.
        if (0 == marketCurrencyPair.market.compareTo("average")) {
            MutableLiveData<Resource<MarketCandleData>>  liveData = new MutableLiveData<>();;
            MarketCandleData marketCandleData = new MarketCandleData();
            marketCandleData.history_price = new ArrayList<>();
            marketCandleData.average_price = new ArrayList<>();
            marketCandleData.error_code = 0;
            liveData.setValue(Resource.success(marketCandleData));
            return liveData;
        }else if (coinMarket == null || TextUtils.equals(marketCurrencyPair.market, "bittrex") || TextUtils.equals(marketCurrencyPair.market, "bitfinex")  || TextUtils.equals(marketCurrencyPair.market, "hitbtc")|| TextUtils.equals(marketCurrencyPair.market, "poloniex") || TextUtils.equals(marketCurrencyPair.market, "binance")) {
            return getCandleHistoryDataRetrofit(requestIntervalType);
        }else {
            return getCandleHistoryDataRxjava();
        }
    }

    private LiveData<Resource<MarketCandleData>> getCandleHistoryDataRetrofit(int requestIntervalType) {
        MediatorLiveData<Resource<MarketCandleData>> resultData = new MediatorLiveData<>();
        // Observers see loading with no data until the HTTP response arrives.
        resultData.setValue(Resource.loading(null));
        // Times are in epoch seconds; the window defaults to 7 days (604800 s), which any interval
        // type other than the three below keeps.
        long endTime = System.currentTimeMillis() / 1000L;
        long startTime = endTime - 7 * 24 * 3600;
        if (requestIntervalType == MarketKLineRequest.KLINE_INTERVAL_HOUR) {
            startTime = endTime - 7 * 24 * 3600;
        }else if (requestIntervalType == MarketKLineRequest.KLINE_INTERVAL_DAY) {
            // Day candles cover 60 days: 60 * 86400 = 5184000 seconds back from now.
            startTime = endTime - 30 * 2* 24 * 3600;
        }else if (requestIntervalType == MarketKLineRequest.KLINE_INTERVAL_WEEK) {
            // Week candles cover 360 days: 360 * 86400 = 31104000 seconds.
            startTime = endTime - 30 * 12 * 24 * 3600;
        }
        LiveData<ApiResponse<MarketCandleData>> marketCandleDataApiResponse = marketHistoryPriceService.queryCandleData(marketCurrencyPair.base, marketCurrencyPair.quote,
                 marketCurrencyPair.market, startTime, endTime, requestIntervalType);
        // Each emission of the API LiveData is mapped to success with the body, or to error
        // carrying an empty MarketCandleData, so error observers never receive null data.
        resultData.addSource(marketCandleDataApiResponse, response -> {
            if (response.isSuccessful()) {
                resultData.setValue(Resource.success(response.body));
            } else {
                resultData.setValue(Resource.error(response.errorMessage, new MarketCandleData()));
            }
        });
        return resultData;
    }

    private LiveData<Resource<MarketCandleData>> getCandleHistoryDataRxjava() {
        MutableLiveData<Resource<MarketCandleData>> resultData = new MutableLiveData<>();
        // Unlike the Retrofit path, the loading state already carries an empty MarketCandleData.
        resultData.setValue(Resource.loading(new MarketCandleData()));

        // The pair's fields are copied into locals before the chain runs on another thread.
        final String strMarket = marketCurrencyPair.market;
        final String strCoinBase = marketCurrencyPair.base;
        final String strCoinQuote = marketCurrencyPair.quote;
        // The map step runs on the io scheduler; results and errors are switched to the main
        // thread because LiveData.setValue must be called there.
        Observable.just(marketCurrencyPair).subscribeOn(Schedulers.io())
                .map(pair -> {
                    ICoinMarket coinMarket = CoinMarketFactory.getMarketInterface(strMarket);
                    List<HistoryPrice> listHistoryPrice;
                    if (coinMarket != null) {
                        List<HistoryPrice> historyPriceList = coinMarket.getMarketHistory(strCoinBase, strCoinQuote,
                                3600, 200);
                        // Gaps are measured against 30-minute slots for poloniex and hourly slots
                        // for every other market here.
                        if (0 == strMarket.compareTo("poloniex")) {
                            listHistoryPrice = filloutHistoryPrice(historyPriceList, 60 * 30);
                        }else {
                            listHistoryPrice = filloutHistoryPrice(historyPriceList, 60 * 60);
                        }
                    }else {
                        // Without an interface the result is an empty success, not an error.
                        listHistoryPrice = new ArrayList<HistoryPrice>();
                    }
                    return listHistoryPrice;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(historyPriceList -> {
                            MarketCandleData candleData = new MarketCandleData();
                            candleData.error_code = 0;
                            candleData.average_price = new ArrayList<>();
                            candleData.history_price = historyPriceList;
                            resultData.setValue(Resource.success(candleData));
                        },
                        throwable -> resultData.setValue(Resource.error(throwable.getMessage(), new MarketCandleData())));
        return resultData;
    }

    // Fills gaps between candles with flat, zero-volume entries at the previous close.
    private List<HistoryPrice> filloutHistoryPrice(List<HistoryPrice> listHistoryPrice, int nIntervalSecond) {
        // The first entry seeds the previous candle, and an empty input gives an empty result. The
        // input must be ordered by ascending date. Out-of-order entries produce a negative gap, so
        // nothing is filled for them.
        List<HistoryPrice> listResult = new ArrayList<>();
        long lTime;
        long lLastTime;
        HistoryPrice historyPriceLast = listHistoryPrice.isEmpty() ? null : listHistoryPrice.get(0);
        for (HistoryPrice historyPrice : listHistoryPrice) {
            lTime = historyPrice.date.getTime();
            lLastTime = historyPriceLast.date.getTime();
            // Only a gap strictly larger than one interval is filled; the first loop pass compares
            // the first entry with itself, so its gap is 0.
            if (lTime - lLastTime > nIntervalSecond * 1000) {
                // Example with 3600 s: entries at t and t+4h give 14400000 / 3600000 - 1 = 3 fills
                // at t+1h, t+2h and t+3h; a 2.5h gap gives 9000000 / 3600000 - 1 = 1 fill, as the
                // division truncates.
                long nCount = (lTime - lLastTime) / (nIntervalSecond * 1000) - 1;
                for (int i = 0; i < nCount; i++) {
                    HistoryPrice historyPriceFill = new HistoryPrice();
                    historyPriceFill.close = historyPriceLast.close;
                    historyPriceFill.open = historyPriceLast.close;
                    historyPriceFill.high = historyPriceLast.close;
                    historyPriceFill.low = historyPriceLast.close;
                    historyPriceFill.volume = 0;
                    // Fill times step forward from the previous real entry, never from the one
                    // that ends the gap.
                    historyPriceFill.date = new Date(lLastTime + (i + 1L) * nIntervalSecond * 1000);
                    listResult.add(historyPriceFill);
                }
            }
            historyPriceLast = historyPrice;
            listResult.add(historyPrice);
        }
        return listResult;
    }
}
