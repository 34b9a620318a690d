/*
 * Checks Common.precisionPrice. Small prices keep four significant digits with rounding
 * (0.00123456 gives 0.001235) and trailing zeros are dropped, while the call with 4 and false
 * gives 3.0000.
 */
package com.ixvimex.portfolio.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void precisionPriceKeepsSignificantDigitsOfSmallPricesAndDropsTrailingZeros() {
        assertEquals("0.001235", Common.precisionPrice(0.00123456));
        assertEquals("1.25", Common.precisionPrice(1.25));
        assertEquals("3", Common.precisionPrice(3.0));
        assertEquals("3.0000", Common.precisionPrice(3.0, 4, false));
    }
}
