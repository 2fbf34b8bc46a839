/*
 * Loads and shows AdMob ads behind Firebase Remote Config switches and reports every ad lifecycle
 * event through AdAnalytics. Each load or show requires the boolean "ad_open" plus a format flag:
 * "file_banner" for banners and "admob_chaping_ad" for the interstitial. If either flag is false,
 * the call does nothing. Banners are set up once per AdView, while one static InterstitialAd is
 * shared by all callers. showInterstitial falls back to loadInterstitial, and a failed
 * interstitial load hands off to AdRotation. The rest builds list-item containers for banners and
 * binds a unified native ad into a given frame.
 */
package com.dallavel.gplayer.ads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import top.jaylin.mvparch.Logger;

public class AdManager {

    /**
     * Created by the first loadInterstitial call that passes the flags, and never cleared in this
     * class, so showInterstitial checks it for null first.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Sets up and loads the banner only on the first call for a given AdView. Later calls for the
     * same view pass the flag check and then do nothing. Every callback logs under the category
     * "BANNER".
     */
    public static void loadBanner(AdView adView, String unitId) {
        final boolean adEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        final boolean showBanner = FirebaseRemoteConfig.getInstance().getBoolean("file_banner");
        if (!adEnabled || !showBanner) return;
        // The tag marks a view that has already been set up, so it is only loaded once
        if (adView.getTag(R.id.set) == null) {
            // The tag is set before the request starts, so a second call for this view is skipped
            // even while the first load is still in flight.
            adView.setTag(R.id.set, "set");
            adView.setAdSize(AdSize.g);
            adView.setAdUnitId(unitId);
            adView.loadAd(new AdRequest.Builder().build());

            adView.setAdListener(
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdAnalytics.logEvent(adView.getContext(), "AdClosed", "BANNER");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            AdAnalytics.logEvent(adView.getContext(), "AdOpened", "BANNER");
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdAnalytics.logEvent(adView.getContext(), "AdClicked", "BANNER");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            AdAnalytics.logEvent(adView.getContext(), "AD_LEFT", "BANNER");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdAnalytics.logEvent(adView.getContext(), "AdLoaded", "BANNER");
                            // Logs the banner's height in pixels once loaded; it can still be 0 if
                            // layout has not run yet.
                            Logger.log(adView.getHeight());
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Appends the short error id; for example, ERROR_CODE_NO_FILL logs
                            // "AdFailedToLoad_no_fill".
                            AdAnalytics.logEvent(adView.getContext(), "AdFailedToLoad_" + errorCodeToString(errorCode), "BANNER");
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            AdAnalytics.logEvent(adView.getContext(), "onAdImpression", "BANNER");
                        }
                    });
        }
    }

    /**
     * Creates the shared interstitial on first use, then issues a new request on every call that
     * passes the flags, including calls that reuse the existing instance.
     */
    public static void loadInterstitial(Context context) {
        final boolean adEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        final boolean showVideo = FirebaseRemoteConfig.getInstance().getBoolean("admob_chaping_ad");
        if (!adEnabled || !showVideo) return;
        if (interstitialAd == null) {
            // Using the application context keeps the static field from holding the caller's
            // Activity or another short-lived context.
            final Context appContext = context.getApplicationContext();
            interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.b(true);
            // The listener is attached only when the instance is created, so repeated loads do not
            // stack listeners. Events log under "CHA_PING" and also to Logger.
            interstitialAd.setAdListener(
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdAnalytics.logEvent(appContext, "AdClosed", "CHA_PING");
                            Logger.log("onAdClosed");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            AdAnalytics.logEvent(appContext, "AdOpened", "CHA_PING");
                            Logger.log("AdOpened");
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdAnalytics.logEvent(appContext, "AdClicked", "CHA_PING");
                            Logger.log("AdClicked");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            AdAnalytics.logEvent(appContext, "AD_LEFT", "CHA_PING");
                            Logger.log("AD_LEFT");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdAnalytics.logEvent(appContext, "AdLoaded", "CHA_PING");
                            Logger.log("AdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            String errorId = errorCodeToString(errorCode);
                            AdAnalytics.logEvent(appContext, "AdFailedToLoad_" + errorId, "CHA_PING");
                            Logger.log("AdFailedToLoad_" + errorId);
                            // Failure is the only callback here that does more than log; further
                            // handling goes to AdRotation, not to a direct loadAd.
                            AdRotation.reloadAd(appContext, 5);
                        }
                    });
        }
        // Runs for both new and existing instances once the flags pass.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Checks the same two flags as loadInterstitial; when either is off, nothing is shown and
     * nothing is requested.
     */
    public static void showInterstitial(Context context) {
        final boolean adEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        final boolean showVideo = FirebaseRemoteConfig.getInstance().getBoolean("admob_chaping_ad");
        if (!adEnabled || !showVideo) return;
        // Shows the ad when one is ready, otherwise requests a new one
        if (interstitialAd == null) {
            // No instance exists yet, so this call only creates one and starts a request; showing
            // needs a later call.
            loadInterstitial(context);
        } else if (interstitialAd.a()) {
            interstitialAd.b();
            // AdConfig.currentCount goes back to 0 only on this branch, never after a load.
            AdConfig.currentCount = 0;
        } else {
            // The existing instance gets a new request, the same as in the null case.
            loadInterstitial(context);
        }
    }

    /**
     * The holder wraps the container from inflateAdView, whose AdView can be found by the id
     * itemAdView.
     */
    public static RecyclerView.ViewHolder createAdHolder(ViewGroup parent) {
        return new AdHolder(inflateAdView(parent));
    }

    /**
     * Builds a list item for a banner: inflates the layout unattached, sets fixed margins and adds
     * an empty AdView for loadBanner to configure later.
     */
    public static ViewGroup inflateAdView(ViewGroup parent) {
        // attachToRoot is false, so the parent supplies only context and layout defaults, and the
        // RecyclerView attaches the view itself.
        ViewGroup layout =
                (ViewGroup)
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_ad_layout, parent, false);
        ViewGroup.MarginLayoutParams layoutParams =
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 5dp to pixels using the screen density and truncates the result. Density 2.0
        // gives 10px; density 1.5 gives 7.5, cast to 7px.
        int margin =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                5,
                                parent.getContext().getResources().getDisplayMetrics());

        // 5dp above and below, no side margins; these params replace any that inflation assigned.
        layoutParams.setMargins(0, margin, 0, margin);
        layout.setLayoutParams(layoutParams);

        // No ad size or unit id is set here; loadBanner sets both the first time it sees this
        // view.
        AdView adView = new AdView(layout.getContext());
        adView.setId(R.id.itemAdView);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(adView, params);
        return layout;
    }

    /**
     * Inflates the native ad template, wires its headline, body, media and call-to-action views,
     * attaches the ad, and replaces the container's children with the result.
     */
    public static void bindNativeAd(
            FrameLayout nativeAdContent, UnifiedNativeAd nativeAd, String beforeRating, String lastRating) {
        // The container becomes visible before the null check, so it stays visible, with its old
        // children, when the method returns early.
        nativeAdContent.setVisibility(View.VISIBLE);
        UnifiedNativeAdView adView =
                (UnifiedNativeAdView)
                        LayoutInflater.from(nativeAdContent.getContext())
                                .inflate(
                                        R.layout.admob_install_native_material_list_theme, null);
        if (nativeAd == null || adView == null) return;

        adView.setHeadlineView(
                adView.findViewById(R.id.tv_ad_material_name));
        adView.setBodyView(
                adView.findViewById(R.id.ad_tv_name_material_item));
        adView.setMediaView(adView.findViewById(R.id.ad_iv_cover_material_item));
        ((TextView) adView.getHeadlineView()).setText(beforeRating + lastRating);

        // Only the body view is null-checked; a missing headline view would already have thrown at
        // the setText above.
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAd.c());
        }

        adView.setCallToActionView(
                adView.findViewById(R.id.bt_download_ad_material_item));
        // The asset views are registered before the ad is attached, and the finished view goes
        // into the container last.
        adView.setNativeAd(nativeAd);

        // Clearing first keeps a single ad view in the container each time it is bound again.
        nativeAdContent.removeAllViews();
        nativeAdContent.addView(adView);
    }

    /**
     * Maps the four AdRequest error constants to short ids. Any other code gives an empty id, so
     * the event name ends at the underscore: "AdFailedToLoad_".
     */
    private static String errorCodeToString(int errorCode) {
        String errorId;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorId = "internal";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorId = "invalid";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorId = "network";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorId = "no_fill";
                break;
            default:
                errorId = "";
                break;
        }
        return errorId;
    }
}
