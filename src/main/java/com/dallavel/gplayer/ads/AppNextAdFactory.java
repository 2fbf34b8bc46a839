/*
 * Loads Appnext ads and hands them to the rest of the app through the default EventBus.
 * createNativeAd starts a native ad load whose listener logs each event to AdAnalytics, posts an
 * AppnextNativeAdHolder on success and asks AdRotation to reload the category on error.
 * bindNativeAd then inflates a layout into a container, fills it from a loaded NativeAd and
 * registers its click targets. showFullScreenVideo builds a new full-screen video into the shared
 * static fullScreenVideo; its loaded and error callbacks act only while both the ad_open and
 * video_ad remote config flags are on.
 */
package com.dallavel.gplayer.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.ads.model.AppnextNativeAdHolder;
import com.dallavel.gplayer.ads.model.FullScreenVideoHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppNextAdFactory {

    private static final String TAG = "AppNextAdFactory";

    /**
     * Passed as the third argument of every AdAnalytics.logEvent call in this class.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Returns the NativeAd as soon as its load starts, so the caller holds it before it has
     * content; the loaded ad arrives separately as an EventBus post. category is used only to
     * reload that category on error.
     */
    public static NativeAd createNativeAd(final Context context, final String placementId, final int category) {
        NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                super.onAdLoaded(nativeAd);
                AdAnalytics.logEvent(context, "AppNextOnAdLoaded", getTag());
                // Carries placementId with the ad so a subscriber can match the post to its
                // placement.
                EventBus.getDefault().post(new AppnextNativeAdHolder(nativeAd, placementId));
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                super.onAdClicked(nativeAd);
                AdAnalytics.logEvent(context, "AppNextOnAdClicked", getTag());
            }

            @Override
            public void onError(NativeAd nativeAd, AppnextError appnextError) {
                super.onError(nativeAd, appnextError);
                Bundle bundle = new Bundle();
                // The error message goes under AdConfig.messageKey, the same key the video callbacks
                // use for their string.
                bundle.putString(AdConfig.messageKey, appnextError.getErrorMessage());
                AdAnalytics.logEventBundle(context, "AppNextOnError", bundle);
                // Native ad errors always reload through AdRotation, unlike the video error path,
                // which first checks two remote config flags.
                AdRotation.reloadAd(context, category);
            }

            @Override
            public void adImpression(NativeAd nativeAd) {
                super.adImpression(nativeAd);
                AdAnalytics.logEvent(context, "AppNextAdImpression", getTag());
            }
        });
        NativeAdRequest nativeAdRequest = new NativeAdRequest();
        // The request allows every creative type, caches all of them and asks for short,
        // high-quality video.
        nativeAdRequest
                .setCachingPolicy(NativeAdRequest.CachingPolicy.ALL)
                .setCreativeType(NativeAdRequest.CreativeType.ALL)
                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                .setVideoQuality(NativeAdRequest.VideoQuality.HIGH);
        // Uses the device's current language code; a device set to French, for example, sends fr.
        nativeAd.setLanguage(context.getResources().getConfiguration().locale.getLanguage());
        nativeAd.loadAd(nativeAdRequest);
        return nativeAd;
    }

    /**
     * A null ad changes nothing, leaving the container's visibility and children as they were;
     * otherwise the container is shown and its children are replaced by one freshly inflated ad
     * layout.
     */
    public static void bindNativeAd(Context context, NativeAd nativeAd, ViewGroup adContainer,
                                    boolean removeCallbacks) {
        if (null != nativeAd) {
            adContainer.setVisibility(View.VISIBLE);
            // Inflated with attachToRoot false so the container's layout params apply, while the
            // view is added explicitly only after the old children are removed.
            View convertView = LayoutInflater.from(context).
                    inflate(R.layout.app_next_native_ad_layout, adContainer,false);
            AppNextViewHolder appNextViewHolder = new AppNextViewHolder(convertView);
            // Clearing first means rebinding the same container shows one ad instead of stacking
            // them.
            adContainer.removeAllViews();
            adContainer.addView(convertView);
            appNextViewHolder.mDescription.setText(nativeAd.getAdDescription());
            appNextViewHolder.mNaTitle.setText(nativeAd.getAdTitle());
            appNextViewHolder.mRating.setText(nativeAd.getStoreRating());
            appNextViewHolder.mInstall.setText(nativeAd.getCTAText());
            appNextViewHolder.mProgressBar.setVisibility(View.GONE);
            nativeAd.downloadAndDisplayImage(appNextViewHolder.mNaIcon, nativeAd.getIconURL());
            nativeAd.setMediaView(appNextViewHolder.mNaMedia);
            nativeAd.setNativeAdView(appNextViewHolder.mNaView);
            List<View> clickables = new ArrayList<>();
            clickables.add(appNextViewHolder.mInstall);
            clickables.add(appNextViewHolder.mNaIcon);
            clickables.add(appNextViewHolder.mDescription);
            clickables.add(appNextViewHolder.mRating);
            clickables.add(appNextViewHolder.mNaMedia);
            clickables.add(appNextViewHolder.mNaView);
            // Install button, icon, description, rating, media and the root NativeAdView become
            // click targets; the title and progress bar are not registered.
            nativeAd.registerClickableViews(clickables);
        }
    }

    public static void showFullScreenVideo(final Context context, final int category) {
        // Replaces any earlier instance in the shared field; video keeps this call's instance so
        // its loaded callback posts the right one.
        fullScreenVideo = new FullScreenVideo(context, "YOUR_APPNEXT_PLACEMENT_ID");
        final FullScreenVideo video = fullScreenVideo;
        fullScreenVideo.setMute(false);
        fullScreenVideo.setOrientation("automatic");
        // The back button cannot close the video, which leaves the shown close button as the way
        // out.
        fullScreenVideo.setBackButtonCanClose(false);
        fullScreenVideo.setShowClose(true);
        fullScreenVideo.setShowCta(false);
        fullScreenVideo.setRollCaptionTime(-1);
        fullScreenVideo.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                AdAnalytics.logEvent(context, "AppNextOnAdClicked", getTag());
            }
        });
        fullScreenVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                AdAnalytics.logEvent(context, "AppNextOnAdCloseVideo", getTag());
            }
        });
        fullScreenVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                // Both flags are read when the callback runs, not when loading starts; with either
                // off, the error is neither logged nor reloaded.
                boolean isRemoteConfigAdOpenEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
                boolean isRemoteConfigVideoAdEnabled = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
                if (isRemoteConfigAdOpenEnabled && isRemoteConfigVideoAdEnabled) {
                    Bundle bundle = new Bundle();
                    bundle.putString(AdConfig.messageKey, error);
                    AdAnalytics.logEventBundle(context, "AppNextOnError", bundle);
                    AdRotation.reloadAd(context, category);
                }
            }
        });
        fullScreenVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String bannerId) {
                // The same two flags gate the loaded event: with either off, nothing is logged or
                // posted, so subscribers never receive this video.
                boolean isRemoteConfigAdOpenEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
                boolean isRemoteConfigVideoAdEnabled = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
                if (isRemoteConfigAdOpenEnabled && isRemoteConfigVideoAdEnabled) {
                    Bundle bundle = new Bundle();
                    bundle.putString(AdConfig.messageKey, bannerId);
                    AdAnalytics.logEventBundle(context, "AppNextOnAdLoadedVideo", bundle);
                    // Posts the instance this call created, the one that has loaded, even when a
                    // later call has since replaced the static field.
                    EventBus.getDefault().post(new FullScreenVideoHolder(video));
                }
            }
        });
        fullScreenVideo.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                AdAnalytics.logEvent(context, "AppNextOnAdOpenedVideo", getTag());
            }
        });
        fullScreenVideo.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                AdAnalytics.logEvent(context, "AppNextOnVideoEnded", getTag());
            }
        });
        fullScreenVideo.loadAd();
        // Shows right away only when the ad is already available.
        if (fullScreenVideo.isAdLoaded()) {
            fullScreenVideo.showAd();
        }
    }

    /**
     * Holds the views of one inflated app_next_native_ad_layout; bindNativeAd creates one per call
     * and does not keep it after returning.
     */
    public static class AppNextViewHolder {

        @BindView(R.id.progressBar)
        public ProgressBar mProgressBar;
        @BindView(R.id.na_icon)
        public ImageView mNaIcon;
        @BindView(R.id.na_title)
        public TextView mNaTitle;
        @BindView(R.id.rating)
        public TextView mRating;
        @BindView(R.id.na_media)
        public MediaView mNaMedia;
        @BindView(R.id.install)
        public Button mInstall;
        @BindView(R.id.description)
        public TextView mDescription;
        @BindView(R.id.na_view)
        public NativeAdView mNaView;

        public AppNextViewHolder(View itemView) {
            // Binds every field through AppNextAdFactory$AppNextViewHolder_ViewBinding, so a
            // layout missing any id fails here.
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Null until the first showFullScreenVideo call; each call replaces it, even when the earlier
     * video has not finished loading.
     */
    public static FullScreenVideo fullScreenVideo;

}
