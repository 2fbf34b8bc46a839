package com.dallavel.gplayer.ads.model;

import com.duapps.ad.DuNativeAd;

/**
 * 广告数据封装
 */
public class DuNativeAdHolder{
    public DuNativeAd nativeAd;
    public int slotId;

    /**
     * Keeps a DU native ad together with the slot id it was loaded for, both stored as given.
     */
    public DuNativeAdHolder(DuNativeAd nativeAd,int slotId) {
        this.nativeAd = nativeAd;
        this.slotId=slotId;
    }
}
