// Stand-in for com.umeng.message.PushAgent: holds only the members this project calls; there is no push service, so registration fails and no message arrives.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import stubs.StubContext;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        StubContext.set(context);
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Answers onFailure on the main thread: no push service is available. */
    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("-1", "no push service"));
    }

    /** No registration, so no id. */
    public String getRegistrationId() {
        return "";
    }

    /** Kept; never called, since no message arrives. */
    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Kept; never called, since no message arrives. */
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }
}
