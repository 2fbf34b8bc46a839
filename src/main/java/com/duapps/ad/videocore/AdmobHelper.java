/*
 * Shares one AdMob rewarded video instance among ad slots and routes its callbacks back to
 * per-slot listeners. initAdmob creates the instance on the main looper and attaches
 * defaultListener. Until then, loadAd, isLoaded and notifyPlaying return early or return false.
 * Each of them moves onto the main looper when called from another thread. Because SDK callbacks
 * carry no slot, pickListener sends load results round-robin across registered listeners and sends
 * playback events to the slot last passed to notifyPlaying.
 */
package com.duapps.ad.videocore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.DuVideoAdSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AdmobHelper {

    private static final String TAG = "bh";

    /**
     * Stays null until initAdmob runs; when initAdmob is called off the main thread, this is set
     * only once the posted runnable executes.
     */
    private static RewardedVideoAd rewardedAd;

    /**
     * Zero until notifyPlaying runs, which keeps playback callbacks on the round-robin path.
     */
    private static int playingSlotId ;
    /**
     * Passed from the runnable that isLoaded posts to the waiting caller, with both sides holding
     * lock.
     */
    static boolean loadedFlag;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Object lock = new Object();


    private static SparseArray<RewardedVideoAdListener> listenerBySlot = new SparseArray<RewardedVideoAdListener>();
    /**
     * Values of listenerBySlot in ascending slot order, rebuilt by registerListener and indexed by
     * rotateIndex.
     */
    private static final List<RewardedVideoAdListener> listenerList = new ArrayList<RewardedVideoAdListener>();

    /**
     * Returns null when nothing is registered. Playback events use the playing slot's listener,
     * which is itself null if that slot never registered. Otherwise rotateIndex is advanced before
     * use: with two listeners and rotateIndex at 0, successive calls pick index 1, then 0, then 1.
     */
    private static RewardedVideoAdListener pickListener(boolean isLoad){
        if(listenerBySlot.size() == 0){
            return null;
        }
        if(!isLoad){

                if(playingSlotId != 0){
                    return listenerBySlot.get(playingSlotId);
                }
        }
            rotateIndex++;
            synchronized (listenerList){
                return listenerList.get(rotateIndex % listenerList.size());
            }
    }

    private static RewardedVideoAdListener defaultListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            // Load results rotate across slots because the SDK does not say whose request
            // finished.
            RewardedVideoAdListener listener = pickListener(true);
            AdLog.d("Admob onRewardedVideoAdLoaded " +listenerBySlot.size()+", "+listener);
            if (listener!= null) {
                listener.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            AdLog.d("Admob onRewardedVideoAdFailedToLoad:" + errorCode);
            RewardedVideoAdListener listener = pickListener(true);
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            RewardedVideoAdListener listener = pickListener(false);
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            RewardedVideoAdListener listener = pickListener(false);
            if (listener != null) {
                listener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLog.d("Admob onRewardedVideoAdClosed:");
            RewardedVideoAdListener listener = pickListener(false);
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem item) {
            RewardedVideoAdListener listener = pickListener(false);
            if (listener != null) {
                listener.onRewarded(item);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            RewardedVideoAdListener listener = pickListener(false);
            if (listener != null) {
                listener.onRewardedVideoAdLeftApplication();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            RewardedVideoAdListener listener = pickListener(false);
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        }
    };

    /**
     * Does nothing once rewardedAd exists. Off the main thread the setup is posted, so rewardedAd
     * can still be null right after this returns.
     */
    public static void initAdmob(final Context ctx) {
        if(rewardedAd == null){
            if(Looper.myLooper() == Looper.getMainLooper()){
                rewardedAd = MobileAds.getRewardedVideoAdInstance(ctx);
                rewardedAd.setRewardedVideoAdListener(defaultListener);
                new StringBuilder("initAdmob: ").append(rewardedAd);
            }else{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd = MobileAds.getRewardedVideoAdInstance(ctx);
                        rewardedAd.setRewardedVideoAdListener(defaultListener);
                        new StringBuilder("initAdmob: ").append(rewardedAd);
                    }
                });
            }
        }
    }

    private static int rotateIndex = 0;

    /**
     * A second registration for a slot replaces the first. The list is then refilled from the
     * SparseArray under its own monitor, so pickListener never indexes a half-built list, and its
     * order follows slot ids rather than registration order.
     */
    static void registerListener(int slot,RewardedVideoAdListener listener){
        synchronized (listenerList){
            listenerBySlot.put(slot,listener);
            listenerList.clear();
            for(int i=0;i<listenerBySlot.size();i++){
                listenerList.add(listenerBySlot.get(listenerBySlot.keyAt(i)));
            }
        }

    }

    /**
     * slotId only feeds the log line; the shared ad's load result reaches a slot through rotation,
     * not through this id.
     */
    public static void loadAd(final String adUnitId,int slotId) {

        if (rewardedAd == null) {
            return;
        }
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        try{
            // A test device id from DuVideoAdSDK takes precedence. Only if it is empty and
            // debugMode is on is DuAdNetwork's static getAdmobTestDeviceId called by reflection,
            // hence the null receiver.
            String id = DuVideoAdSDK.getAdmobTestDeviceId();
            if(!TextUtils.isEmpty(id)){
                adRequestBuilder.addTestDevice(id);
                AdLog.d("your admobTestDeviceId is successfully set to " + id);
            }else{
                if(DuVideoAdSDK.debugMode){
                    Method method = DuAdNetwork.class.getMethod("getAdmobTestDeviceId");
                    String admobTestId = (String) method.invoke(null);
                    if (!TextUtils.isEmpty(admobTestId)) {
                        adRequestBuilder.addTestDevice(admobTestId);
                        AdLog.d("your admobTestDeviceId is successfully set to " + admobTestId);
                    }
                }
            }
        }catch (Throwable ignore){}
        // Any failure in the test-device lookup was swallowed above, so the load still goes out,
        // possibly without a test device.
        AdLog.i(TAG, slotId + " ->load Admob ");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rewardedAd.loadAd(adUnitId,
                    adRequestBuilder.build());
        }else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd(adUnitId,
                            adRequestBuilder.build());
                }
            });
        }
    }

    public static boolean isLoaded() {
        if (rewardedAd == null) {
            return false;
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {

                return rewardedAd.isLoaded();
            }else {
                try {
                    // Blocks the calling thread until the main looper answers. The caller holds
                    // lock before posting and the runnable needs it too, so loadedFlag is set and
                    // notifyAll sent only after wait() releases the monitor; the wake-up cannot be
                    // missed.
                    synchronized (lock) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock){
                                    loadedFlag = rewardedAd.isLoaded();
                                    new StringBuilder("lock isLoaded: ").append(loadedFlag);
                                    lock.notifyAll();
                                }
                            }
                        });
                        lock.wait();
                        new StringBuilder("unlock isLoaded: ").append(loadedFlag);
                        return loadedFlag;
                    }
                } catch (Exception e) {
                    // An interrupted wait() ends up here, and the method then reports false.
                    e.printStackTrace();
                }
                return false;
            }
        }
    }

    public static void notifyPlaying(int id){
        if (rewardedAd == null) {
            return;
        }
        // Set before show() so that the open, start, reward, complete, left-app and close
        // callbacks reach this slot's listener.
        playingSlotId = id;
        AdLog.d("playing sid: " + playingSlotId);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rewardedAd.show();
        }else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.show();
                }
            });
        }
    }
}
