// Stand-in for com.google.android.gms.ads.AdSize: holds only the members this project calls.
package com.google.android.gms.ads;

public final class AdSize {
    /** The banner size the project sets. */
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
