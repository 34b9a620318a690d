/*
 * Maps coin ticker symbols to mipmap icon resource ids so the app can show an icon for a coin. One
 * instance is created when the class loads, and the private constructor fills its HashMap once.
 * Callers reach it through getInstance and call getResId, which falls back to a default icon.
 * Lookups match the symbol exactly, including case, and the map is a public field that other code
 * can read or change directly.
 */
package com.ixvimex.portfolio;

import android.text.TextUtils;

import com.portfolio.cryptopia_tracker.R;

import java.util.HashMap;
import java.util.Map;

final public class CoinIconManager {

	/**
	 * Built during class initialization, so the table is already filled by the time getInstance
	 * can return it.
	 */
	private static CoinIconManager sIns = new CoinIconManager();
	/**
	 * Keys are exact uppercase symbols, and several keys share one icon; for example, BTG, BCC and
	 * BCH all resolve to the btc icon, and ETC resolves to eth.
	 */
	public Map<String, Integer> mCoinName2IconId = new HashMap<String, Integer>();

	public static CoinIconManager getInstance() {
		return sIns;
	}

	/**
	 * Private, so sIns is the only instance. Adding a coin means adding a put here and a matching
	 * mipmap resource, otherwise R.mipmap will not compile.
	 */
	private CoinIconManager() {
		mCoinName2IconId.put("BTS", R.mipmap.bts);
		mCoinName2IconId.put("BTC", R.mipmap.btc);
		// This alias reuses the btc icon rather than having its own resource.
		mCoinName2IconId.put("BTG", R.mipmap.btc);
		mCoinName2IconId.put("ETC", R.mipmap.eth);
		mCoinName2IconId.put("ETH", R.mipmap.eth);
		mCoinName2IconId.put("HERO", R.mipmap.hero);
		mCoinName2IconId.put("OBITS", R.mipmap.obits);
		// The resource name is shortened to smok while the key stays SMOKE.
		mCoinName2IconId.put("SMOKE", R.mipmap.smok);
		// USDT and USD share the usd icon, and SBD further down uses it too.
		mCoinName2IconId.put("USDT", R.mipmap.usd);
		mCoinName2IconId.put("USD", R.mipmap.usd);
		mCoinName2IconId.put("OCT", R.mipmap.oct);
		mCoinName2IconId.put("YOYOW", R.mipmap.yoyow);
		mCoinName2IconId.put("DASH", R.mipmap.dash);
		mCoinName2IconId.put("STEEM", R.mipmap.steem);
		mCoinName2IconId.put("ARK", R.mipmap.ark);
		mCoinName2IconId.put("BCN", R.mipmap.bcn);
		mCoinName2IconId.put("BAT", R.mipmap.bat);
		mCoinName2IconId.put("DCR", R.mipmap.dcr);
		mCoinName2IconId.put("GNT", R.mipmap.gnt);
		mCoinName2IconId.put("EOS", R.mipmap.eos);
		mCoinName2IconId.put("KNC", R.mipmap.knc);
		// IOT and IOTA are two keys for the same iota icon.
		mCoinName2IconId.put("IOT", R.mipmap.iota);
		mCoinName2IconId.put("IOTA", R.mipmap.iota);
		mCoinName2IconId.put("MAID", R.mipmap.maid);
		mCoinName2IconId.put("LISK", R.mipmap.lisk);
		mCoinName2IconId.put("LTC", R.mipmap.ltc);
		mCoinName2IconId.put("OMG", R.mipmap.omg);
		mCoinName2IconId.put("REP", R.mipmap.rep);
		mCoinName2IconId.put("XEM", R.mipmap.xem);
		mCoinName2IconId.put("NEO", R.mipmap.neo);
		mCoinName2IconId.put("STRAT", R.mipmap.strat);
		mCoinName2IconId.put("QTUM", R.mipmap.qtum);
		mCoinName2IconId.put("XMR", R.mipmap.xmr);
		mCoinName2IconId.put("TENX", R.mipmap.tenx);
		mCoinName2IconId.put("XRP", R.mipmap.xrp);
		mCoinName2IconId.put("WAVES", R.mipmap.waves);
		mCoinName2IconId.put("ZEC", R.mipmap.zec);
		mCoinName2IconId.put("BCC", R.mipmap.btc);
		mCoinName2IconId.put("BCH", R.mipmap.btc);
		mCoinName2IconId.put("ARDR", R.mipmap.ardr);
		mCoinName2IconId.put("STR", R.mipmap.str);
		mCoinName2IconId.put("NMC", R.mipmap.nmc);
		mCoinName2IconId.put("NAV", R.mipmap.nav);
		mCoinName2IconId.put("NXS", R.mipmap.nxs);
		mCoinName2IconId.put("NXT", R.mipmap.nxt);
		mCoinName2IconId.put("PART", R.mipmap.part);
		mCoinName2IconId.put("PIVX", R.mipmap.pivx);
		mCoinName2IconId.put("PPT", R.mipmap.ppt);
		mCoinName2IconId.put("PURA", R.mipmap.pura);
		mCoinName2IconId.put("REC", R.mipmap.rec);
		mCoinName2IconId.put("RLC", R.mipmap.rlc);
		mCoinName2IconId.put("SALT", R.mipmap.salt);
		mCoinName2IconId.put("SC", R.mipmap.sc);
		mCoinName2IconId.put("SNGLS", R.mipmap.sngls);
		mCoinName2IconId.put("SNM", R.mipmap.snm);
		mCoinName2IconId.put("SNT", R.mipmap.snt);
		mCoinName2IconId.put("SYS", R.mipmap.ic_coin_sys);
		mCoinName2IconId.put("MTL", R.mipmap.mtl);
		mCoinName2IconId.put("MONA", R.mipmap.mona);
		mCoinName2IconId.put("MLN", R.mipmap.mln);
		mCoinName2IconId.put("MGO", R.mipmap.mgo);
		mCoinName2IconId.put("MCO", R.mipmap.mco);
		mCoinName2IconId.put("MCAP", R.mipmap.mcap);
		mCoinName2IconId.put("LRC", R.mipmap.lrc);
		mCoinName2IconId.put("LKK", R.mipmap.lkk);
		mCoinName2IconId.put("LINK", R.mipmap.link);
		mCoinName2IconId.put("KMD", R.mipmap.kmd);
		mCoinName2IconId.put("KIN", R.mipmap.kin);
		mCoinName2IconId.put("IOC", R.mipmap.ioc);
		mCoinName2IconId.put("ICN", R.mipmap.icn);
		mCoinName2IconId.put("HSR", R.mipmap.hsr);
		mCoinName2IconId.put("GXS", R.mipmap.gxs);
		mCoinName2IconId.put("GNO", R.mipmap.gno);
		mCoinName2IconId.put("GBYTE", R.mipmap.gbyte);
		mCoinName2IconId.put("GAS", R.mipmap.gas);
		mCoinName2IconId.put("GAME", R.mipmap.game);
		mCoinName2IconId.put("FUN", R.mipmap.fun);
		mCoinName2IconId.put("FRST", R.mipmap.frst);
		mCoinName2IconId.put("FCT", R.mipmap.fct);
		mCoinName2IconId.put("ETP", R.mipmap.etp);
		mCoinName2IconId.put("EDG", R.mipmap.edg);
		mCoinName2IconId.put("DOGE", R.mipmap.doge);
		mCoinName2IconId.put("DGD", R.mipmap.dgd);
		mCoinName2IconId.put("DCN", R.mipmap.dcn);
		mCoinName2IconId.put("CVC", R.mipmap.cvc);
		mCoinName2IconId.put("CTR", R.mipmap.ctr);
		mCoinName2IconId.put("CREDO", R.mipmap.credo);
		mCoinName2IconId.put("BTM", R.mipmap.btm);
		mCoinName2IconId.put("BTCD", R.mipmap.btcd);
		mCoinName2IconId.put("BQX", R.mipmap.bqx);
		mCoinName2IconId.put("BNT", R.mipmap.bnt);
		mCoinName2IconId.put("BNB", R.mipmap.bnb);
		mCoinName2IconId.put("BLOCK", R.mipmap.block);
		mCoinName2IconId.put("BDL", R.mipmap.bdl);
		mCoinName2IconId.put("ATM", R.mipmap.atm);
		mCoinName2IconId.put("ANT", R.mipmap.ant);
		mCoinName2IconId.put("AE", R.mipmap.ae);
		mCoinName2IconId.put("ADX", R.mipmap.adx);
		mCoinName2IconId.put("ADA", R.mipmap.ada);
		mCoinName2IconId.put("UBQ", R.mipmap.ubq);
		mCoinName2IconId.put("VEN", R.mipmap.ven);
		mCoinName2IconId.put("VERI", R.mipmap.veri);
		mCoinName2IconId.put("VTC", R.mipmap.vtc);
		mCoinName2IconId.put("WINGS", R.mipmap.wings);
		mCoinName2IconId.put("WTC", R.mipmap.wtc);
		// The newer entries from here on use the ic_coin_ resource prefix.
		mCoinName2IconId.put("XVG", R.mipmap.ic_coin_xvg);
		mCoinName2IconId.put("ZRX", R.mipmap.zrx);
		mCoinName2IconId.put("XLM", R.mipmap.xlm);
		mCoinName2IconId.put("YOYO", R.mipmap.yoyo);
		mCoinName2IconId.put("LSK", R.mipmap.lsk);
		mCoinName2IconId.put("BCD", R.mipmap.ic_coin_bcd);
		mCoinName2IconId.put("TNB", R.mipmap.ic_coin_tnb);
		mCoinName2IconId.put("RCN", R.mipmap.ic_coin_rcn);
		mCoinName2IconId.put("RDN", R.mipmap.ic_coin_rdn);
		mCoinName2IconId.put("AMB", R.mipmap.ic_coin_amb);
		mCoinName2IconId.put("CNX", R.mipmap.ic_coin_cnx);
		mCoinName2IconId.put("DGB", R.mipmap.ic_coin_dgb);
		mCoinName2IconId.put("ETHOS", R.mipmap.ic_coin_ethos);
		mCoinName2IconId.put("MANA", R.mipmap.ic_coin_mana);
        mCoinName2IconId.put("PAY", R.mipmap.ic_coin_pay);
		// These aliases reuse icons already mapped above: DSH uses dash, SBD uses usd and YYW uses
		// yoyow.
		mCoinName2IconId.put("DSH", R.mipmap.dash);
		mCoinName2IconId.put("SBD", R.mipmap.usd);
		mCoinName2IconId.put("YYW", R.mipmap.yoyow);
		// TRON and TRX both point to the tron icon.
		mCoinName2IconId.put("TRON", R.mipmap.tron);
		mCoinName2IconId.put("TRX", R.mipmap.tron);
		mCoinName2IconId.put("SBTC", R.mipmap.sbtc);
    }

	/**
	 * Returns the default coin icon for a null or empty name, or for any name not in the map.
	 * Example: getResId("BCH") gives R.mipmap.btc, while getResId("btc") gives ic_coin_default
	 * because the keys are case-sensitive.
	 */
	public int getResId(String coinName) {
		int iconId = R.mipmap.ic_coin_default;
		// TextUtils.isEmpty is true for both null and "", so either one skips the lookup.
		if (!TextUtils.isEmpty(coinName)) {
			// The result is kept as a boxed Integer so a missing key (null) is detected before
			// unboxing; unboxing null would throw NullPointerException.
			Integer resId = mCoinName2IconId.get(coinName);
			if (resId != null) {
				iconId = resId;
			}
		}

		return iconId;
	}
}
