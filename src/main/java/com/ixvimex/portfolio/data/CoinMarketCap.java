/*
 * Response shape with a status code and one coin's data: symbol, rank, 24-hour volume, circulating
 * amount and supply.
 */
package com.ixvimex.portfolio.data;

public final class CoinMarketCap {
    public static final class Data {
        public String symbol;
        public int rank;
        public double volume_24h;
        public double circulate;
        public double supply;
    }

    public int code;
    public Data data;
}
