/*
 * Carries an AdMob unified native ad in a public field that stays null until assigned.
 */
package com.dallavel.gplayer.ads.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class GoogleNativeAdHolder {
    public UnifiedNativeAd nativeAd;
}
