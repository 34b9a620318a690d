/*
 * Refills AlertConfigAdapter with five configs that differ only in their target texts and checks
 * the order it keeps. A null, empty or unreadable target counts as zero; configs sort by above
 * target, highest first, and equal above targets fall back to the below target, lowest first.
 */
package com.ixvimex.portfolio.alert;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlertConfigTest {

    @Test
    public void alertListOrdersTargetsWithNullEmptyOrGarbageTextReadAsZero() {
        AlertConfig above200 = config("200", null);
        AlertConfig above150 = config("150.5", null);
        AlertConfig nullAboveGarbageBelow = config(null, "abc");
        AlertConfig garbageAboveBelow10 = config("x1", "10");
        AlertConfig emptyAboveBelow3 = config("", "3");

        // The alert list sorts as it is refilled: higher above target first, then lower below target.
        AlertConfigAdapter adapter = new AlertConfigAdapter();
        adapter.notifyDataSetChanged(Arrays.asList(garbageAboveBelow10, above150, emptyAboveBelow3,
                nullAboveGarbageBelow, above200));

        // Traced: 200 and 150.5 lead, then three configs whose above target reads as 0, ordered by
        // below target 0 ("abc"), 3, then 10.
        AlertConfig[] expected = {above200, above150, nullAboveGarbageBelow, emptyAboveBelow3, garbageAboveBelow10};
        for (int i = 0; i < expected.length; i++) {
            assertSame("position " + i, expected[i], adapter.getItem(i));
        }
    }

    private static AlertConfig config(String above, String below) {
        AlertConfig config = new AlertConfig();
        // Every config gets the same time, market and pair, so only the targets can decide the
        // order.
        config.updateTimeMillis(1000L);
        config.setMarket("gdax");
        config.setBase("BTC");
        config.setQuote("USD");
        config.setPriceAbove(above);
        config.setPriceBelow(below);
        return config;
    }
}
