// Stand-in for com.umeng.commonsdk.UMConfigure: holds only the members this project calls.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import stubs.StubContext;

public final class UMConfigure {
    private UMConfigure() {
    }

    /** Keeps the application context for the other stand-ins; there is no service to set up. */
    public static void init(Context context, int deviceType, String pushSecret) {
        StubContext.set(context);
        Log.d("UMConfigure", "init deviceType=" + deviceType);
    }
}
