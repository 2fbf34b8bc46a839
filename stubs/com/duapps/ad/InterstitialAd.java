// Stand-in for com.duapps.ad.InterstitialAd: holds only the members this project calls; every load answers "no fill".
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubs.StubContext;

public class InterstitialAd {
    private volatile AbsInterstitialListener listener;

    public enum Type {
        SCREEN
    }

    public InterstitialAd(Context context, int sid, Type type) {
        StubContext.set(context);
    }

    public void setInterstitialListener(AbsInterstitialListener listener) {
        this.listener = listener;
    }

    /** Answers "no fill" (1001) once, on the main thread. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AbsInterstitialListener current = listener;
            if (current != null) {
                current.onAdFail(1001);
            }
        });
    }

    /** Nothing to prefetch; reports nothing (load already answered). */
    public void fill() {
    }

    public void show() {
    }

    public void destroy() {
    }
}
