/*
 * Receives Firebase Cloud Messaging callbacks and mostly logs them. Each override calls super
 * first; the single-letter overrides and onSendError also report an AdAnalytics event, using the
 * application context.
 */
package com.dallavel.gplayer;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallavel.gplayer.ads.AdConfig;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;

import top.jaylin.mvparch.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only logs the message; the call to super keeps the base class's own handling.
        super.onMessageReceived(remoteMessage);
        Logger.log(remoteMessage.a().a());
    }

    @Override
    public void a() {
        super.a();

        //当消息没有送达时候回调
        AdAnalytics.logEvent(getApplicationContext(), "ON_DELETED_MSG", TAG);
        Logger.log("deleteMsg");
    }

    @Override
    public void a(String msgId) {
        super.a(msgId);
        //消息发送成功的回调
        AdAnalytics.logEvent(getApplicationContext(), "ON_SEND_MSG", msgId);
        Logger.log(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        // 消息发送失败的回调。
        final Bundle bundle = new Bundle();
        bundle.putString(AdConfig.messageKey, exception.getMessage());
        // The error text goes under AdConfig.messageKey. getMessage() can be null, and the Bundle
        // stores it as is.
        AdAnalytics.logEventBundle(getApplicationContext(), "ON_SEND_ERROR", bundle);

        Logger.log(msgId);
        Logger.log(exception);
    }

    @Override
    public void b(String token) {
        super.b(token);
        Logger.log(token);
    }
}
