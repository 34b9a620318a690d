/*
 * Fetches Bittrex v2 tick history and filters it on the device. The request carries only the
 * market name and the tick interval, so since/until and limit are applied after parsing. For daily
 * requests the end bound is first moved back to just before the start of its day, then ticks
 * outside the window are removed, and only the newest items up to the limit are kept. Tick time
 * strings are parsed as UTC by the instance's date format, and a time that fails to parse leaves
 * the date null.
 */
package com.ixvimex.portfolio.market;

import android.text.TextUtils;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class BittrexMarket extends BaseCoinMarket {

    /**
     * The pattern has no zone marker, so the constructor sets UTC to read tick times as UTC.
     */
    private SimpleDateFormat mDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public BittrexMarket() {
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public List<HistoryPrice> getMarketHistory(String base, String quote,
                                               int intervalSecond, int resultCount)
            throws IOException, ResponseErrorException {
        // intervalSecond is ignored; period 1 asks for hourly ticks with no time bounds.
        return queryTicksImpl(base, quote, resultCount, 1, -1, -1);
    }

    @Override
    protected List<HistoryPrice> queryHistoryPrice(final String base, final String quote,
                                                   int limit, int period,
                                                   long since_secs, long until_secs)
            throws IOException, ResponseErrorException {
        return queryTicksImpl(base, quote, limit, period, since_secs, until_secs);
    }

    private List<HistoryPrice> queryTicksImpl(final String base, final String quote,
                                              int limit, int period,
                                              long since_secs, long until_secs)
            throws IOException, ResponseErrorException {

        // Period 1 maps to "hour" and period 2 to "Day"; any other value falls back to "hour".
        String strInterval;
        if (1 == period) {
            strInterval = "hour";
        } else if (2 == period) {
            strInterval = "Day";
        } else {
            strInterval = "hour";
        }

        String strHost = "https://www.bittrex.com/Api";
        String strCmd = "/v2.0";
        String strPath = "/pub/market/GetTicks?";
        String strParam;
        StringBuilder builder = new StringBuilder();
        // The market name puts quote before base, e.g. base "ETH" and quote "BTC" give "BTC-ETH".
        // limit, since and until are not sent.
        builder.append("marketName=").append(quote).append("-").append(base)
                .append("&tickInterval=").append(strInterval);
        strParam = builder.toString();
        String strURL = strHost.concat(strCmd).concat(strPath).concat(strParam);

        Type type = new TypeToken<TickResponse<Tick>>() {
        }.getType();
        TickResponse<Tick> response =
                MarketFetcher.fetchResponse(strURL, getGsonBuilder().create(), type);
        // An unsuccessful reply is raised with the server's own message.
        if (!response.success) {
            throw new ResponseErrorException(response.message);
        }

        List<HistoryPrice> list = new ArrayList<>();
        if (null != response.result && !response.result.isEmpty()) {
            for (Tick tick : response.result) {
                list.add(translateTicker2HistoryPrice(tick));
            }

            // For daily data the end bound is cut back to one second before midnight of its day.
            // Calendar.getInstance uses the device's default zone, and the leftover milliseconds
            // are dropped by the division by 1000. The effect is that the daily tick for the until
            // day itself is filtered out.
            if (2 == period && until_secs > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(until_secs*1000);

                // truncate to the start of that day
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                until_secs = calendar.getTimeInMillis() / 1000;
                until_secs--;
            }

            if (since_secs > 0 || until_secs > 0) {
                // drop items outside the requested time range
                Iterator<HistoryPrice> iter = list.iterator();
                while (iter.hasNext()) {
                    HistoryPrice item = iter.next();
                    // A null date counts as time 0, so it is removed when a since bound is set and
                    // kept when only until is set.
                    long time_secs = item.date == null ? 0 : item.date.getTime()/1000;
                    if (since_secs > 0 && time_secs < since_secs
                            || until_secs > 0 && time_secs > until_secs) {
                        iter.remove();
                    }
                }
            }

            // keep only the last records up to the limit
            int inSize = list.size();
            // Keeps the newest entries, e.g. 10 items with limit 3 keep indexes 7 to 9. subList
            // returns a view of the filtered list.
            if (limit > 0 && inSize > limit) {
                list = list.subList(inSize-limit, inSize);
            }
        }

        return list;
    }

    private HistoryPrice translateTicker2HistoryPrice(Tick ticker) {
        HistoryPrice item = new HistoryPrice();
        item.date = parseTime(ticker.T);
        item.volume = ticker.V;
        item.open = ticker.O;
        item.close = ticker.C;
        item.high = ticker.H;
        item.low = ticker.L;
        return item;
    }

    /**
     * Returns null for an empty time or one that does not match the pattern.
     */
    private Date parseTime(String time) {
        Date date = null;
        if (!TextUtils.isEmpty(time)) {
            try {
                date = mDateFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Generic wrapper for the reply envelope. A null or empty result gives an empty list rather
     * than an error.
     */
    private static final class TickResponse<T> {
        boolean success;
        String message;

        List<T> result;
    }

    // field names match the JSON keys
    private static final class Tick {
        double C;
        double H;
        double L;
        double O;
        String T;
        double V;
    }
}
