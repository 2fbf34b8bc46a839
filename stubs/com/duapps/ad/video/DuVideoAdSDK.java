// Stand-in for com.duapps.ad.video.DuVideoAdSDK: holds only the members this project calls.
package com.duapps.ad.video;

import android.content.Context;

import stubs.StubContext;

public final class DuVideoAdSDK {
    public static boolean debugMode;

    private DuVideoAdSDK() {
    }

    /** No-op. */
    public static void init(Context context, String json) {
        StubContext.set(context);
    }

    /** No test device is configured. */
    public static String getAdmobTestDeviceId() {
        return "";
    }
}
