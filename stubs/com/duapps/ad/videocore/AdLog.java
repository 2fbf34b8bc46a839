// Stand-in for the com.duapps.ad.videocore log helper the videocore files call: holds only the members this project calls; it only logs.
package com.duapps.ad.videocore;

import android.util.Log;

final class AdLog {
    private static final String TAG = "AdLog";

    private AdLog() {
    }

    static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
