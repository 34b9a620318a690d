/*
 * Process-wide entry point for push handling: it owns the push database, routes incoming push data
 * to an observer service named in the data, and keeps the device token registered with the push
 * server. sendRegistrationToServer stores the token row before uploading and marks it uploaded
 * only when the server returns error_code 0. getPushToken makes sure a row exists and has been
 * uploaded before returning newToken, and throws otherwise. Network calls use execute() and block
 * the calling thread. The Room builder does not enable main-thread queries, so these methods must
 * be called off the main thread.
 */
package com.ixvimex.portfolio.push;

import android.arch.persistence.room.Room;
import android.text.TextUtils;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.exception.PushManagmentException;
import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.ixvimex.portfolio.httpservice.PushManagmentService;
import com.ixvimex.portfolio.push.alarm.PriceAlarmService;
import com.ixvimex.portfolio.utils.LogController;
import com.ixvimex.portfolio.utils.ConstURL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.portfolio.cryptopia_tracker.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushManager {

    /**
     * Created eagerly when the class loads, so PortfolioApplication.getInstance() must already be
     * available by then.
     */
    private static PushManager pushManager = new PushManager();


    private PushDatabase pushDatabase = null;
    private PushServiceMap pushServiceMap = new PushServiceMap();


    private PushManager() {
        pushDatabase = Room.databaseBuilder(PortfolioApplication.getInstance(), PushDatabase.class, "push.db").build();
    }

    public static PushManager getInstance() {
        return pushManager;
    }

    public PushDatabase getPushDatabase() {
        return pushDatabase;
    }

    public PriceAlarmService getPriceAlarmService() {
        // Each call returns a new PriceAlarmService, because PushServiceMap builds a fresh
        // instance on every lookup.
        return (PriceAlarmService)pushServiceMap.getPushObserverService("PriceAlarmService");
    }

    public void notifyServicePushData(Map<String, String> mapServerPushData) {
        // For example, data {"service_name":"PriceAlarmService", ...} hands the whole map to a new
        // PriceAlarmService; a missing, empty or unmapped name drops the data silently.
        String strServiceName = mapServerPushData.get("service_name");
        if (!TextUtils.isEmpty(strServiceName)) {
            IPushObserverService pushObserverService = pushServiceMap.getPushObserverService(strServiceName);
            if (pushObserverService != null) {
                pushObserverService.notifyServerPushData(mapServerPushData);
            }
        }
    }

    public void sendRegistrationToServer(String refreshedToken) {
        PushRegisterToken pushToken = pushDatabase.getPushManagmentDao().queryToken();

        if (pushToken == null) {
            pushToken = new PushRegisterToken();
            // id 0 is bound as NULL by the insert, so SQLite assigns the id, and the row is read
            // back so later updateToken calls can match it by that id.
            pushToken.id = 0;
            pushToken.upload = false;
            pushToken.newToken = refreshedToken;
            // oldToken starts as an empty string rather than null on the first registration.
            pushToken.oldToken = "";

            getPushDatabase().getPushManagmentDao().insertToken(pushToken);
            pushToken = pushDatabase.getPushManagmentDao().queryToken();
        } else {
            // Before a successful upload, only newToken is replaced. After one, the uploaded token
            // moves to oldToken so the server receives both. The row is saved as not uploaded
            // before the upload, so a failed upload leaves getPushToken to retry it.
            if (!pushToken.upload) {
                pushToken.newToken = refreshedToken;
            } else {
                pushToken.oldToken = pushToken.newToken;
                pushToken.newToken = refreshedToken;
            }
            pushToken.upload = false;
            pushDatabase.getPushManagmentDao().updateToken(pushToken);
        }


        // A new Retrofit client is built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstURL.host("https://push.example"))
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PushManagmentService pushManagmentService = retrofit.create(PushManagmentService.class);

        try {
            // Sends newToken, oldToken and the current time in milliseconds.
            Response<RegisterPushResult> response = pushManagmentService.sendRegistrationToken(
                    pushToken.newToken, pushToken.oldToken, System.currentTimeMillis()).execute();
            if (response.isSuccessful()) {
                RegisterPushResult result = response.body();
                // Only error_code 0 marks the token uploaded and saves it. Any other outcome is
                // logged and leaves the stored row not uploaded.
                if (result.error_code == 0) {
                    pushToken.upload = true;
                    pushDatabase.getPushManagmentDao().updateToken(pushToken);
                } else {
                    if (LogController.isLoggable()) {
                        LogController.logFCM("Register Push TOKEN --->>> FAILURE");
                    }
                }
            } else {
                if (LogController.isLoggable()) {
                    LogController.logFCM("Register Push TOKEN --->>> FAILURE");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getPushToken() throws IOException, PushManagmentException, ResponseErrorException {
        PushRegisterToken pushToken = getPushDatabase().getPushManagmentDao().queryToken();
        // With no stored row, a token is fetched from Firebase and registered through
        // sendRegistrationToServer; if Firebase gives an empty token, nothing is stored.
        if (pushToken == null) {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                sendRegistrationToServer(token);
                pushToken = getPushDatabase().getPushManagmentDao().queryToken();
            }
        }
        // Reached when no row existed and either Firebase gave no token or the registration stored
        // nothing.
        if (pushToken == null) {
            throw new PushManagmentException(PortfolioApplication.getInstance().getString(R.string.push_error_token_none));
        }


        // Covers rows left not uploaded, e.g. by a failed sendRegistrationToServer, and repeats
        // the upload with the stored pair.
        if (!pushToken.upload) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ConstURL.host("https://push.example"))
                    .callbackExecutor(Executors.newSingleThreadExecutor())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            PushManagmentService pushManagmentService = retrofit.create(PushManagmentService.class);

            Response<RegisterPushResult> responseRegister = pushManagmentService.sendRegistrationToken(
                    pushToken.newToken, pushToken.oldToken, System.currentTimeMillis()).execute();
            if (responseRegister.isSuccessful()) {
                RegisterPushResult result = responseRegister.body();
                // Unlike sendRegistrationToServer, a non-zero error_code is raised to the caller
                // instead of only logged.
                if (result.error_code != 0) {
                    throw new PushManagmentException(PortfolioApplication.getInstance().getString(R.string.push_error_token_register_fail));
                } else {
                    pushToken.upload = true;
                    getPushDatabase().getPushManagmentDao().updateToken(pushToken);
                }
            } else {
                // A non-2xx response surfaces the raw error body text as the exception message.
                throw new ResponseErrorException(responseRegister.errorBody().string());
            }
        }

        // Only newToken is returned; oldToken is used solely for the upload.
        return pushToken.newToken;
    }

    /**
     * Maps service names to observer classes; only "PriceAlarmService" is registered.
     */
    private static final class PushServiceMap {
        private Map<String, Class> mapService2Class = new HashMap<>();

        public PushServiceMap() {
            mapService2Class.put("PriceAlarmService", PriceAlarmService.class);
        }

        public IPushObserverService getPushObserverService(String name) {
            Class cServiceClass = mapService2Class.get(name);
            if (cServiceClass == null) {
                return null;
            }

            try {
                // newInstance needs an accessible no-argument constructor; if instantiation fails,
                // null is returned, which notifyServicePushData ignores.
                return (IPushObserverService) cServiceClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
