/*
 * Maps exchange market names to icon drawable resource IDs, so the UI can show a logo for a market
 * and fall back to a default icon for unknown ones. A single instance is built when the class
 * loads, and the constructor fills the table once. The table is only read after that.
 */
package com.ixvimex.portfolio.ui;

import android.text.TextUtils;

import com.portfolio.cryptopia_tracker.R;

import java.util.HashMap;
import java.util.Map;

public final class MarketIconManager {

    /**
     * Lookup table keyed by the exact lower-case market string. Keys may contain dots or dashes,
     * such as "huobi.pro" or "bit-z".
     */
    private final Map<String, Integer> mMarketName2IconId;

    private static MarketIconManager sIns;

    static {
        // Eager creation in the static initializer means getIns never returns null and needs no
        // locking.
        sIns = new MarketIconManager();
    }

    public static MarketIconManager getIns() {
        return sIns;
    }

    /**
     * Returns the icon for a market name, falling back to the default. For example, "kraken" gives
     * R.mipmap.kraken, while "Kraken", "unknown", null or "" all give R.mipmap.ic_market_default.
     */
    public int getResId(String market) {
        int id = R.mipmap.ic_market_default;

        // TextUtils.isEmpty covers both null and "", so the map is never queried with either.
        if (!TextUtils.isEmpty(market)) {
            // HashMap lookup is case-sensitive and exact, so a name must match a key character for
            // character.
            Integer ic = mMarketName2IconId.get(market);
            if (ic != null) {
                id = ic.intValue();
            }
        }

        return id;
    }

    /**
     * Private so that sIns stays the only instance. Every entry is added here and the map is not
     * changed afterwards.
     */
    private MarketIconManager() {
        mMarketName2IconId = new HashMap<>();
        mMarketName2IconId.put("average", R.mipmap.average);
        mMarketName2IconId.put("binance", R.mipmap.binance);
        mMarketName2IconId.put("bitfinex", R.mipmap.bitfinix);
        mMarketName2IconId.put("bittrex", R.mipmap.bittrex);
        mMarketName2IconId.put("hitbtc", R.mipmap.hitbtc);
        mMarketName2IconId.put("poloniex", R.mipmap.poloniex);
        mMarketName2IconId.put("gdax", R.mipmap.gdax);
        mMarketName2IconId.put("kraken", R.mipmap.kraken);
        mMarketName2IconId.put("bitstamp", R.mipmap.bitstamp);
        mMarketName2IconId.put("bitflyer", R.mipmap.bitflyer);
        mMarketName2IconId.put("coss", R.mipmap.coss);
        mMarketName2IconId.put("huobi.pro", R.mipmap.huobi);
        mMarketName2IconId.put("liqui", R.mipmap.liqui);
        mMarketName2IconId.put("aex", R.mipmap.aex);
        mMarketName2IconId.put("coincheck", R.mipmap.coincheck);
        mMarketName2IconId.put("quoine", R.mipmap.quoine);
        mMarketName2IconId.put("bitshares", R.mipmap.bitshares);
        mMarketName2IconId.put("yobit", R.mipmap.yobit);
        mMarketName2IconId.put("bithumb", R.mipmap.bithumb);
        mMarketName2IconId.put("bibox", R.mipmap.ic_market_bibox);
        mMarketName2IconId.put("big.one", R.mipmap.ic_market_bigone);
        mMarketName2IconId.put("coinone", R.mipmap.ic_market_coinone);
        mMarketName2IconId.put("coinsecure", R.mipmap.ic_market_coinsecure);
        mMarketName2IconId.put("korbit", R.mipmap.ic_market_korbit);
        mMarketName2IconId.put("wex.nz", R.mipmap.ic_market_wexnz);
        mMarketName2IconId.put("coinexchange", R.mipmap.coinexchange);
        mMarketName2IconId.put("livecoin", R.mipmap.livecoin);
        mMarketName2IconId.put("cex.io", R.mipmap.cexio);
        mMarketName2IconId.put("cryptopia", R.mipmap.cryptopia);
        mMarketName2IconId.put("lakebtc", R.mipmap.lakebtc);
        mMarketName2IconId.put("bit-z", R.mipmap.bitz);
        mMarketName2IconId.put("okex", R.mipmap.okex);
        mMarketName2IconId.put("bitso", R.mipmap.bitso);
        mMarketName2IconId.put("bitbay", R.mipmap.bitbay);
        mMarketName2IconId.put("gemini", R.mipmap.gemini);
        mMarketName2IconId.put("coinnest", R.mipmap.coinnest);
        mMarketName2IconId.put("exmo", R.mipmap.exmo);
        mMarketName2IconId.put("tidex", R.mipmap.tidex);
        mMarketName2IconId.put("fisco", R.mipmap.fisco);
        mMarketName2IconId.put("itbit", R.mipmap.itbit);
        mMarketName2IconId.put("btcbox", R.mipmap.ic_market_btcbox);
        mMarketName2IconId.put("exx", R.mipmap.ic_market_exx);
        mMarketName2IconId.put("gate.io", R.mipmap.ic_market_gateio);
        mMarketName2IconId.put("kucoin", R.mipmap.ic_market_kucoin);
        mMarketName2IconId.put("quadrigacx", R.mipmap.ic_market_quadrigacx);
        mMarketName2IconId.put("zaif", R.mipmap.ic_market_zaif);
        mMarketName2IconId.put("coinbase", R.mipmap.ic_market_coinbase);
        mMarketName2IconId.put("vaultoro", R.mipmap.ic_market_vaultoro);
        mMarketName2IconId.put("bitcoin.co.id", R.mipmap.ic_market_bitcoincoid);
        mMarketName2IconId.put("bite.ceo", R.mipmap.ic_market_biteceo);
        mMarketName2IconId.put("koinex", R.mipmap.ic_market_koinex);
        mMarketName2IconId.put("mercatox", R.mipmap.mercatox);
        mMarketName2IconId.put("bitgrail", R.mipmap.bitgrail);
        mMarketName2IconId.put("bx.in.th", R.mipmap.bx_in_th);
        mMarketName2IconId.put("zb", R.mipmap.zb_com);
        mMarketName2IconId.put("bitstar", R.mipmap.bitstar);
    }
}
