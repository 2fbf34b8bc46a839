/*
 * Throttles and starts a background Firebase Remote Config fetch, and on success applies the ad
 * limit and may show a video ad. The remaining methods read and write single values in the "Pref"
 * SharedPreferences file: pause position, playing video, subtitle choice, search language and the
 * guide flag. The fetch throttle shares the static AdConfig fields lastShownTime and shownCount,
 * and a successful fetch writes AdConfig.maxCount. Saving the playing video or a subtitle choice
 * posts an EventBus event after the values are written, so subscribers can re-read them.
 */
package com.dallavel.gplayer.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.ads.AdConfig;
import com.dallavel.gplayer.ads.AdRotation;
import com.dallavel.gplayer.model.BoolFlag;
import com.dallavel.gplayer.model.PlayingVideoChangedEvent;
import com.dallavel.gplayer.player.PlaybackController;

import org.greenrobot.eventbus.EventBus;

import top.jaylin.mvparch.Logger;

public class SettingsHelper {
    private final static String d_pref_name = "Pref";

    /**
     * The first call only records the time and fetches. A later call within 10 seconds of the
     * recorded time returns without touching it. Otherwise the time is refreshed, and the fetch
     * runs only while shownCount is below 5. Example: calls at 0s, 4s and 12s give a fetch at 0s,
     * nothing at 4s (the stored time stays 0s), and a fetch at 12s with shownCount going from 0 to
     * 1.
     */
    public static void fetchRemoteConfig(Context context) {
        long now = System.currentTimeMillis();
        if (AdConfig.lastShownTime > 0) {
            if (now - AdConfig.lastShownTime < 10000L) {
                return;
            }
            AdConfig.lastShownTime = now;
            if (AdConfig.shownCount >= 5) {
                return;
            }
            AdConfig.shownCount++;
        } else {
            AdConfig.lastShownTime = now;
        }
        // The Firebase setup and fetch run on a new thread, so the caller returns at once; the
        // context is captured for use when the fetch completes.
        Thread thread = new Thread(() -> initRemoteConfig(context));
        thread.start();
    }

    private static void initRemoteConfig(Context context) {
        // Developer mode is switched off just before it is read back, so isDev is false here and
        // the fetch passes 600 seconds as the cache expiration, not 10.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults from the XML resource answer the getters until fetched values are activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config);
        boolean isDev = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        Logger.log("dev:" + isDev);
        // The complete listener also fires after a failure, which is why onFetchComplete checks
        // task.isSuccessful() itself.
        mFirebaseRemoteConfig.fetch(
                isDev ? 10 : 600)
                .addOnCanceledListener(() -> onFetchCanceled())
                .addOnFailureListener(e -> onFetchFailure(e))
                .addOnCompleteListener((Task<Void> task) -> onFetchComplete(mFirebaseRemoteConfig, context, task));
    }

    private static void onFetchCanceled() {
        Logger.log("Fetch:onCanceled");
    }

    /**
     * 配置获取失败
     */
    private static void onFetchFailure(Exception e) {
        Logger.log("Fetch:" + e);
    }

    /**
     * 配置获取结束
     */
    private static void onFetchComplete(FirebaseRemoteConfig mFirebaseRemoteConfig, Context context, Task<Void> task) {
        // Runs on the task's completion. Only a successful fetch activates values and changes
        // AdConfig; a failed one just logs.
        if (task.isSuccessful()) {
            Logger.log("Fetch Succeeded");

            // 生效、即把在云端重置的内容、更改到本地
            mFirebaseRemoteConfig.activateFetched();
            // adOpen and adOpenText are only logged; the ad decision below reads the flags again.
            boolean adOpen = mFirebaseRemoteConfig.getBoolean("ad_open");
            String adOpenText = mFirebaseRemoteConfig.getString("ad_open");
            // The long from the config is narrowed to int, so values outside the int range are
            // truncated.
            AdConfig.maxCount = (int) mFirebaseRemoteConfig.getLong("video_show_limit");
            Logger.log("Fetch ad_:" + adOpen);
            Logger.log("Fetch ad_S:" + adOpenText);
            boolean isPlayerAd = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
            boolean isVideoAd = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
            // A video ad is shown only when both ad_open and video_ad are true.
            if (isPlayerAd && isVideoAd) {
                AdRotation.showVideoAd(context);
            }
        } else {
            Logger.log("Fetch Failed");
        }
    }

    /**
     * The position is stored together with the current video's id, so a reader can tell which
     * video it belongs to. Nothing is written when there is no current video.
     */
    public static void savePausePosition(Context context, long position) {
        if (context != null) {
            VideoFileData curVideo = PlaybackController.getInstance(context).getCurrentVideo();
            if (curVideo != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
                sharedPreferences.edit()
                        .putLong("pause_position", position)
                        .putLong("pause_video_id", curVideo.id)
                        .apply();
            }
        }
        // Logs even when context is null and nothing was saved.
        Logger.log("context:" + context);
    }

    /**
     * The album name and id are written in one edit. The PlayingVideoChangedEvent is posted only
     * when something was saved.
     */
    public static void savePlayingVideo(Context context, VideoFileData curVideo) {
        if (context != null && curVideo != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            sharedPreferences.edit()
                    .putString("playing_album", curVideo.albumName)
                    .putLong("playing_video_id", curVideo.id)
                    .apply();
            EventBus.getDefault().post(new PlayingVideoChangedEvent());
        }
        Logger.log("context:" + context);
    }

    /**
     * Saving a selection also turns subtitles on. The extra pair is written only when extraValue is
     * not null.
     */
    public static void saveSubtitleSelection(Context context, String videoKey, String subtitlePath, String extraKey, String extraValue) {
        // videoKey is itself the preference key, so each video keeps its own subtitle path. A null
        // context, key or path writes nothing and posts no event.
        if (context != null && videoKey != null && subtitlePath != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(videoKey, subtitlePath)
                    .putBoolean("key_sub_open", true);
            if (extraValue != null) {
                edit.putString(extraKey, extraValue);
            }
            edit.apply();
            Logger.log("saveSelectionSubtitle");
            // BoolFlag(true) tells subscribers that subtitles are now on.
            EventBus.getDefault().post(new BoolFlag(true));
        }
    }

    /**
     * Returns null for a null context or key and for a key with no stored string.
     */
    public static String getStringPref(Context context, String key) {
        if (context != null && key != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, null);
        }
        return null;
    }

    /**
     * Subtitles count as off until something writes key_sub_open.
     */
    public static boolean isSubtitleOpen(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("key_sub_open", false);
        }
        return false;
    }

    public static void setSubtitleOpen(Context context, boolean isOpen) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            sharedPreferences
                    .edit()
                    .putBoolean("key_sub_open", isOpen)
                    .apply();
        }
    }

    /**
     * Falls back to the caller's default when there is no context or no stored language.
     */
    public static String getSearchLang(Context context, String defLanguage) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            return sharedPreferences.getString("search_lang", defLanguage);
        }
        return defLanguage;
    }

    /**
     * Name and code are written in one edit, so the two getters stay paired.
     */
    public static void setSearchLang(Context context, String language, String language_code) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            sharedPreferences
                    .edit()
                    .putString("search_lang", language)
                    .putString("search_lang_code", language_code)
                    .apply();
        }
    }

    public static String getSearchLangCode(Context context, String defLanguageCode) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            return sharedPreferences.getString("search_lang_code", defLanguageCode);
        }
        return defLanguageCode;
    }

    public static String getPrefValue(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, null);
        }
        return null;
    }

    /**
     * The guide counts as enabled until setGuideEnabled(false) is saved.
     */
    public static boolean isGuideEnabled(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("d_guide", true);
        }
        return true;
    }

    public static void setGuideEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(d_pref_name, Context.MODE_PRIVATE);
            sharedPreferences
                    .edit()
                    .putBoolean("d_guide", enabled)
                    .apply();
        }
    }
}
