/*
 * Holds request path constants for two exchange APIs, each made by appending a suffix to a version
 * prefix. It also holds host, which moves a full URL onto a server named by a system property. The
 * Bitfinex candle path is a format template with three %s slots to fill before use.
 */
package com.ixvimex.portfolio.utils;

public final class ConstURL {

    /**
     * Replaces the scheme and host (with port) of url by the system property portfolio.server,
     * e.g. http://127.0.0.1:8765, read on every call; without the property url is returned as is.
     */
    public static String host(String url) {
        String server = System.getProperty("portfolio.server");
        // The pattern strips the scheme and authority up to the first slash, so only the path and
        // query are appended to the server. A URL without a scheme matches nothing and is appended
        // whole.
        return server == null ? url : server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
    }

    public static final class API_BINANCE {
        /**
         * Time and klines use the v1 prefix, while orders and account use v3.
         */
        private static final String PATH_BINANCE = "/api/v1";
        private static final String PATH_BINANCE2 = "/api/v3";

        public static final String PATH_TIME = PATH_BINANCE.concat("/time");
        public static final String PATH_KLINES= PATH_BINANCE.concat("/klines");
        public static final String PATH_ORDER= PATH_BINANCE2.concat("/allOrders");
        public static final String PATH_ACCOUNT = PATH_BINANCE2.concat("/account");
    }

    public static final class API_BITFINEX {

        private static final String PATH_BITFINEX = "/v2";
        private static final String PATH_BITFINEX2 = "/v1";

        /**
         * The slots come in this order: the candle time frame, then the symbol after a literal
         * "t", then the section name.
         */
        public static final String PATH_CANDLES = PATH_BITFINEX.concat("/candles/trade:%s:t%s/%s");
        public static final String PATH_WALLET_BALANCES = PATH_BITFINEX2.concat("/balances");
        public static final String PATH_TRADES = PATH_BITFINEX.concat("/auth/r/trades/hist");
        public static final String PATH_MOVEMENTS = PATH_BITFINEX.concat("/auth/r/movements/hist");
        public static final String PATH_WALLETS = PATH_BITFINEX.concat("/auth/r/wallets");
    }
}
