/*
 * Shared static ad state: mutable counters, a timestamp and string keys; showInterstitial resets
 * currentCount to zero on its show branch.
 */
package com.dallavel.gplayer.ads;

public class AdConfig {
    public static long lastShownTime;
    public static int shownCount = 0;
    public static int currentCount = 0;
    public static int maxCount = 4;

    public static final String messageKey = "msg";
    public static String countKeyPrefix = "count_";
    public static final CharSequence youtubeUrlSuffix = "://youtube.com";
}
