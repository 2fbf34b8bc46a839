// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd: holds only the members this project calls; nothing creates one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    /** The body text. */
    public abstract String c();
}
