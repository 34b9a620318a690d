// Stand-in for Firebase Messaging's service base class
// (com.google.firebase.messaging.FirebaseMessagingService). The push service itself is not
// rebuilt: a message comes as an Intent (action com.google.firebase.MESSAGING_EVENT) whose extras
// are the RemoteMessage's Bundle. onStartCommand hands it to handleIntent on a worker thread, as
// the push service calls back off the main thread; a test may call handleIntent itself from a
// background thread. An Intent with message_type "deleted_messages" calls onDeletedMessages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    /**
     * Delivers one message Intent on the calling thread.
     */
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        RemoteMessage message = new RemoteMessage(extras);
        if ("deleted_messages".equals(message.getMessageType())) {
            onDeletedMessages();
        } else {
            onMessageReceived(message);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            if (intent != null) {
                handleIntent(intent);
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
