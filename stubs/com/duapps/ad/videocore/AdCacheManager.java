// Stand-in for the com.duapps.ad.videocore cache manager the videocore files call: holds only the members this project calls.
package com.duapps.ad.videocore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.StubContext;

/**
 * Holds the providers (none is registered), one VideoAdCache per placement and each placement's
 * state listener. Message 256 cleans one channel of a placement's cache; message 11 (refill a
 * placement) finds no provider to ask.
 */
final class AdCacheManager {
    private static AdCacheManager instance;

    final Map<String, AdProvider<CachedVideoAd>> providers = new ConcurrentHashMap<>();
    final Map<Integer, AdStateListener> stateListeners = new ConcurrentHashMap<>();
    final Context context = StubContext.get();
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 256) {
            CacheMessage message = (CacheMessage) msg.obj;
            getCache(message.slotId).clearInvalidAds(message.channel);
        }
        return true;
    });
    private final SparseArray<VideoAdCache> caches = new SparseArray<>();

    private AdCacheManager() {
    }

    static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    static String providerKey(int placementId, String channel) {
        return placementId + "_" + channel;
    }

    synchronized VideoAdCache getCache(int placementId) {
        VideoAdCache cache = caches.get(placementId);
        if (cache == null) {
            cache = new VideoAdCache(placementId, handler);
            caches.put(placementId, cache);
        }
        return cache;
    }

    /** The channel's head ad can no longer play: clean that channel. */
    void onAdInvalid(int placementId, String channel) {
        getCache(placementId).scheduleCleanup(channel);
    }
}
