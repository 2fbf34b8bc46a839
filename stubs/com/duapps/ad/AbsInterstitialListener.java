// Stand-in for com.duapps.ad.AbsInterstitialListener: holds only the members this project calls.
package com.duapps.ad;

public abstract class AbsInterstitialListener {

    public void onAdFail(int cause) {
    }

    public void onAdReceive() {
    }

    public void onAdDismissed() {
    }

    public void onAdPresent() {
    }

    public void onAdClicked() {
    }
}
