/*
 * Holds one slot's cached ads in a queue per channel. totalCount is a running count that this code
 * lowers on each poll and removal. pollAd and peekAd walk a caller-given channel order and take or
 * inspect the head of the first non-empty queue. purgeInvalidAds and clearInvalidAds drop ads that
 * fail isValid or isPlayable and release them. scheduleCleanup posts message 256 with a
 * CacheMessage to the given handler.
 */
package com.duapps.ad.videocore;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoAdCache {
    static final String TAG = "bb";
    final Map<String, LinkedList<CachedVideoAd>> channelQueues = new ConcurrentHashMap<String, LinkedList<CachedVideoAd>>();
    int totalCount;
    final int slotId;

    private final Handler handler;

    public VideoAdCache(int slotId, Handler handler) {
        this.slotId = slotId;
        this.handler = handler;
    }


    final void scheduleCleanup(String channel) {

        // Removing pending 256 messages first leaves a single cleanup queued, for the latest
        // channel; it is sent at once, not delayed.
        handler.removeMessages(256);
        handler.obtainMessage(256,new CacheMessage(slotId,channel,null)).sendToTarget();
    }

    /**
     * 扫描列表中的第一个非空缓存
     */
    public final CachedVideoAd pollAd(List<String> channels) {
        // clearInvalidAds takes the same monitor while removing, so a poll does not run during its
        // removal.
        synchronized (channelQueues) {


            for (String key : channels) {
                LinkedList<CachedVideoAd> queue = channelQueues.get(key);
                if (queue != null && queue.size() > 0) {
                    // With channels [x, y] and x empty, y's head is returned and totalCount drops
                    // by one.
                    totalCount--;
                    return queue.poll();
                }
            }

        }
        return null;
    }

    /**
     * Leaves the ad queued, and takes neither the monitor nor a count change.
     */
    public final CachedVideoAd peekAd(List<String> channels) {

            for (String key : channels) {
                LinkedList<CachedVideoAd> queue = channelQueues.get(key);
                if (queue != null && queue.size() > 0) {
                    return queue.peek();
                }
            }
        return null;
    }


    /**
     * Stops at the first channel that still holds ads after its invalid ones are removed: it
     * schedules cleanup for that channel and returns true, leaving later channels unpurged. False
     * means no queue kept an ad.
     */
    public final boolean purgeInvalidAds() {
        for(Map.Entry<String,LinkedList<CachedVideoAd>> e : channelQueues.entrySet()){
            LinkedList<CachedVideoAd> ads = e.getValue();
            if(ads != null && ads.size() > 0){
                Iterator<CachedVideoAd> it = ads.iterator();
                while (it.hasNext()) {
                    CachedVideoAd ad = it.next();
                    if(ad == null || (!ad.isValid())){
                        it.remove();
                        if(ad != null)
                            ad.release();
                        totalCount--;
                        AdLog.i(TAG, "videoAd removed for invalid, current:" + totalCount);
                    }
                }
                if(ads.size()>0){
                    scheduleCleanup(e.getKey());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString(){
        String out = "VideoAdCache "+slotId+" : [";
        for(Map.Entry<String, LinkedList<CachedVideoAd>> e: channelQueues.entrySet()){
            out += e.getKey();
            if(e.getValue() == null){
                out+=" -> null" ;
            }else {
                out += " -> size:" + e.getValue().size();
            }
            out+="\t";
            }
        out+=" ,totalCount: " + totalCount;

        out += " ]";
        return out;
    }

    /**
     * Tests isPlayable for one channel, unlike purgeInvalidAds. Returns true when the queue is
     * missing or ends empty, and false when ads remain or an exception was logged.
     */
    final boolean clearInvalidAds(String channel) {
        new StringBuilder().append(slotId).append("-> trigger clearing Invalid CacheAd");
        try {
            LinkedList<CachedVideoAd> queue = channelQueues.get(channel);
            if (queue == null || queue.isEmpty()) return true;
            synchronized (channelQueues) {
                Iterator<CachedVideoAd> it = queue.iterator();
                while (it.hasNext()) {
                    CachedVideoAd ad = it.next();
                    if (ad != null && !ad.isPlayable()) {
                        new StringBuilder("one videoAd is removed, channel ->").append(ad.getChannel());
                        it.remove();
                        ad.release();
                        totalCount--;
                    }
                }
            }
            return queue.size() <= 0;
        } catch (Exception e) {
            AdLog.e(TAG, slotId + "-> clear Invalid CacheAd:", e);
        }
        return false;
    }




}
