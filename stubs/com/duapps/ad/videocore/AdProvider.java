// Stand-in for the com.duapps.ad.videocore provider base class the videocore files extend: holds only the members this project calls.
package com.duapps.ad.videocore;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

abstract class AdProvider<T> {
    final int placementId;
    final String channel;
    boolean initialized;
    int loadCount;

    AdProvider(Context context, int placementId, String channel) {
        this.placementId = placementId;
        this.channel = channel;
    }

    public abstract void requestAds(Context context, VideoAdRequest request);

    public abstract void scheduleLoad(long delayMs);

    public abstract void scheduleRetry();

    public abstract int getPriority();

    public abstract void release();

    public abstract void stop();

    boolean isInitialized() {
        return initialized;
    }

    void onLoadFailed() {
        loadCount++;
        scheduleRetry();
    }

    /** 1 start, 2 end (AdResult), 3 playable, 4 error (AdError), to the placement's listener. */
    void notifyState(int state, Object payload) {
        AdStateListener listener = AdCacheManager.getInstance().stateListeners.get(placementId);
        if (listener == null) {
            return;
        }
        switch (state) {
            case 1:
                listener.onStart();
                break;
            case 2:
                listener.onEnd((AdResult) payload);
                break;
            case 3:
                listener.onPlayable();
                break;
            case 4:
                listener.onError((AdError) payload);
                break;
            default:
                break;
        }
    }
}
