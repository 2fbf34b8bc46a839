// Stand-in for com.google.android.gms.ads.MobileAds: holds only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import stubs.StubContext;

public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /** No-op. */
    public static void initialize(Context context, String appId) {
        StubContext.set(context);
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        StubContext.set(context);
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new NoFillRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** Every load answers "no fill". */
    private static final class NoFillRewardedVideoAd implements RewardedVideoAd {
        private volatile RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /**
         * The unit id and request are ignored and only a no-fill failure is posted, where Google's
         * SDK would request an ad.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(() -> {
                RewardedVideoAdListener current = listener;
                if (current != null) {
                    current.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }
    }
}
