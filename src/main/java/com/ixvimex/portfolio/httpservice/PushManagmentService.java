/*
 * Retrofit interface for two POST endpoints that return Call of RegisterPushResult. One sends the
 * new and old tokens as query parameters. The other sends a price alarm setting as a JSON body
 * together with the register token.
 */
package com.ixvimex.portfolio.httpservice;

import com.ixvimex.portfolio.push.RegisterPushResult;
import com.ixvimex.portfolio.push.alarm.PriceAlarmSetting;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PushManagmentService {

    @POST("/portfolio/register_token")
    Call<RegisterPushResult> sendRegistrationToken(@Query("new") String newToken, @Query("old") String oldToken, @Query("timestamp") long timestamp);

    @POST("/portfolio/register_price_alarm_push")
    Call<RegisterPushResult> registerPriceAlarmPushService(@Body PriceAlarmSetting priceAlarmSetting, @Query("register_token") String registerToken, @Query("timestamp") long timestamp);
}
