// Stand-in for com.google.android.gms.ads.AdView: holds only the members this project calls; an empty banner whose every load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import stubs.StubContext;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private volatile AdListener adListener;

    public AdView(Context context) {
        super(context);
        StubContext.set(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Answers "no fill" on the main thread to the listener set at that time. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
