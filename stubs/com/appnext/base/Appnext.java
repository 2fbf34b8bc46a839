// Stand-in for com.appnext.base.Appnext: holds only the members this project calls.
package com.appnext.base;

import android.content.Context;

import stubs.StubContext;

public final class Appnext {
    private Appnext() {
    }

    /** No-op. */
    public static void init(Context context) {
        StubContext.set(context);
    }
}
