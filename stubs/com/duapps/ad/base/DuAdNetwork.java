// Stand-in for com.duapps.ad.base.DuAdNetwork: holds only the members this project calls.
package com.duapps.ad.base;

import android.content.Context;

import stubs.StubContext;

public final class DuAdNetwork {
    private DuAdNetwork() {
    }

    /** No-op. */
    public static void init(Context context, String json) {
        StubContext.set(context);
    }

    /** No-op. */
    public static void setLaunchChannel(String channel) {
    }
}
