// Stand-in for com.appnext.nativeads.NativeAd: holds only the members this project calls; every load answers with an error (no ad).
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;

import java.util.List;

import stubs.StubContext;

public class NativeAd {
    private final String placementId;
    private volatile NativeAdListener listener;
    private String language;

    public NativeAd(Context context, String placementId) {
        StubContext.set(context);
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** Answers "no ads" once, on the main thread. */
    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdListener current = listener;
            if (current != null) {
                current.onError(this, new AppnextError("No Ads"));
            }
        });
    }

    public String getAdDescription() {
        return "";
    }

    public String getAdTitle() {
        return "";
    }

    public String getStoreRating() {
        return "";
    }

    public String getCTAText() {
        return "";
    }

    public String getIconURL() {
        return "";
    }

    /** No ad, so no image to show. */
    public void downloadAndDisplayImage(ImageView imageView, String url) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
    }

    public void registerClickableViews(List<View> views) {
    }
}
