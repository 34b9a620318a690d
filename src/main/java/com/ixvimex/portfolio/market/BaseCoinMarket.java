/*
 * Shared base for the market adapters: it gives each instance its own GsonBuilder, which
 * subclasses register type adapters on, and creates a Retrofit ticker service in the constructor.
 * It also turns JSON syntax errors into ResponseErrorException and reads app string resources for
 * error messages. Subclasses implement queryHistoryPrice, and this class supplies the parsing and
 * string helpers they call.
 */
package com.ixvimex.portfolio.market;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.ixvimex.portfolio.httpservice.MarketTickerService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseCoinMarket implements ICoinMarket {

    /**
     * One builder per instance, and a new Gson is created from it on each parse, so adapters
     * registered in a subclass constructor apply to every later parse by that instance.
     */
    private GsonBuilder mGsonBuilder = new GsonBuilder();
    private MarketTickerService marketTickerService;

    protected static final String getString(int resId) {
        return PortfolioApplication.getInstance().getString(resId);
    }

    protected static final String getString(int resId, Object... formatArgs) {
        return PortfolioApplication.getInstance().getString(resId, formatArgs);
    }

    public BaseCoinMarket() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://ticker.coin-data.example")
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        marketTickerService = retrofit.create(MarketTickerService.class);
    }

    protected final GsonBuilder getGsonBuilder() {
        return mGsonBuilder;
    }

    protected final <T> T parseJson(String responseJson, Type type) throws ResponseErrorException {
        T ret = null;
        Gson gson = mGsonBuilder.create();
        try {
            ret = gson.fromJson(responseJson, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // The raw response text becomes the exception message, so the caller can see what
            // failed to parse; the stack trace is only printed.
            throw new ResponseErrorException(responseJson);
        }
        return ret;
    }

    /**
     * In the subclasses shown, the since/until bounds are in seconds and are ignored when zero or
     * negative, period 1 means hourly, period 2 means daily, and any other value falls back to
     * hourly.
     */
    protected abstract List<HistoryPrice> queryHistoryPrice(
            final String base,
            final String quote,
            final int limit,
            final int period,
            long since_secs,
            long until_secs) throws IOException, ResponseErrorException;
}
