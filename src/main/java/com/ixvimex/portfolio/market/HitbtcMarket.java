/*
 * Fetches candlestick history over a WebSocket and converts it into HistoryPrice records.
 * queryTickerImpl opens a socket, and InnerWebSocketListener sends one command on open, closes the
 * socket at once, keeps the last text message and flags completion or failure under a lock that
 * the calling thread waits on. The captured text is parsed through TickerDeserializer into a
 * Ticker list, optionally trimmed to a window in seconds and to a count, and queryHistoryPrice
 * maps each entry to a HistoryPrice. The calling thread is held until the socket reports closed or
 * failed.
 */
package com.ixvimex.portfolio.market;

import android.text.TextUtils;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.ixvimex.portfolio.utils.LogController;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.portfolio.cryptopia_tracker.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class HitbtcMarket extends BaseCoinMarket {

    private static final String TAG = "HitbtcMarket";

    private static final String URL_HITBTC = "wss://st.hitbtc.com/";
    /**
     * Formatted with the concatenated symbol and a period code; for base ETH, quote BTC and the
     * hourly period it yields [1,"candlestick","ETHBTC","H1"].
     */
    private static final String CMD_HISTORY = "[1,\"candlestick\",\"%1$s\",\"%2$s\"]";
    private static final String PERIOD_HOUR = "H1";
    private static final String PERIOD_DAY = "D1";

    /**
     * One candle, bound by field name from the array at index 4 of the reply; timestamp is in
     * milliseconds, as the divide by 1000 in filtering and the direct Date construction show.
     */
    private static final class Ticker {
        long timestamp;
        double open;
        double close;
        double min;
        double max;
        double volume;
    }

    private static final class TickerResponse {
        List<Ticker> list;
    }

    /**
     * Registers TickerDeserializer on the builder from getGsonBuilder, so TickerResponse values
     * read through that builder are built from the custom array layout.
     */
    public HitbtcMarket() {
        getGsonBuilder().registerTypeAdapter(TickerResponse.class, new TickerDeserializer());
    }

    @Override
    public List<HistoryPrice> getMarketHistory(String strAssetBase, String strAssetQuote, int intervalSecond, int nCount) throws IOException, ResponseErrorException {
        // Always requests interval type 1, the hourly period, with no time window; intervalSecond
        // does not change the request.
        return queryHistoryPrice(strAssetBase, strAssetQuote, nCount, 1, -1L, -1L);
    }

    @Override
    protected List<HistoryPrice> queryHistoryPrice(String base, String quote, int count, int intervalType, long since_secs, long until_secs) throws IOException, ResponseErrorException {
        List<HistoryPrice> retList = new ArrayList<>();

        List<Ticker> list = queryTickerImpl(base, quote, count, intervalType, since_secs, until_secs);
        if (!list.isEmpty()) {
            for (Ticker ticker : list) {
                // Each Ticker becomes one HistoryPrice, in the same order.
                retList.add(translateTicker2HistoryPrice(ticker));
            }
        }

        return retList;
    }

    private List<Ticker> queryTickerImpl(String base, String quote, int count, int intervalType, long since_secs, long until_secs) throws IOException, ResponseErrorException {
        // The symbol is base followed by quote with no separator, e.g. ETH and BTC give ETHBTC.
        String currencySymbol = base.concat(quote);
        final String period;

        // Interval type 2 selects the daily period; 1 and any other value fall back to hourly.
        if (1 == intervalType) {
            period = PERIOD_HOUR;
        } else if (2 == intervalType) {
            period = PERIOD_DAY;
        } else {
            period = PERIOD_HOUR;
        }

        String request = String.format(CMD_HISTORY, currencySymbol, period);

        OkHttpClient client = new OkHttpClient();
        Request httpRequest = new Request.Builder()
                .url(URL_HITBTC)
                .build();
        // waitObj is the monitor shared with the listener: the listener sets mDone and notifies
        // under it, and this thread waits on it.
        Object waitObj = new Object();
        InnerWebSocketListener webSocketListener = new InnerWebSocketListener(waitObj, request);
        client.newWebSocket(httpRequest, webSocketListener);
        // Shut down the dispatcher's executor once the socket has been started.
        client.dispatcher().executorService().shutdown();

        String strResponse;
        synchronized (waitObj) {
            try {
                // There is no timeout, so this blocks until the listener has closed or failed, which
                // may happen before this block is entered. An interrupt is rethrown as
                // ResponseErrorException.
                while (!webSocketListener.mDone) {
                    waitObj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new ResponseErrorException(e.toString());
            }
        }

        // Failure takes precedence over any text already captured; the listener's message, built
        // from the response status or the throwable, becomes the exception text.
        if (webSocketListener.isFailure()) {
            final String errorMsg = webSocketListener.getErrorMessage();
            throw new ResponseErrorException(errorMsg);
        } else {
            // strResponse is the last text frame received, and stays null if none arrived before
            // the close.
            strResponse = webSocketListener.getResponse();
        }

        TickerResponse response;
        try {
            Type type = new TypeToken<TickerResponse>() {
            }.getType();
            response = parseJson(strResponse, type);
        } catch (ResponseErrorException e) {
            // Parse errors are rethrown with the pair prefixed and no separator, e.g.
            // Symbol(ETH:BTC) followed by the original message, or the prefix alone when that
            // message is empty.
            String symbolMsg = String.format(Locale.ENGLISH, "Symbol(%s:%s)", base, quote);
            String errorMsg = e.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = symbolMsg;
            } else {
                errorMsg = symbolMsg.concat(errorMsg);
            }
            throw new ResponseErrorException(errorMsg);
        }
        // A reply with no candles is reported as an error rather than as an empty result.
        if (response.list == null || response.list.isEmpty()) {
            throw new ResponseErrorException(getString(R.string.network_error_response_empty));
        }

        // Copied into a new list so entries can be removed through the iterator without touching
        // response.list.
        List<Ticker> list = new ArrayList<>();
        list.addAll(response.list);

        // Only filter by timestamp when a start or end is given
        if (since_secs > 0 || until_secs > 0) {
            for (Iterator<Ticker> iterator = list.iterator(); iterator.hasNext(); ) {
                Ticker ticker = iterator.next();
                // Milliseconds to seconds to match since_secs and until_secs, e.g. 1500000000000
                // becomes 1500000000; both bounds are inclusive, and a bound of zero or below is
                // ignored.
                long timestamp = (ticker.timestamp / 1000);

                if (since_secs > 0 && timestamp < since_secs) {
                    iterator.remove();
                    continue;
                }

                if (until_secs > 0 && timestamp > until_secs) {
                    iterator.remove();
                    continue;
                }
            }
        }

        // Keep only the latest entries when a count is given
        int size = list.size();
        if (count > 0 && count < size) {
            // Keeps the last count entries in response order, e.g. count 3 of 10 keeps indices 7
            // to 9; the result is a view backed by the copied list.
            list = list.subList(size - count, size);
        }

        return list;
    }

    private HistoryPrice translateTicker2HistoryPrice(Ticker ticker) {
        HistoryPrice hp = new HistoryPrice();
        // timestamp is already in milliseconds, so it goes to Date unchanged; max and min map to
        // high and low.
        hp.date = new Date(ticker.timestamp);
        hp.open = ticker.open;
        hp.close = ticker.close;
        hp.high = ticker.max;
        hp.low = ticker.min;
        hp.volume = ticker.volume;
        return hp;
    }

    /**
     * Reads a top-level JSON array, takes its element at index 4 as the candle array and binds it
     * with a plain Gson to a Ticker list; a shorter array or a non-array element throws from
     * Gson's accessors.
     */
    private static final class TickerDeserializer implements JsonDeserializer<TickerResponse> {

        @Override
        public TickerResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonArray jsonArray = json.getAsJsonArray();
            JsonElement jsonTicker = jsonArray.get(4);
            jsonArray = jsonTicker.getAsJsonArray();
            TickerResponse response = new TickerResponse();
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<Ticker>>() {
            }.getType();
            response.list = gson.fromJson(jsonArray, type);
            return response;
        }
    }

    /**
     * Handles one request per socket: send on open, close right away, and report through
     * mResponse, mFailure, mErrorMessage and mDone, which the caller reads only after seeing mDone
     * under mWaitObj.
     */
    private static final class InnerWebSocketListener extends WebSocketListener {

        private Object mWaitObj;
        private String mCMD;

        private String mResponse;
        private String mErrorMessage;
        private boolean mFailure;
        /**
         * Set to true only inside a block synchronized on mWaitObj, by onClosed or onFailure,
         * which ends the caller's wait loop.
         */
        private boolean mDone;

        public InnerWebSocketListener(Object waitObj, String cmd) {
            mWaitObj = waitObj;
            mCMD = cmd;
        }

        public boolean isFailure() {
            return mFailure;
        }

        public String getResponse() {
            return mResponse;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (LogController.isLoggable()) {
                String msg = null;
                String body = null;
                if (response != null) {
                    msg = getString(R.string.network_error_code_msg, String.valueOf(response.code()), response.message());
                    try {
                        // The body is only read when logging is enabled; on IOException the trace
                        // is printed and the body is logged as null.
                        body = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LogController.d(TAG, "WebSocket_CMD: " + mCMD);
                LogController.d(TAG, "onOpen()");
                LogController.d(TAG, "Message(" + msg + ")");
                LogController.d(TAG, "Body(" + body + ")");
            }
            // Close code 1000 is requested right after the command; reply text reaching onMessage
            // before onClosed becomes the response.
            webSocket.send(mCMD);
            webSocket.close(1000, null);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (LogController.isLoggable()) {
                LogController.d(TAG, "onMessageText(" + text + ")");
            }
            // Each text frame overwrites the previous one, so only the last is parsed.
            mResponse = text;
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are only logged and never kept as a response.
            if (LogController.isLoggable()) {
                LogController.d(TAG, "onMessageByte(" + bytes.hex() + ")");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            if (LogController.isLoggable()) {
                String msg = getString(R.string.network_error_code_msg, String.valueOf(code), reason);
                LogController.d(TAG, "onClosing(" + msg + ")");
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (LogController.isLoggable()) {
                String msg = getString(R.string.network_error_code_msg, String.valueOf(code), reason);
                LogController.d(TAG, "onClosed(" + msg + ")");
            }
            // Completion is flagged and notified under the same monitor the caller waits on, and
            // the caller's loop checks mDone first, so a close that lands before the caller starts
            // waiting is still seen.
            synchronized (mWaitObj) {
                mDone = true;
                mWaitObj.notify();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Defaults to the throwable's text; when a response exists it becomes the formatted
            // status code with the response message, or with the throwable text if that message is
            // empty.
            String msg = t.toString();
            if (response != null) {
                String responseMsg = response.message();
                msg = getString(R.string.network_error_code_msg, String.valueOf(response.code()), (TextUtils.isEmpty(responseMsg)) ? msg : responseMsg);
            }
            if (LogController.isLoggable()) {
                LogController.d(TAG, "onFailure(" + msg + ")");
            }
            mFailure = true;
            mErrorMessage = msg;
            synchronized (mWaitObj) {
                mDone = true;
                mWaitObj.notify();
            }
        }
    }
}
