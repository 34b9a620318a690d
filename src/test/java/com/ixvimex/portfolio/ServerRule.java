package com.ixvimex.portfolio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import server.PortfolioServer;

/**
 * Starts the server replacement of stubs/ on a free port of this machine for one test and points
 * the app at it through the portfolio.server setting.
 */
public class ServerRule extends ExternalResource {
    public PortfolioServer server;

    @Override
    protected void before() throws Throwable {
        server = PortfolioServer.start(0);
        System.setProperty("portfolio.server", server.url());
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
}
