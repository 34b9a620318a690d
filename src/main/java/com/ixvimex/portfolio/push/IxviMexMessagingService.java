/*
 * Receives Firebase Cloud Messaging messages and hands each message's data map to PushManager,
 * which routes it to an observer service. When LogController allows logging, the message metadata
 * and every data key/value pair are written to the FCM log first.
 */
package com.ixvimex.portfolio.push;

import com.ixvimex.portfolio.utils.LogController;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class IxviMexMessagingService extends FirebaseMessagingService {

    public IxviMexMessagingService() {
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Forwarding happens after logging and whether or not logging is on, so every received
        // message reaches PushManager.
        super.onMessageReceived(remoteMessage);

        if (LogController.isLoggable()) {
            LogController.logFCM("MessageReceived");
            LogController.logFCM("MessageId(" + remoteMessage.getMessageId() + ")");
            LogController.logFCM("SentTime(" + remoteMessage.getSentTime() + ")");
            LogController.logFCM("MessageType(" + remoteMessage.getMessageType() + ")");

            LogController.logFCM("From(" + remoteMessage.getFrom() + ")");
            LogController.logFCM("To(" + remoteMessage.getTo() + ")");

            Map<String, String> data = remoteMessage.getData();
            // The data section is logged only when it has at least one entry; an empty map prints
            // no delimiter lines.
            if (data != null && !data.isEmpty()) {
                LogController.logFCM("---------- DATA ----------");
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    LogController.logFCM("Key(" + entry.getKey() + ") Value(" + entry.getValue() + ")");
                }
                LogController.logFCM("--------------------------");
            }
        }

        // PushManager reads the "service_name" key from this map to choose the receiving service.
        Map<String, String> mapData = remoteMessage.getData();
        PushManager.getInstance().notifyServicePushData(mapData);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
