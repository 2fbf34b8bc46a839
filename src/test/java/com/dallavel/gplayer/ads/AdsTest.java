/*
 * Exercises the ad code under Robolectric, where every ad request fails. Results are judged by
 * logged "Logger" lines, static counters and view state. setUp resets the static pacing counters,
 * the seven rotation category states, the private reload counts (reached by reflection) and the
 * cached ads, because static fields survive between tests in one JVM. The tests cover
 * remote-config fetch limits, counting pauses toward a video ad, slot retries across two networks,
 * logging bundles, a failed banner on a file list, the download list's ad row, and whether the
 * interstitial loader lets go of its activity.
 */
package com.dallavel.gplayer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.appnext.nativeads.NativeAd;
import com.dallavel.gplayer.Host;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.ads.model.AppnextNativeAdHolder;
import com.dallavel.gplayer.comm.download.VideoDownloadFragment;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.filetree.FileTreeActivity;
import com.dallavel.gplayer.online.OnlineActivity;
import com.dallavel.gplayer.settings.SettingActivity;
import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad code on its stand-ins: every network answers "no fill", so each slot retries and leaves
 * its screen as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state lives as long as the JVM: start each test as a new process would.
        AdConfig.currentCount = 0;
        AdConfig.maxCount = 4;
        AdConfig.lastShownTime = 0;
        AdConfig.shownCount = 0;
        // Categories 0 to 6 are each set back to AdRotation.adCategory.
        for (int i = 0; i < 7; i++) {
            AdRotation.categoryStates.put(i, AdRotation.adCategory);
        }
        // The array comes straight from the static field, so filling it resets AdRotation's own
        // counts in place.
        Arrays.fill(reloadCounts(), 0);
        DuAdFactory.videoAd = null;
        VideoDownloadFragment.appnextAd = null;
    }

    /**
     * field.get(null) works because reloadCounts is static. The array returned is the live one, so
     * writes to it reach AdRotation.
     */
    private static int[] reloadCounts() throws Exception {
        Field field = AdRotation.class.getDeclaredField("reloadCounts");
        field.setAccessible(true);
        return (int[]) field.get(null);
    }

    /** The project's own log lines (Logger) that start with prefix, in order. */
    private static List<String> logged(String prefix) {
        // An empty prefix matches every line, which lets a caller scan all lines in logged order.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /**
     * Runs the main-looper tasks due at the current clock time. Tasks posted with a delay stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteConfigFetchesAtMostSixTimesTenSecondsApartAndSetsThePacing() throws Exception {
        // The value is raised first so the final check shows that the fetch itself set maxCount to
        // 4, and not setUp.
        AdConfig.maxCount = 99;
        SettingsHelper.fetchRemoteConfig(app);
        // Called again at once, this falls inside the ten-second gap and should not fetch.
        SettingsHelper.fetchRemoteConfig(app);
        // Each pass moves lastShownTime back 10 s so the gap appears to have passed without
        // sleeping. The count works out as follows: one fetch from the first call, none from the
        // second, and six more here would make seven. The expected six therefore shows the cap
        // stopping the last one.
        for (int i = 0; i < 6; i++) {
            AdConfig.lastShownTime -= 10_000;
            SettingsHelper.fetchRemoteConfig(app);
        }
        // Fetches finish off the main thread, so this polls until six successes have been logged.
        Host.waitFor(() -> logged("Fetch Succeeded").size() >= 6);
        // The pause gives an extra fetch time to log before the count is checked, and idle runs
        // any completion work posted to the main thread.
        Thread.sleep(300);
        idle();
        assertEquals(6, logged("Fetch Succeeded").size());
        assertEquals(4, AdConfig.maxCount);
    }

    @Test
    public void everyPauseCountsAndTheResumeAtMaxCountPlaysTheVideoAdAndResets() {
        // With maxCount 2, the first pause counts 1 and the resume that follows does nothing. The
        // second pause reaches 2, and its resume plays the video ad and resets the count to 0.
        AdConfig.maxCount = 2;
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        screen.pause();
        assertEquals(1, AdConfig.currentCount);
        screen.resume();
        assertNull(DuAdFactory.videoAd);
        screen.pause().resume();
        assertEquals(0, AdConfig.currentCount);
        assertNotNull(DuAdFactory.videoAd);
    }

    @Test
    public void aSlotRetriesReloadCountTimesAlternatingNetworksAndStaysHidden() throws Exception {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs the queued load and failure callbacks so every retry has happened before the log is
        // read.
        idle();
        List<String> failures = new ArrayList<>();
        // Keeps the failure lines of both networks in the order they were logged, so the
        // alternation can be checked.
        for (String line : logged("")) {
            if (line.startsWith("AppNextOnError") || line.startsWith("DuAdOnError_")) {
                failures.add(line.startsWith("AppNext") ? "appnext" : "du");
            }
        }
        // Four attempts alternating networks and starting with Appnext: the first load plus the
        // three reloads counted below.
        assertEquals(Arrays.asList("appnext", "du", "appnext", "du"), failures);
        assertEquals(3, logged("RELOAD_SETTING_AD_POS").size());
        // Slot 2 of reloadCounts holds this screen's four attempts.
        assertEquals(4, reloadCounts()[2]);
        assertTrue(logged("AppNextOnError Bundle[{msg=").size() > 0);
        // With no ad loaded, the container stays GONE and takes no room on the settings screen.
        assertEquals(View.GONE, screen.findViewById(R.id.settingAdContainer).getVisibility());
    }

    @Test
    public void anAnalyticsBundleWithIntAndNullValuesIsLogged() {
        // The bundle mixes an int and a null string, and logging must handle both.
        Bundle bundle = new Bundle();
        bundle.putInt(AdConfig.countKeyPrefix + 1, 1);
        bundle.putString(AdConfig.messageKey, null);
        AdAnalytics.logEventBundle(app, "RELOAD_MAIN_DASH_AD_POS", bundle);
        assertEquals(1, logged("RELOAD_MAIN_DASH_AD_POS Bundle[").size());
    }

    @Test
    public void aBannerWithNoFillLeavesTheFileListUsable() throws Exception {
        // One folder and one file, so the list should show two rows.
        File root = new File(app.getFilesDir(), "tree");
        new File(root, "folder").mkdirs();
        new File(root, "clip.mp4").createNewFile();
        Intent intent = new Intent(app, FileTreeActivity.class)
                .putExtra(".root", root.getPath()).putExtra(".fileName", "tree");
        FileTreeActivity screen = Robolectric.buildActivity(FileTreeActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.fileTreeRCV);
        // The list fills off the main thread, so this waits for both rows before the banner is
        // checked.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle();
        // The banner is expected as the first child of llContainer.
        View banner = ((ViewGroup) screen.findViewById(R.id.llContainer)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(1, logged("AdFailedToLoad_no_fill BANNER").size());
        // A failed banner with zero height leaves room for both file rows, so the list still lays
        // out two children.
        assertEquals(0, banner.getHeight());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void theDownloadListKeepsItsAdRowAndTheDownloadPlacementAd() {
        OnlineActivity screen = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        // If several fragments match, the last one found wins. The code after this expects at
        // least one.
        VideoDownloadFragment downloads = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoDownloadFragment) {
                downloads = (VideoDownloadFragment) fragment;
            }
        }
        RecyclerView list = downloads.getView().findViewById(R.id.list);
        // The empty download list still has one item, the ad row, and that row's container is
        // hidden.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.adContainer).getVisibility());

        NativeAd ad = new NativeAd(app, "APPNEXT_DOWNLOAD_PLACEMENT_ID");
        // The ad is posted on the EventBus wrapped with the download placement id. The fragment is
        // expected to keep that very object in its static appnextAd.
        EventBus.getDefault().post(new AppnextNativeAdHolder(ad, "APPNEXT_DOWNLOAD_PLACEMENT_ID"));
        idle();
        assertSame(ad, VideoDownloadFragment.appnextAd);
    }

    @Test
    public void theInterstitialKeepsNoHoldOnTheActivityThatFirstLoadedIt() throws Exception {
        // The static interstitial is cleared so that this test's activity is the one that loads
        // it.
        Field field = AdManager.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        field.set(null, null);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // A WeakReference lets the test watch for the activity being collected without keeping it
        // alive itself.
        WeakReference<Activity> activity = new WeakReference<>(screen.get());
        AdManager.loadInterstitial(screen.get());
        idle();
        assertTrue(logged("AdFailedToLoad_no_fill").size() > 0);
        screen.pause().stop().destroy();
        // The controller also holds the activity, so it is dropped before collection is tried.
        screen = null;
        // Tries collection up to 20 times, 50 ms apart (about one second), because System.gc is
        // only a request.
        for (int i = 0; i < 20 && activity.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        // Null means no static or ad object kept a strong path to the destroyed activity.
        assertNull(activity.get());
    }
}
