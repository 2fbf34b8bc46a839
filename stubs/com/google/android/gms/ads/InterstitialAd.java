// Stand-in for com.google.android.gms.ads.InterstitialAd: holds only the members this project calls; every load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubs.StubContext;

public final class InterstitialAd {
    private String adUnitId;
    private volatile AdListener adListener;

    public InterstitialAd(Context context) {
        StubContext.set(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No-op. */
    public void b(boolean flag) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Answers "no fill" on the main thread. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Show: no ad, nothing to show. */
    public void b() {
    }
}
