// Stand-in for com.google.android.gms.common.internal.r: holds only the members this project calls.
package com.google.android.gms.common.internal;

public final class r {
    private r() {
    }

    /** Returns ref, or throws NullPointerException when it is null. */
    public static <T> T a(T ref) {
        if (ref == null) {
            throw new NullPointerException("null reference");
        }
        return ref;
    }
}
