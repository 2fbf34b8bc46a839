/*
 * Alternates ad requests for each screen position between DuAdFactory (type 1) and
 * AppNextAdFactory or AdManager (type 2), and retries failed loads a limited number of times. Each
 * show method checks the global ad_open flag and its own flag, advances the position's rotation
 * with nextCategory, then starts the load. DuAdFactory's failure callbacks call reloadAd, which
 * counts the attempt against reloadCount and calls the matching show method again, so the retry
 * goes to the other network. Positions are 0 main, 1 exit, 2 setting, 4 download, 5 interstitial
 * and 6 video, and they index the shared static state.
 */
package com.dallavel.gplayer.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;

import top.jaylin.mvparch.Logger;

/**
 * 广告轮询类
 */
public class AdRotation {

  /**
   * Last ad type handed out per position, keyed 0 to 6 by the static block below. nextCategory
   * unboxes the stored value, so a key that was never put throws NullPointerException.
   */
  public static ArrayMap<Integer, Integer> categoryStates = new ArrayMap<>();
  /**
   * Starting type for every position, taken once at class load from what a returns for key
   * adCategory, cast to int. It only decides each position's first nextCategory result: 1 makes it
   * return 2, any other value makes it return 1.
   */
  public static int adCategory = (int) FirebaseRemoteConfig.getInstance().a("adCategory");
  /**
   * Held only around the dispatch switch in reloadAd; the counter update before it runs outside
   * the lock.
   */
  private final static Object lock = new Object();
  private final static int reloadCount = (int) FirebaseRemoteConfig.getInstance().a("reloadCount");
  /**
   * Reload attempts indexed by adPos, so reloadAd needs adPos in 0 to 6. Only reloadAd changes it
   * and nothing here resets it, so the limit spans the life of the process.
   */
  private static int[] reloadCounts = { 0, 0, 0, 0, 0, 0, 0 };

  static {
    for (int i = 0; i < 7; i++) {
      categoryStates.put(i, adCategory);
    }
  }

  /**
   * 退出弹窗广告显示
   */

  public static void showExitAd(Context context) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    boolean exitAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("exit_ad");
    if (adOpen && exitAdOpen) {
      String adId = null;
      int adType = AdRotation.nextCategory(1);
      Logger.log("adCategory:" + adType);

      // The default label sits before case 3, but Java matches labels by value, so 3 still reaches
      // its own case and only types other than 0, 1 and 3 take the AppNext placement.
      switch (adType) {
        case 0:
          break;
        //百度联盟原生广告
        case 1:
          adId = String.valueOf(161325);
          break;
        //AppNext原生广告
        default:
          adId = "APPNEXT_EXIT_PLACEMENT_ID";
          break;
        case 3://不加载广告
          adId = "";
          break;
      }

      showAd(context, adId, adType, 1);
    }
  }

  public static void showMainAd(Context context) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    boolean mainAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("main_ad");
    if (adOpen && mainAdOpen) {
      String adId = null;
      int adType = AdRotation.nextCategory(0);
      Logger.log("adCategory:" + adType);
      switch (adType) {
        case 0:
          break;
        case 1:
          adId = String.valueOf(161325);

          break;
        default:
          adId = "APPNEXT_MAIN_PLACEMENT_ID";

          break;
        case 3://不加载广告
          adId = "";
          break;
      }
      showAd(context, adId, adType, 0);
    }
  }

  public static void showSettingAd(Context context) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    boolean settingAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("setting_ad");
    if (adOpen && settingAdOpen) {
      String adId = null;
      int adType = AdRotation.nextCategory(2);
      Logger.log("adCategory:" + adType);
      switch (adType) {
        case 0:
          break;
        case 1:
          adId = String.valueOf(161326);
          break;
        default:
          adId = "APPNEXT_SETTING_PLACEMENT_ID";
          break;
        case 3://不加载广告
          adId = "";
          break;
      }
      showAd(context, adId, adType, 2);
    }
  }

  /**
   * Rotated and loaded under position 4; reloadAd sends both positions 3 and 4 here, so a reload
   * for position 3 still advances position 4.
   */
  public static void showDownloadAd(Context context) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    boolean downloadAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("download_ad");
    if (adOpen && downloadAdOpen) {
      String adId = null;
      int adType = AdRotation.nextCategory(4);
      Logger.log("adCategory:" + adType);
      switch (adType) {
        case 0:
          break;
        case 1:
          adId = String.valueOf(161326);
          break;
        default:
          adId = "APPNEXT_DOWNLOAD_PLACEMENT_ID";
          break;
        case 3://不加载广告
          adId = "";
          break;
      }
      showAd(context, adId, adType, 4);
    }
  }

  /**
   * Type 1 goes to DuAdFactory with adPos, so its failure callback can call reloadAd for the same
   * position; other types except 0 and 3 go to AppNextAdFactory. A null or empty adID falls back
   * to a fixed DU slot or the main AppNext placement, and a non-empty type 1 id must be numeric or
   * Integer.valueOf throws NumberFormatException.
   */
  private static void showAd(Context context, String adID, int adType, int adPos) {
    Logger.log("adCategory:" + adType);
    switch (adType) {
      case 0:
        break;
      case 1:
        if (!TextUtils.isEmpty(adID)) {
          DuAdFactory.loadNativeAd(context, Integer.valueOf(adID), adPos);
        } else {
          DuAdFactory.loadNativeAd(context, 161325, adPos);
        }
        break;
      default:
        if (TextUtils.isEmpty(adID)) {
          adID = "APPNEXT_MAIN_PLACEMENT_ID";
        }
        AppNextAdFactory.createNativeAd(context, adID, adPos);
        break;
      case 3:
        //不加载广告
        break;
    }
  }

  /**
   * Retries the ad at adPos after a failed load: counts the attempt, logs a reload event carrying
   * the attempt number and calls that position's show method, which rechecks the flags and flips
   * nextCategory, e.g. a failed type 1 main ad is next requested as type 2.
   */
  public static void reloadAd(Context context, int adPos) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    if (!adOpen) return;
    Bundle bundle = new Bundle();
    // The count rises before the limit check, so with reloadCount 2 the first two calls go on and
    // every later call for that position returns early, still raising the count.
    reloadCounts[adPos]++;
    if (reloadCounts[adPos] > reloadCount) return;
    // Key is AdConfig.countKeyPrefix followed by the attempt number, mapped to that number, e.g.
    // prefix plus 1 mapped to 1 on the first reload.
    bundle.putInt(AdConfig.countKeyPrefix + reloadCounts[adPos], reloadCounts[adPos]);
    synchronized (lock) {
      switch (adPos) {
        case 0:
          boolean mainAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("main_ad");
          if (mainAdOpen) {
            AdAnalytics.logEventBundle(context, "RELOAD_MAIN_DASH_AD_POS", bundle);
            showMainAd(context);
          }
          break;
        case 1:
          boolean exitAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("exit_ad");
          if (exitAdOpen) {
            AdAnalytics.logEventBundle(context, "RELOAD_EXIT_DLG_AD_POS", bundle);
            showExitAd(context);
          }
          break;

        case 2:
          boolean settingAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("setting_ad");
          if (settingAdOpen) {
            AdAnalytics.logEventBundle(context, "RELOAD_SETTING_AD_POS", bundle);
            showSettingAd(context);
          }
          break;
        // Positions 3 and 4 share one branch: both download events are logged with the same bundle
        // and showDownloadAd rotates position 4.
        case 3:
        case 4:
          boolean downloadAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("download_ad");
          if (downloadAdOpen) {
            AdAnalytics.logEventBundle(context, "RELOAD_DOWNLOAD_COMPLETE_AD_POS", bundle);
            AdAnalytics.logEventBundle(context, "RELOAD_DOWNLOAD_INCOMPLETE_AD_POS", bundle);
            showDownloadAd(context);
          }
          break;
        case 5:
          boolean interstitialAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("chaping_ad");
          if (interstitialAdOpen) {
            bundle.putInt(AdConfig.countKeyPrefix + reloadCounts[adPos], reloadCounts[adPos]);
            AdAnalytics.logEventBundle(context, "RELOAD_INTERSTITIAL_AD_POS", bundle);
            showInterstitialAd(context);
          }
          break;
        case 6:
          boolean videoAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
          if (videoAdOpen) {
            AdAnalytics.logEventBundle(context, "RELOAD_VIDEO_AD_POS", bundle);
            showVideoAd(context);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Flips the stored type for adPos between 1 and 2 and returns the new value, so calls alternate
   * 1, 2, 1, 2; only the first result depends on adCategory.
   */
  public static int nextCategory(int adPos) {
    Integer adType = 1;
    if (categoryStates.get(adPos) == 1) {
      adType = 2;
      categoryStates.put(adPos, 2);
    } else {
      categoryStates.put(adPos, 1);
    }
    return adType;
  }

  private static int interstitialCounter = 0;

  public static void showInterstitialAd(Context context) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    boolean chaPingAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("chaping_ad");
    if (adOpen && chaPingAdOpen) {
      int interstitialAdGap = (int) FirebaseRemoteConfig.getInstance().a("main_chaping_gap");

      // With main_chaping_gap 2, the first two calls only raise the counter to 1 and 2 and the
      // third resets it to 0 and loads, so one call in gap plus one loads; a gap of 0 or less
      // loads every time.
      if (interstitialCounter < interstitialAdGap) {
        interstitialCounter++;
        return;
      } else {
        interstitialCounter = 0;
      }

      int adType = AdRotation.nextCategory(5);
      Logger.log("adCategory:" + adType);
      switch (adType) {
        case 0:
          break;
        case 1:
          DuAdFactory.loadInterstitialAd(context, 5);
          break;
        default:
          AdManager.loadInterstitial(context);
          break;
        case 3:
          //不加载广告
          break;
      }
    }
  }

  public static void showVideoAd(Context context) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    boolean videoAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
    if (adOpen && videoAdOpen) {
      int adType = nextCategory(6);
      Logger.log("adCategory:" + adType);
      switch (adType) {
        case 0:
          break;
        case 1:
          DuAdFactory.loadVideoAd(context, 6);
          break;
        default:
          AppNextAdFactory.showFullScreenVideo(context, 6);
          break;
        case 3:
          //不加载广告
          break;
      }
    }
  }

  public static void playVideoAd(Context context) {
    boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
    boolean videoAdOpen = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
    if (adOpen && videoAdOpen) {
      // Reads the type without calling nextCategory, so playback stays on the network the last
      // showVideoAd picked for position 6.
      int adType = categoryStates.get(6);
      Logger.log(adType);
      switch (adType) {
        case 0:
          break;
        case 1:
          if (DuAdFactory.videoAd != null && DuAdFactory.videoAd.isAdPlayable()) {
            DuAdFactory.videoAd.playAd(context);
          } else {
            DuAdFactory.loadVideoAd(context, 6);
          }
          break;
        default:
          if (AppNextAdFactory.fullScreenVideo != null && AppNextAdFactory.fullScreenVideo
              .isAdLoaded()) {
            AppNextAdFactory.fullScreenVideo.showAd();
          } else {
            AppNextAdFactory.showFullScreenVideo(context, 6);
          }
          break;
        case 3:
          //不加载广告
          break;
      }
    }
  }
}
