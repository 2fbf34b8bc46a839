package com.dallavel.gplayer.ads.model;

import com.duapps.ad.DuNativeAd;

/**
 * 广告数据封装
 */
public class DuNativeAdHolder{
    public DuNativeAd nativeAd;
    public int position;

    /**
     * Keeps a DU native ad together with an int position, both stored as given.
     */
    public DuNativeAdHolder(DuNativeAd nativeAd,int position) {
        this.nativeAd = nativeAd;
        this.position=position;
    }
}
