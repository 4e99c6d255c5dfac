/*
 * Stand-in for Firebase's messaging service: a plain Service whose onMessageReceived the push
 * server's part (a run or a test) calls with a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
