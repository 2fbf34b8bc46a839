/*
 * Sends each ad event to Logger, Firebase Analytics and MobclickAgent. logEvent stores the
 * category under "action" in the Firebase bundle and passes it to MobclickAgent as the event
 * label. logEventBundle forwards a caller's bundle to both services, turning it into a map view
 * that reads each value with getString.
 */
package com.dallavel.gplayer.ads.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.common.collect.Maps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;

import top.jaylin.mvparch.Logger;

public class AdAnalytics {
    public static void logEvent(Context context, String eventName, String category) {
        Logger.log(eventName+" "+category);
        Bundle bundle = new Bundle();
        bundle.putString("action", category);
        logMobclickEvent(context, eventName, category);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    public static void logEventBundle(Context context, String eventName, Bundle bundle) {
        Logger.log(eventName+" "+bundle);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        // Values are read lazily through bundle::getString, so a key holding a non-String value
        // maps to null.
        MobclickAgent.onEvent(context, eventName, Maps.asMap(bundle.keySet(), bundle::getString));
    }

    private static void logMobclickEvent(Context context, String eventName, String category) {
        MobclickAgent.onEvent(context, eventName, category);
    }
}
