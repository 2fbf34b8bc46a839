// Stand-in for com.duapps.ad.DuAdListener: holds only the members this project calls.
package com.duapps.ad;

public interface DuAdListener {

    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
