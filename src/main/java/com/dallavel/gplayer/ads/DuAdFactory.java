/*
 * Wraps the DU ad SDK for AdRotation: loadNativeAd, loadInterstitialAd and loadVideoAd create an
 * ad, attach a listener that logs lifecycle events through AdAnalytics, and start loading. On
 * failure the listeners call AdRotation.reloadAd with the caller's position (the video one only
 * while its flags are on), which counts the retry and asks the rotation again. A loaded native ad
 * goes out on the default EventBus in a DuNativeAdHolder and a playable video ad in a
 * DuVideoAdHolder, while an interstitial shows itself when received. showNativeAd renders a native
 * ad into a container as a small or big card through DuAdViewHolder.
 */
package com.dallavel.gplayer.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.ads.model.DuNativeAdHolder;
import com.dallavel.gplayer.ads.model.DuVideoAdHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.jaylin.mvparch.Logger;

public class DuAdFactory {

  /**
   * Video ad from the latest loadVideoAd call, replaced on each call; AdRotation.playVideoAd reads
   * it to play a prepared video.
   */
  public static DuVideoAd videoAd;

  /**
   * Returns the ad at once, before any callback, after starting load and running fill on a new
   * thread. A load error logs an event and calls AdRotation.reloadAd for adPosition; a loaded ad
   * is posted with its slotID so subscribers can tell slots apart.
   */
  public static DuNativeAd loadNativeAd(Context context, int slotID, int adPosition) {
    final DuNativeAd nativeAd = new DuNativeAd(context, slotID);
    nativeAd.setMobulaAdListener(new DuAdListener() {
      @Override public void onError(DuNativeAd duNativeAd, AdError adError) {
        String errorMsg = adError.getErrorMessage();
        // Spaces become underscores so the message can form part of the event name, e.g. a message
        // no fill logs DuAdOnError_no_fill.
        errorMsg = errorMsg.replace(" ", "_");
        AdAnalytics.logEvent(context, "DuAdOnError_" + errorMsg, "");
        AdRotation.reloadAd(context, adPosition);
      }

      @Override public void onAdLoaded(DuNativeAd duNativeAd) {
        AdAnalytics.logEvent(context, "DuAdOnAdLoaded", "");
        EventBus.getDefault().post(new DuNativeAdHolder(duNativeAd, slotID));
      }

      @Override public void onClick(DuNativeAd duNativeAd) {
        AdAnalytics.logEvent(context, "DuAdOnClick", "");
      }
    });
    nativeAd.load();
    new Thread(() -> fillNativeAd(nativeAd)).start();
    return nativeAd;
  }

  private static void fillNativeAd(DuNativeAd mAd) {
    try {
      mAd.fill();
    } catch (Throwable e) {
      Logger.log(e);
    }
  }

  /**
   * A null ad returns before the container is touched; otherwise the card is inflated without
   * attaching and then replaces all existing children, so the container holds one card at a time.
   */
  public static void showNativeAd(Context context, DuNativeAd mAd, ViewGroup container,
      boolean showTinyCard) {
    if (mAd == null) return;
    container.setVisibility(View.VISIBLE);
    View card = LayoutInflater.from(context).inflate(R.layout.baidu_ad_card, container, false);
    container.removeAllViews();
    container.addView(card);
    DuAdViewHolder cardHolder = new DuAdViewHolder(card);
    //when big image not show, use small card
    String imgUrl = mAd.getImageUrl();
    Logger.log("\n"
        + "channel:"
        + mAd.getAdChannelType()
        + "\n"
        + "title:"
        + mAd.getTitle()
        + "\n"
        + "desc:"
        + mAd.getShortDesc()
        + "\n"
        + "action:"
        + mAd.getCallToAction()
        + "\n"
        + "IconUrl:"
        + mAd.getIconUrl()
        + "\n"
        + "ImageUrl:"
        + mAd.getImageUrl()
        + "\n"
        + "Source:"
        + mAd.getSource()
        + "\n"
        + "ImpressionType:"
        + mAd.getImpressionType()
        + "\n"
        + "InctRank:"
        + mAd.getInctRank()
        + "\n"
        + "Ratings:"
        + mAd.getRatings());
    // A missing image URL or showTinyCard true picks the small card; only a non-empty image URL
    // with showTinyCard false shows the big one.
    if (TextUtils.isEmpty(imgUrl) || showTinyCard) {
      bindSmallCard(cardHolder, mAd);
    } else {
      bindBigCard(cardHolder, mAd);
    }
  }

  /**
   * The call-to-action button is the main registered view and title, icon and rating are extra
   * click targets; the big layout, spinner and background are hidden since no large image loads on
   * this path.
   */
  private static void bindSmallCard(DuAdViewHolder holder, DuNativeAd mAd) {
    holder.smallTitleView.setText(mAd.getTitle());
    holder.smallRatingView.setRating(mAd.getRatings());
    Picasso.get().load(mAd.getIconUrl()).fit().into(holder.smallIconView);
    holder.smallDescView.setText(mAd.getShortDesc());
    holder.smallBtnView.setText(mAd.getCallToAction());
    List<View> clickViews = new ArrayList<>();
    clickViews.add(holder.smallTitleView);
    clickViews.add(holder.smallIconView);
    clickViews.add(holder.smallRatingView);
    mAd.registerViewForInteraction(holder.smallBtnView, clickViews);
    holder.bigADLayout.setVisibility(View.GONE);
    holder.smallADLayout.setVisibility(View.VISIBLE);
    holder.loadView.setVisibility(View.GONE);
    holder.bgView.setVisibility(View.GONE);
  }

  /**
   * The spinner stays visible until Picasso finishes the big image; an empty description leaves
   * descView's layout text in place.
   */
  private static void bindBigCard(DuAdViewHolder holder, DuNativeAd mAd) {
    holder.smallADLayout.setVisibility(View.GONE);
    holder.bigADLayout.setVisibility(View.VISIBLE);
    holder.titleView.setText(mAd.getTitle());
    holder.ratingView.setRating(mAd.getRatings());
    Picasso.get().load(mAd.getIconUrl()).fit().into(holder.iconView);
    String desc = mAd.getShortDesc();
    if (!TextUtils.isEmpty(desc)) {
      holder.descView.setText(desc);
    }
    holder.btnView.setText(mAd.getCallToAction());
    holder.bgView.setVisibility(View.GONE);
    List<View> clickViews = new ArrayList<>();
    clickViews.add(holder.titleView);
    clickViews.add(holder.iconView);
    clickViews.add(holder.bigImgView);
    clickViews.add(holder.ratingView);
    mAd.registerViewForInteraction(holder.btnView, clickViews);
    Picasso.get()
        .load(mAd.getImageUrl())
        .fit()
        .into(holder.bigImgView, new Callback.EmptyCallback() {
          @Override public void onSuccess() {
            super.onSuccess();
            holder.loadView.setVisibility(View.GONE);
          }

          @Override public void onError(Exception e) {
            super.onError(e);
            holder.loadView.setVisibility(View.GONE);
          }
        });
  }

  /**
   * load interstitial ad and auto show
   */

  public static void loadInterstitialAd(Context context, int adPosition) {

    // Loads a DU interstitial that shows itself in onAdReceive and is destroyed once dismissed. A
    // failure first calls AdRotation.reloadAd for adPosition, then logs the cause's message under
    // an event named after the code, e.g. cause 1001 logs DU_INTERSTITIAL_FAILED_1001 with the
    // NO_FILL message.
    AdAnalytics.logEvent(context, "DU_start_load_interstitial", "app_next");

    final InterstitialAd interstitialAd =
        new InterstitialAd(context, 161618, InterstitialAd.Type.SCREEN);

    interstitialAd.setInterstitialListener(new AbsInterstitialListener() {
      @Override
      public void onAdFail(int cause) {
        AdRotation.reloadAd(context, adPosition);
        String errorInfo;
        // Codes not listed here map to the UNKNOW_ERROR message.
        switch (cause) {
          case 1000:
            errorInfo = AdError.NETWORK_ERROR.getErrorMessage();
            break;
          case 1001:
            errorInfo = AdError.NO_FILL.getErrorMessage();
            break;
          case 1003:
            errorInfo = AdError.IMPRESSION_LIMIT_ERROR.getErrorMessage();
            break;
          case 2000:
            errorInfo = AdError.SERVER_ERROR.getErrorMessage();
            break;
          case 2001:
            errorInfo = AdError.INTERNAL_ERROR.getErrorMessage();
            break;
          case 3000:
            errorInfo = AdError.TIME_OUT_ERROR.getErrorMessage();
            break;
          case 3002:
            errorInfo = AdError.NO_CHANNEL_ERROR.getErrorMessage();
            break;
          case 4000:
            errorInfo = AdError.NO_USER_CONSENT_ERROR.getErrorMessage();
            break;
          default:
            errorInfo = AdError.UNKNOW_ERROR.getErrorMessage();
        }
        Bundle bundle = new Bundle();
        bundle.putString(AdConfig.messageKey, errorInfo);
        AdAnalytics.logEventBundle(context, "DU_INTERSTITIAL_FAILED_" + cause, bundle);
      }

      @Override
      public void onAdReceive() {
        interstitialAd.show();
        AdAnalytics.logEvent(context, "DU_INTERSTITIAL_ON_AD_RECEIVE", "");
      }

      @Override public void onAdDismissed() {
        super.onAdDismissed();
        interstitialAd.destroy();
        AdAnalytics.logEvent(context, "DU_INTERSTITIAL_onAdDismissed", "");
      }

      @Override public void onAdPresent() {
        super.onAdPresent();
        AdAnalytics.logEvent(context, "DU_INTERSTITIAL_onAdPresent", "");
      }

      @Override public void onAdClicked() {
        super.onAdClicked();
        AdAnalytics.logEvent(context, "DU_INTERSTITIAL_onAdClicked", "");
      }
    });

    // Unlike the native ad, load and fill run one after the other on the calling thread.
    interstitialAd.load();

    interstitialAd.fill();
  }

  /**
   * Fields are package-private and stay unset until the constructor's ButterKnife.bind fills them
   * through DuAdFactory$DuAdViewHolder_ViewBinding; showNativeAd builds one per inflated card.
   */
  public static class DuAdViewHolder {
    @BindView(R.id.small_ad) RelativeLayout smallADLayout;
    @BindView(R.id.big_ad) RelativeLayout bigADLayout;
    @BindView(R.id.card_name) TextView titleView;
    @BindView(R.id.card_icon) ImageView iconView;
    @BindView(R.id.card_rating) RatingBar ratingView;
    @BindView(R.id.card__des) TextView descView;
    @BindView(R.id.card_image) ImageView bigImgView;
    @BindView(R.id.card_btn) TextView btnView;

    @BindView(R.id.small_card_name) TextView smallTitleView;
    @BindView(R.id.small_card_icon) ImageView smallIconView;
    @BindView(R.id.small_card_rating) RatingBar smallRatingView;
    @BindView(R.id.small_card__des) TextView smallDescView;
    @BindView(R.id.small_card_btn) TextView smallBtnView;
    @BindView(R.id.load_view) ProgressBar loadView;

    @BindView(R.id.white_bg) View bgView;

    DuAdViewHolder(View itemView) {
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Replaces the shared videoAd with the SDK's video ad for a fixed id and sets its listener.
   * After load it plays at once if already playable; otherwise it logs and relies on onAdPlayable,
   * which posts the ad on EventBus. Error and playable callbacks act only while ad_open and
   * video_ad are both true, and an error retries through AdRotation.reloadAd for pos.
   */
  public static DuVideoAd loadVideoAd(Context context, int pos) {
    videoAd = DuVideoAdsManager.getVideoAd(context, 161981);
    videoAd.setListener(new DuVideoAdListener() {
      @Override public void onAdEnd(AdResult adResult) {
        // The call-to-action click and a complete view are checked separately, so one ending can
        // log both events.
        if (adResult.isCallToActionClicked()) {
          AdAnalytics.logEvent(context, "DU_VIDEO_AD_CTA_CLICK", "");
        }
        if (adResult.isSuccessfulView()) {
          //视频有效展示完成
          AdAnalytics.logEvent(context, "DU_VIDEO_AD_LOOK_END", "");
        }
      }

      @Override public void onAdStart() {
        AdAnalytics.logEvent(context, "DU_VIDEO_AD_onAdStart", "");
      }

      @Override public void onAdError(AdError adError) {
        boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        boolean videoAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
        if (adOpen && videoAdOpen) {
          Bundle bundle = new Bundle();
          bundle.putString(AdConfig.messageKey, adError.getErrorMessage());
          AdAnalytics.logEventBundle(context, "DU_VIDEO_AD_onAdError", bundle);
          AdRotation.reloadAd(context, pos);
        }
      }

      @Override public void onAdPlayable() {
        boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        boolean videoAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
        if (adOpen && videoAdOpen) {
          AdAnalytics.logEvent(context, "DU_VIDEO_AD_onAdPlayable", "");
          EventBus.getDefault().post(new DuVideoAdHolder(videoAd));
        }
      }
    });
    videoAd.load();
    if (videoAd.isAdPlayable()) {
      videoAd.playAd(context);
    } else {
      Logger.log("DU_VIDEO_AD_NOT_PLAYABLE");
    }
    return videoAd;
  }
}
