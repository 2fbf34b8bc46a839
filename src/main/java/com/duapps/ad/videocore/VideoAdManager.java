/*
 * Implements DuVideoAd for one placement on top of a VideoAdLoader and the shared AdCacheManager.
 * The loader reports through innerListener, whose callbacks are re-posted to the main thread and
 * passed to each registered DuVideoAdListener; onPlayable also sets the playable flag. load starts
 * uninitialized providers for the loader's priority list and purges the placement's cache, asking
 * the cache manager to refresh when nothing valid is left. playAd and showAd pick an ad through
 * canPlay and the loader, then clear playable until the next onPlayable.
 */
package com.duapps.ad.videocore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class VideoAdManager implements DuVideoAd {
    private static final String TAG = "au";


    private final int placementId;
    private final VideoAdLoader loader;
    private final Context context;

    /**
     * Maps short platform codes to channel names; read by resolvePlatform.
     */
    public static final Map<String,String> PLATFORM_NAMES = new HashMap<String, String>();
    static{
        PLATFORM_NAMES.put("gv","admobv");
        PLATFORM_NAMES.put("av","applovinvideo");
        PLATFORM_NAMES.put("fv","facebook");
        PLATFORM_NAMES.put("dv","download");
        PLATFORM_NAMES.put("vv","vungle");
        PLATFORM_NAMES.put("i2v","intowow");
        PLATFORM_NAMES.put("iv","ironsource");
        PLATFORM_NAMES.put("uv","unity");
    }

    /**
     * Not synchronized. Each dispatch copies it into an array on the main thread, so a callback
     * may add or remove listeners.
     */
    private final List<DuVideoAdListener> listeners = new LinkedList<DuVideoAdListener>();
    private boolean playable = false;
    private final Handler mainHandler;
    private List<String> priorityList;
    private AdStateListener innerListener = new AdStateListener() {
        @Override
        public void onStart() {
            AdLog.d(placementId +" onAdStart "+listeners.size());
            if(listeners.size() > 0){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the list can change before the post runs.
                        if(listeners.size() > 0){
                            DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(ls);
                            for(DuVideoAdListener l : ls){
                                if(l != null){
                                    l.onAdStart();
                                }
                            }
                        }
                    }
                });
            }
        }
        @Override
        public void onPlayable() {
            // Set before posting, so isAdPlayable can turn true while delivery is still queued.
            playable = true;
            AdLog.d(placementId +" onAdPlayable "+listeners.size());
            if(listeners.size() > 0){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listeners.size() > 0){
                            DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(ls);
                            for(DuVideoAdListener l : ls){
                                if(l != null){
                                    l.onAdPlayable();
                                }
                            }
                        }
                    }
                });
            }
        }
        @Override
        public void onEnd(final AdResult result) {

            AdLog.d(placementId +" onAdEnd invoke "+result+", "+listeners.size());
            if(listeners.size() > 0){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listeners.size() > 0){
                            DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(ls);
                            for(DuVideoAdListener l : ls){
                                if(l != null){
                                    l.onAdEnd(result);
                                }
                            }
                        }
                    }
                });
            }
        }
        @Override
        public void onError(final AdError error) {
            AdLog.d(placementId +" onAdError "+listeners.size());
            if(listeners.size() > 0){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listeners.size() > 0){
                            DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                            listeners.toArray(ls);
                            for(DuVideoAdListener l : ls){
                                if(l != null){
                                    l.onAdError(error);
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    public VideoAdManager(Context context,int placementId) {
        this.placementId = placementId;
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        loader = new VideoAdLoader(context,placementId,innerListener);
    }

    @Override
    public void load() {
        // refresh runs before priorityList is read below.
        if(loader.dirty){
            loader.refresh();
        }
        AdCacheManager cacheManager = AdCacheManager.getInstance();
        // start every provider of the priority list that has not been requested yet
        for(String channel : loader.priorityList){
            // Channels without a provider are skipped, and each provider is requested only while
            // it is not initialized.
            AdProvider<CachedVideoAd> provider = cacheManager.providers.get(AdCacheManager.providerKey(loader.placementId, channel));
            if(provider != null && !provider.isInitialized()){
                VideoAdRequest request = VideoAdRequest.create(loader.placementId);
                provider.requestAds(cacheManager.context, request);
            }
        }
        AdLog.d(loader.placementId + " start to load, priority is -> " + loader.priorityList);
        // False means no channel kept a valid ad; in that case message 11, carrying the placement
        // and priority list, goes to the cache manager's handler.
        if(!cacheManager.getCache(loader.placementId).purgeInvalidAds()){
            AdLog.i(VideoAdLoader.TAG, "no valid ads, need refresh");
            cacheManager.handler.obtainMessage(11, new CacheMessage(loader.placementId, null, loader.priorityList)).sendToTarget();
        }
    }


    @Override
    public boolean isAdPlayable() {
        return canPlay(null);
    }

    @Override
    public void playAd(Context context) {
        // A non-empty priorityList turns on rotation: the entry at playIndex modulo the list size
        // is tried first.
        boolean autoPlay = priorityList != null && !priorityList.isEmpty();

        if(autoPlay){
            // With [gv, N] and playIndex 0, gv is tried; if canPlay accepts it, playIndex becomes
            // 1 and the next call hits N.
            String platform = priorityList.get(playIndex % priorityList.size());
            if(platform == null){
                showAd(context,null);
                return;
            }else if(platform.equals("N")){

                // "N" skips this turn without advancing playIndex, so the same entry comes up
                // again next time.
                return;
            }else if(canPlay(platform)){
                playIndex++;
                // There is no return here. If this showAd got past its isAdPlayable check, it
                // cleared playable, so the showAd(context, null) below finds isAdPlayable false.
                showAd(context,platform);
            }

        }
        // Without rotation, or when the rotated platform cannot play, the loader's own order picks
        // the ad.
        showAd(context,null);
    }

    /**
     * Acts only when playable is set and the loader's head ad is playable. A platform that canPlay
     * accepts selects that channel; otherwise the loader decides.
     */
    private void showAd(Context context, String platform ){
        if(isAdPlayable()){

            CachedVideoAd ad = null;
            if(platform ==null || !canPlay(platform)){
                ad = loader.pollAd();
            }else{
                // canPlay accepts "N", so "N" arrives here and returns before playable is cleared.
                if(platform.equals("N")){
                    return;
                }else {
                    ad = loader.pollAdFor(resolvePlatform(platform));
                }
            }

            if(ad != null){
                if(AdConfig.listener!=null){
                    AdConfig.listener.onStartShow();
                }
                ad.play(context,placementId);
            }
            // Cleared even when no ad was polled; isAdPlayable stays false until the loader's next
            // onPlayable.
            playable = false;
        }
    }

    private int playIndex = 0;

    /**
     * "N" is always accepted so rotation can pass through it. Otherwise playable must be set and
     * the peeked ad must report isPlayable. A peeked ad that does not is reported to onAdInvalid
     * with its channel, and the answer is false.
     */
    private boolean canPlay(String platform){
        if("N".equals(platform)) return true;

        if(playable){
            CachedVideoAd ad = null;
            if(platform !=null){
                ad = loader.peekAdFor(resolvePlatform(platform));
            }else{
                ad = loader.peekAd();
            }
            if(ad != null){
                if(ad.isPlayable()){
                    return true;
                }else{
                    AdCacheManager.getInstance().onAdInvalid(placementId,ad.getChannel());
                }
            }
            return false;
        }else{
            return false;
        }

    }

    @Override
    public void addListener(DuVideoAdListener listener) {
        if(listener == null) return;
        // contains keeps duplicates out.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    @Override
    public void  setListener(DuVideoAdListener listener) {
        // Replaces all listeners; a null argument just clears them.
        listeners.clear();
        if(listener != null){
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DuVideoAdListener listener) {
        if(listener != null)
            listeners.remove(listener);
    }

    @Override
    public void clearListener() {
        AdLog.d(placementId+" clearListener");
        listeners.clear();
    }

    /**
     * Null stays null and "N" stays "N". A known code such as gv becomes admobv, and anything not
     * in the map, such as unity, is returned as is.
     */
    private static String resolvePlatform(String code){
        if(code== null) return null;
        if("N".equals(code)) return "N";
        String platform = PLATFORM_NAMES.get(code);
        if(TextUtils.isEmpty(platform)) return code;
        return platform;
    }

}
