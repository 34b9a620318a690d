/*
 * Handles the price-alarm side of push messaging. registerPriceAlarm stores a new alarm locally,
 * sends it with the device push token to the push server, and marks the row valid once the server
 * accepts it. notifyServerPushData later takes the server's trigger payload, checks it against the
 * stored row, shows a notification that opens the coin history screen, and deletes that row. Both
 * paths share the PriceAlarmSetting table reached through PushManager. The payload's alarmid is
 * matched against the local row id, so the row must already exist when a trigger arrives.
 */
package com.ixvimex.portfolio.push.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;

import com.ixvimex.portfolio.CoinHistoryActivity;
import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.alert.AlertHelper;
import com.ixvimex.portfolio.config.MarketChangeColorConfig;
import com.ixvimex.portfolio.config.MarketCurrencyConfig;
import com.ixvimex.portfolio.database.ticker.MarketCoinTickerAsset;
import com.ixvimex.portfolio.exception.PushManagmentException;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.ixvimex.portfolio.httpservice.PushManagmentService;
import com.ixvimex.portfolio.infoc.PortfolioInfoCollect;
import com.ixvimex.portfolio.push.IPushObserverService;
import com.ixvimex.portfolio.push.NotificationHelper;
import com.ixvimex.portfolio.push.PushManager;
import com.ixvimex.portfolio.push.RegisterPushResult;
import com.ixvimex.portfolio.utils.Common;
import com.ixvimex.portfolio.utils.LogController;
import com.ixvimex.portfolio.utils.NumericUtil;
import com.ixvimex.portfolio.utils.ConstURL;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Observer for price-alarm pushes; it keeps no state of its own and reads and writes only the
 * shared push database.
 */
public class PriceAlarmService implements IPushObserverService {

    public PriceAlarmService() {}

    /**
     * Receive push message from server
     */
    @Override
    public void notifyServerPushData(Map<String, String> mapData) {

        // Every one of these seven keys is required; if any is missing or empty, the whole message
        // is dropped below.
        String alarmId = mapData.get("alarmid");
        String strBase = mapData.get("base");
        String strQuote = mapData.get("quote");
        String strAlarmWay = mapData.get("alarmway");
        String strSetPrice = mapData.get("set_price");
        String strTriggerPrice = mapData.get("trigger_price");
        String strMarket = mapData.get("market");

        if (TextUtils.isEmpty(alarmId) ||
                TextUtils.isEmpty(strBase) ||
                TextUtils.isEmpty(strQuote) ||
                TextUtils.isEmpty(strSetPrice) ||
                TextUtils.isEmpty(strMarket) ||
                TextUtils.isEmpty(strAlarmWay) ||
                TextUtils.isEmpty(strTriggerPrice)) {
            if (LogController.isLoggable()) {
                LogController.logFCM("Invalid data");
            }
            return;
        }

        PriceAlarmSetting priceAlarmSetting = PushManager.getInstance().getPushDatabase().getPriceAlarmSettingDao().queryPriceAlarmSetting(NumericUtil.parseInt(alarmId));
        // No matching row means the alarm was already fired and deleted, or was never stored here;
        // with logging on, all rows are dumped to help compare ids.
        if (priceAlarmSetting == null) {
            if (LogController.isLoggable()) {
                LogController.logFCM("Local DB no record");
                LogController.logFCM("==============================");
                List<PriceAlarmSetting> priceAlarmSettings = PushManager.getInstance().getPushDatabase().getPriceAlarmSettingDao().queryPriceAlarmSetting();
                for (PriceAlarmSetting elem : priceAlarmSettings) {
                    LogController.logFCM(buildPriceAlarmSetting(elem));
                    LogController.logFCM("++++++");
                }
                LogController.logFCM("==============================");
            }
            return;
        }

        // The payload must agree with the stored pair, market and direction. set_price and
        // trigger_price are not compared.
        if (!TextUtils.equals(priceAlarmSetting.base, strBase) ||
                !TextUtils.equals(priceAlarmSetting.quote, strQuote) ||
                !TextUtils.equals(priceAlarmSetting.market, strMarket) ||
                priceAlarmSetting.alarmway != NumericUtil.parseInt(strAlarmWay)) {

            if (LogController.isLoggable()) {
                LogController.logFCM("Local DB record unmatch");
                LogController.logFCM("==============================");
                LogController.logFCM(buildPriceAlarmSetting(priceAlarmSetting));
                LogController.logFCM("==============================");
            }
            return;
        }

        Context context = PortfolioApplication.getInstance();

        // One key per pair and direction: for the same market, base and quote, alarmway "2" and
        // "1" give different strings and so different hashes. This value is both the PendingIntent
        // request code and the notification id.
        int id = AlertHelper.genKey(strMarket, strBase, strQuote).concat("-").concat(strAlarmWay).hashCode();

        // Create click notification intent
        Intent contentIntent = new Intent(context, CoinHistoryActivity.class);
        // The context is the Application, not an Activity, so starting an Activity from it needs
        // NEW_TASK.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.putExtra("from", "notification_price_alarm");
        contentIntent.putExtra("base", priceAlarmSetting.base);
        contentIntent.putExtra("quote", priceAlarmSetting.quote);
        contentIntent.putExtra("market", priceAlarmSetting.market);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
        // these new extras.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // alarmway: 2 = rise, 1 = fall
        int color;
        MarketChangeColorConfig marketChangeColorConfig = new MarketChangeColorConfig(context);
        // Any alarmway other than 1 or 2 returns here, before anything is logged or shown. The
        // stored row is kept because the delete at the end is never reached.
        if (2 == priceAlarmSetting.alarmway) {
            color = marketChangeColorConfig.getIncreasingColor();
        } else if (1 == priceAlarmSetting.alarmway) {
            color = marketChangeColorConfig.getDecreasingColor();
        } else {
            return;
        }

        PortfolioInfoCollect.logPriceAlarm(priceAlarmSetting.market, priceAlarmSetting.base, priceAlarmSetting.quote, 2 == priceAlarmSetting.alarmway ? "rise" : "fall");

        // For example, base ETH, quote BTC and market M give the title "ETH:BTC (M)".
        String title = String.format(Locale.ENGLISH, "%s:%s (%s)", priceAlarmSetting.base, priceAlarmSetting.quote, priceAlarmSetting.market);

        StringBuilder strBuilder = new StringBuilder();
        double triggerPrice = NumericUtil.parseDouble(strTriggerPrice);
        // The body shows the trigger price from the payload, not the stored set price, in bold
        // with the quote symbol appended and no space between them.
        strBuilder.append("<b>").append(Common.precisionPrice(triggerPrice)).append(strQuote).append("</b>");

        MarketCurrencyConfig marketCurrencyConfig = new MarketCurrencyConfig();
        String mediatorCurrency = marketCurrencyConfig.getCurrency();

        // When the quote differs from the user's display currency, a converted price is added,
        // using the cached ticker for this market and pair in that currency.
        if (!TextUtils.equals(strQuote, mediatorCurrency)) {
            List<MarketCoinTickerAsset> marketCoinTickerAssets = PortfolioApplication.getInstance().getMarketCoinDatabase().getCoinTickerDao().queryMarketTickerByCurrency(mediatorCurrency);
            double mediatorPrice = 0;
            for (MarketCoinTickerAsset elem : marketCoinTickerAssets) {
                if (TextUtils.equals(elem.market, strMarket) && TextUtils.equals(elem.base, strBase) && TextUtils.equals(elem.quote, strQuote)) {
                    mediatorPrice = elem.mediatorprice;
                    break;
                }
            }

            // A converted part is shown only when a positive factor was found. For example,
            // trigger 0.05 times mediatorprice 2000 gives 100, which is formatted and followed by
            // the currency in parentheses. If no ticker matched, the factor stays 0 and nothing is
            // appended.
            if (Double.compare(mediatorPrice, 0) > 0) {
                strBuilder.append("(").append(Common.precisionPrice(triggerPrice * mediatorPrice)).append(mediatorCurrency).append(")");
            }
        }

        // Parses the built markup so the <b> tags render as bold text.
        CharSequence message = Html.fromHtml(strBuilder.toString());
        NotificationHelper.notify(context, id, notifyPendingIntent, title, message,
                ContextCompat.getColor(context, android.R.color.black), color);

        // Deleting after notifying makes each alarm fire once. A repeat push with the same alarmid
        // then hits the no-record branch above.
        PushManager.getInstance().getPushDatabase().getPriceAlarmSettingDao().deletePriceAlarmSetting(priceAlarmSetting);

    }

    /**
     * Send request to server for intend registering coin price alarm
     */
    public void registerPriceAlarm(String market,
                                    String base,
                                    String quote,
                                    String price,
                                    int alarmway) throws IOException, PushManagmentException, ResponseErrorException {

        // The token is sent with the request so the server knows which device to push to when the
        // alarm triggers.
        String token = PushManager.getInstance().getPushToken();
        PriceAlarmSetting priceAlarmSetting = new PriceAlarmSetting();
        // With autoGenerate, an id of 0 tells Room to assign a new key on insert. valid is left at
        // its default 0 until the server confirms.
        priceAlarmSetting.id = 0;
        priceAlarmSetting.base = base;
        priceAlarmSetting.quote = quote;
        priceAlarmSetting.market = market;
        priceAlarmSetting.price = price;
        priceAlarmSetting.alarmway = alarmway;
        // The creation time is stored in whole seconds since the epoch, cast to int.
        priceAlarmSetting.times = (int) (System.currentTimeMillis() / 1000);
        PushManager.getInstance().getPushDatabase().getPriceAlarmSettingDao().insertPriceAlarmSetting(priceAlarmSetting);

        // The row is read back by its pair, market and direction to obtain the generated id, which
        // is what gets sent to the server.
        priceAlarmSetting = PushManager.getInstance().getPushDatabase().getPriceAlarmSettingDao().queryPriceAlarmSetting(base, quote, market, alarmway);

        if (LogController.isLoggable()) {
            LogController.logFCM("---------- REGISTER ----------");
            LogController.logFCM(buildPriceAlarmSetting(priceAlarmSetting));
        }

        // execute() below is synchronous and runs on the caller's thread, so this method must not
        // be called on the main thread. The callback executor is used only by asynchronous enqueue
        // calls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstURL.host("https://push.alarm-service.example"))
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PushManagmentService pushManagmentService = retrofit.create(PushManagmentService.class);

        Response<RegisterPushResult> responseRegister = pushManagmentService.registerPriceAlarmPushService(priceAlarmSetting, token, System.currentTimeMillis()).execute();
        if (!responseRegister.isSuccessful()) {

            // On a non-2xx response, the server's error text becomes the exception message. The
            // local row stays with valid 0.
            throw new PushManagmentException(responseRegister.errorBody().string());

        }
        int nRet = responseRegister.body().error_code;
        // An HTTP success can still carry a nonzero error_code, which is also treated as a
        // failure. The row again stays unconfirmed.
        if (nRet != 0) {

            throw new PushManagmentException("it failed to register the alarm.");

        }

        // Marks the row as accepted only after both checks pass.
        priceAlarmSetting.valid = 1;
        PushManager.getInstance().getPushDatabase().getPriceAlarmSettingDao().updatePriceAlarmSetting(priceAlarmSetting);

    }

    private String buildPriceAlarmSetting(PriceAlarmSetting priceAlarmSetting) {

        // Builds a one-line log form, for example "id(3) market(M) base(ETH) quote(BTC)
        // price(0.05) alarmway(2) valid(1) times(…)".
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("id(").append(priceAlarmSetting.id).append(") ").
                append("market(").append(priceAlarmSetting.market).append(") ").
                append("base(").append(priceAlarmSetting.base).append(") ").
                append("quote(").append(priceAlarmSetting.quote).append(") ").
                append("price(").append(priceAlarmSetting.price).append(") ").
                append("alarmway(").append(priceAlarmSetting.alarmway).append(") ").
                append("valid(").append(priceAlarmSetting.valid).append(") ").
                append("times(").append(priceAlarmSetting.times).append(")");

        return strBuilder.toString();
    }
}
