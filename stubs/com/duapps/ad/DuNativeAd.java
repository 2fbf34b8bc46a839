// Stand-in for com.duapps.ad.DuNativeAd: holds only the members this project calls; every load answers "no fill".
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

import stubs.StubContext;

public class DuNativeAd {
    private final int sid;
    private volatile DuAdListener listener;

    public DuNativeAd(Context context, int sid) {
        StubContext.set(context);
        this.sid = sid;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /** Answers "no fill" once, on the main thread. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            DuAdListener current = listener;
            if (current != null) {
                current.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** Nothing to prefetch; reports nothing (load already answered). */
    public void fill() {
    }

    public String getImageUrl() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public String getShortDesc() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public float getRatings() {
        return 0f;
    }

    public int getAdChannelType() {
        return 0;
    }

    public String getSource() {
        return "";
    }

    public String getImpressionType() {
        return "";
    }

    public int getInctRank() {
        return 0;
    }

    /** No ad, so no interaction to track. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
