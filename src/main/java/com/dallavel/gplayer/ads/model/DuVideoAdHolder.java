/*
 * Wraps a single DU video ad in a public field set by the constructor.
 */
package com.dallavel.gplayer.ads.model;

import com.duapps.ad.video.DuVideoAd;

public class DuVideoAdHolder {
    public DuVideoAd videoAd;

    public DuVideoAdHolder(DuVideoAd duVideoAd) {
        this.videoAd = duVideoAd;
    }
}
