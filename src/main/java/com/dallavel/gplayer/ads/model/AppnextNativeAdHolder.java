/*
 * Holds an Appnext native ad and a placement id, both stored as given in public mutable fields.
 */
package com.dallavel.gplayer.ads.model;

import com.appnext.nativeads.NativeAd;

public class AppnextNativeAdHolder {
    public NativeAd nativeAd;
    public String placementId;

    public AppnextNativeAdHolder(NativeAd nativeAd, String placementId) {
        this.nativeAd = nativeAd;
        this.placementId = placementId;
    }
}
