/*
 * Loads AdMob rewarded videos for one placement through AdmobHelper and turns the SDK callbacks
 * into provider states and stats reports. requestAds runs once: it creates a main-looper handler
 * with this object as callback and posts message 10. handleMessage turns that message into a load
 * after checking ChannelGate and the ad unit id. rewardListener is registered with AdmobHelper on
 * the first load. It reports state 3 on load, 4 on failure, 1 when shown and 2 with an AdResult on
 * close, then queues the next load 500 ms later.
 */
package com.duapps.ad.videocore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class AdmobVideoProvider extends AdProvider<CachedVideoAd> implements Handler.Callback {
    private static final String TAG = "bj";

    private Handler handler;
    private List<String> adUnitIds = new ArrayList<String>();

    public AdmobVideoProvider(Context context, int placementId) {
        super(context, placementId, "admobv");
    }

    @Override
    public void requestAds(Context ctx, VideoAdRequest request) {
        if (initialized) return;
        handler = new Handler(Looper.getMainLooper(), this);
        AdmobHelper.initAdmob(ctx);
        scheduleLoad(0);
        initialized = true;
    }

    /**
     * Needs the handler that requestAds creates.
     */
    @Override
    public void scheduleLoad(long dur) {
        handler.sendEmptyMessageDelayed(10, dur);

    }

    @Override
    public void scheduleRetry() {
        scheduleLoad(10000L);
    }

    private int requestIndex;
    private boolean leftApp = false;
    private boolean rewardedFlag = false;
    /**
     * Set by whichever of open or start comes first, so the play is reported once; cleared by
     * reward, completion or close.
     */
    private boolean shownFlag = false;
    private long loadStartTime;
    private boolean listenerRegistered = false;

    @Override
    public boolean handleMessage(Message msg) {
        //执行加载的请求逻辑
        if (msg.what == 10) {
            // Drops other queued loads, so several scheduleLoad calls collapse into one.
            handler.removeMessages(10);
            if(ChannelGate.isAllowed(channel)){
                if (adUnitIds.isEmpty()) {
                    String pid = AdConfig.getPid(placementId);
                    // Without a pid the message is dropped, and neither onLoadFailed nor a retry
                    // follows.
                    if (TextUtils.isEmpty(pid)) {
                        new StringBuilder().append(placementId).append("-> no admob Pid");
                        return false;
                    }
                    adUnitIds.add(pid);
                }

                // Registered once, and only after a pid exists.
                if(!listenerRegistered){
                    AdmobHelper.registerListener(placementId,rewardListener);
                    listenerRegistered = true;
                }

                // Round-robin over adUnitIds: with ids [a, b], successive loads use a, b, a. With
                // only the single id added above, the index is always 0.
                AdmobHelper.loadAd(adUnitIds.get(requestIndex++ % adUnitIds.size()),placementId);
                loadStartTime =SystemClock.elapsedRealtime();
                new StringBuilder().append(placementId).append("-> loadAdmob elapsedRealtime: ").append(loadStartTime);
            }else{
                onLoadFailed();
            }
        }
        return false;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void release() {

    }

    @Override
    public void stop() {

    }

    private RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            AdLog.i(TAG, placementId + "-> onRewardedVideoAdLoaded:");
            // Resets the inherited loadCount and reports code 200 with the time elapsed since
            // handleMessage started the load.
            loadCount = 0;
            long duration = SystemClock.elapsedRealtime() - loadStartTime;
            notifyState(3, new AdLoadedEvent());
            AdStatsReporter.reportLoad(placementId,200,duration);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            new StringBuilder().append(placementId).append("-> onRewardedVideoAdFailedToLoad:").append(errorCode);
            notifyState(4, new AdError(errorCode, "AdMob errorCode: " + errorCode));
            onLoadFailed();
            AdStatsReporter.reportLoad(placementId,errorCode,-1L);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            AdLog.i(TAG, placementId + "-> onRewardedVideoAdOpened");
            if (!shownFlag) {
                shownFlag = true;
                leftApp = false;
                rewardedFlag = false;
                notifyState(1, null);
                AdStatsReporter.reportPlay(channel, placementId, 1);
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            AdLog.i(TAG, placementId + "-> onRewardedVideoStarted");
            if (!shownFlag) {
                shownFlag = true;
                leftApp = false;
                rewardedFlag = false;
                notifyState(1, null);
                AdStatsReporter.reportPlay(channel, placementId, 1);

            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLog.i(TAG, placementId + "-> onRewardedVideoAdClosed");
            // Trace of a rewarded view: open sets shownFlag; completed sets rewardedFlag and
            // clears shownFlag; close reports AdResult(true, leftApp) and stats code 2. Without a
            // reward the stats code is 3. All flags then reset and a load is queued.
            notifyState(2, new AdResult(rewardedFlag, leftApp));
            AdStatsReporter.reportPlay(channel, placementId, (rewardedFlag) ? 2 : 3);
            leftApp = false;
            rewardedFlag = false;
            shownFlag = false;
            scheduleLoad(500L);
        }

        @Override
        public void onRewarded(RewardItem item) {
            new StringBuilder().append(placementId).append("-> onRewarded getType:").append(item.getType())
                    .append(",Amount: ").append(item.getAmount());
            // Only the first of onRewarded and onRewardedVideoCompleted changes the flags; if
            // completion comes second, it takes its else branch and queues a load.
            if (shownFlag) {
                rewardedFlag = true;
                shownFlag = false;
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            new StringBuilder().append(placementId).append("-> onRewardedVideoAdLeftApplication");
            // Kept for the close result and also reported as a click.
            leftApp = true;
            AdStatsReporter.reportClick(channel, "admobv", placementId);
            if (AdConfig.listener != null) {
                AdConfig.listener.onClick(placementId, "admobv");
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            new StringBuilder().append(placementId).append("-> onRewardedVideoCompleted");
            if (shownFlag) {
                rewardedFlag = true;
                shownFlag = false;
            } else {
                // Reached when no play is in progress or the reward has already fired.
                scheduleLoad(500L);
            }
        }
    };

}
