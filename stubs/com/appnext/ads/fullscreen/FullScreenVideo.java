// Stand-in for com.appnext.ads.fullscreen.FullScreenVideo: holds only the members this project calls; every load answers with an error (no ad).
package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import stubs.StubContext;

public class FullScreenVideo {
    private volatile OnAdError onAdError;

    public FullScreenVideo(Context context, String placementId) {
        StubContext.set(context);
    }

    public void setMute(boolean mute) {
    }

    public void setOrientation(String orientation) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    public void setShowClose(boolean showClose) {
    }

    public void setShowCta(boolean showCta) {
    }

    public void setRollCaptionTime(int seconds) {
    }

    /** Never called back: no ad is shown. */
    public void setOnAdClickedCallback(OnAdClicked callback) {
    }

    /** Never called back: no ad is shown. */
    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    /** Never called back: no ad loads. */
    public void setOnAdLoadedCallback(OnAdLoaded callback) {
    }

    /** Never called back: no ad is shown. */
    public void setOnAdOpenedCallback(OnAdOpened callback) {
    }

    /** Never called back: no ad is shown. */
    public void setOnVideoEndedCallback(OnVideoEnded callback) {
    }

    /** Answers "no ads" once, on the main thread. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnAdError callback = onAdError;
            if (callback != null) {
                callback.adError("No Ads");
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
