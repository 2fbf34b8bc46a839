// Stand-in for the com.duapps.ad.videocore loader the videocore files call: holds only the members this project calls.
package com.duapps.ad.videocore;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubContext;

/**
 * Registers the placement's state listener and reads the placement's cache in priorityList order
 * (no channel is configured, so the list is empty).
 */
final class VideoAdLoader {
    static String TAG = "VideoAdLoader";

    final int placementId;
    boolean dirty;
    List<String> priorityList = new ArrayList<>();

    VideoAdLoader(Context context, int placementId, AdStateListener listener) {
        StubContext.set(context);
        this.placementId = placementId;
        AdCacheManager.getInstance().stateListeners.put(placementId, listener);
    }

    void refresh() {
        dirty = false;
    }

    CachedVideoAd pollAd() {
        return AdCacheManager.getInstance().getCache(placementId).pollAd(priorityList);
    }

    CachedVideoAd pollAdFor(String channel) {
        return AdCacheManager.getInstance().getCache(placementId).pollAd(Collections.singletonList(channel));
    }

    CachedVideoAd peekAd() {
        return AdCacheManager.getInstance().getCache(placementId).peekAd(priorityList);
    }

    CachedVideoAd peekAdFor(String channel) {
        return AdCacheManager.getInstance().getCache(placementId).peekAd(Collections.singletonList(channel));
    }
}
