// Stand-in for com.duapps.ad.video.DuVideoAdsManager: holds only the members this project calls; its video ads answer every load with "no fill".
package com.duapps.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.duapps.ad.AdError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubContext;

public final class DuVideoAdsManager {
    private static final SparseArray<DuVideoAd> ADS = new SparseArray<>();

    private DuVideoAdsManager() {
    }

    /** One ad per placement id. */
    public static synchronized DuVideoAd getVideoAd(Context context, int pid) {
        StubContext.set(context);
        DuVideoAd ad = ADS.get(pid);
        if (ad == null) {
            ad = new NoFillVideoAd();
            ADS.put(pid, ad);
        }
        return ad;
    }

    private static final class NoFillVideoAd implements DuVideoAd {
        private final List<DuVideoAdListener> listeners = new CopyOnWriteArrayList<>();

        /** Answers "no fill" once, on the main thread, to the listeners registered then. */
        @Override
        public void load() {
            // No request is made: load only posts NO_FILL to the listeners registered at that
            // time, where the DU SDK would fetch a video.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (DuVideoAdListener listener : listeners) {
                    listener.onAdError(AdError.NO_FILL);
                }
            });
        }

        @Override
        public boolean isAdPlayable() {
            return false;
        }

        @Override
        public void playAd(Context context) {
        }

        @Override
        public void addListener(DuVideoAdListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void setListener(DuVideoAdListener listener) {
            listeners.clear();
            addListener(listener);
        }

        @Override
        public void removeListener(DuVideoAdListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void clearListener() {
            listeners.clear();
        }
    }
}
