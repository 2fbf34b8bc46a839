// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: holds only the members this project calls; nothing delivers messages to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void a() {
    }

    public void a(String msgId) {
    }

    public void onSendError(String msgId, Exception e) {
    }

    public void b(String token) {
    }
}
