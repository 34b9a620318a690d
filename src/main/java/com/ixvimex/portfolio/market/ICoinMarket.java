/*
 * Contract for fetching price history for a base and quote asset pair at a given interval and
 * count.
 */
package com.ixvimex.portfolio.market;

import com.ixvimex.portfolio.data.HistoryPrice;
import com.ixvimex.portfolio.exception.ResponseErrorException;

import java.io.IOException;
import java.util.List;

public interface ICoinMarket {
    List<HistoryPrice> getMarketHistory(String strAssetBase, String strAssetQuote, int intervalSecond, int nCount) throws IOException, ResponseErrorException;
}
