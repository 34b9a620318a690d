package com.ixvimex.portfolio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Observer;
import android.database.Cursor;
import android.os.Looper;

import com.ixvimex.livedata.network.Resource;
import com.ixvimex.livedata.network.Status;
import com.ixvimex.portfolio.livedata.MarketTickerFetchLiveData;
import com.ixvimex.portfolio.push.PushManager;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.PortfolioServer;

/**
 * Starts the server replacement of stubs/ on a free port of this machine for one test and points
 * the app at it through the portfolio.server setting; with the steps tests take through the app's
 * calls to it.
 */
public class ServerRule extends ExternalResource {
    public PortfolioServer server;

    @Override
    protected void before() throws IOException {
        server = PortfolioServer.start(0);
        System.setProperty("portfolio.server", server.url());
    }

    /** Starts the server replacement again, on a new port and without what it had stored. */
    public void restart() throws IOException {
        server.stop();
        before();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("portfolio.server");
    }

    /** Runs the main looper until the condition holds, as the app's threads post their results. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Runs work on a thread of its own and waits for it, as Room refuses the main thread. */
    public static void onIo(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    /** Runs the main screen's ticker poll once and waits for its answer to be stored. */
    public static void pollPrices() {
        MarketTickerFetchLiveData prices = new MarketTickerFetchLiveData();
        Observer<Resource<Integer>> observer = r -> { };
        prices.observeForever(observer);
        waitUntil(() -> prices.getValue().status == Status.SUCCESS);
        prices.removeObserver(observer);
    }

    /** push.db belongs to the PushManager singleton, which outlives one test's application. */
    public static void clearPushDatabase() {
        PushManager.getInstance().getPushDatabase().getOpenHelper().getWritableDatabase().execSQL("delete from price_alarm");
        PushManager.getInstance().getPushDatabase().getOpenHelper().getWritableDatabase().execSQL("delete from token");
    }

    /** The first column of each row that sql selects from push.db. */
    public static List<String> queryPush(String sql) {
        return rows(PushManager.getInstance().getPushDatabase().query(sql, null));
    }

    /** Registers a price alarm with the push server as the alert editor's worker thread does. */
    public static void registerAlarm(String market, String base, String quote, String price, int way) throws Exception {
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                PushManager.getInstance().getPriceAlarmService().registerPriceAlarm(market, base, quote, price, way);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** The first column of each row, closing the cursor. */
    public static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }
}
