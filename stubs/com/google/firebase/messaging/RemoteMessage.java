// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase.messaging.RemoteMessage): a
// message made from a Bundle as the push service delivers it. The keys "from", "message_type",
// "google.message_id", "google.sent_time" (a long or its text) and "google.to" are the message's
// fields; every other String value is the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.startsWith("google.")
                    && !key.equals("from") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getMessageId() {
        return mBundle.getString("google.message_id");
    }

    public long getSentTime() {
        Object value = mBundle.get("google.sent_time");
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getMessageType() {
        return mBundle.getString("message_type");
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public String getTo() {
        return mBundle.getString("google.to");
    }
}
