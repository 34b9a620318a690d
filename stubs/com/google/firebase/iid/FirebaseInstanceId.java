// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): the id and the
// push token are made on this device from random UUIDs and kept in the app's SharedPreferences
// ("firebase_iid", keys "id" and "token"). No server is asked. A stored empty token stands for a
// device that has none yet (no Google Play services): getToken() then returns "".
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvimex.portfolio.PortfolioApplication;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getId() {
        return getOrMake("id", UUID.randomUUID().toString());
    }

    public String getToken() {
        return getOrMake("token", getId() + ":" + UUID.randomUUID().toString());
    }

    private synchronized String getOrMake(String key, String fresh) {
        // The preferences of the running application, looked up on each call.
        SharedPreferences preferences = PortfolioApplication.getInstance()
                .getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String value = preferences.getString(key, null);
        if (value == null) {
            value = fresh;
            preferences.edit().putString(key, value).commit();
        }
        return value;
    }
}
