/*
 * Tests the settings screen as reached from MainActivity's toolbar, its rows, and the rate dialog.
 * It extends PlayerTestBase for its per-test reset and its app, click and idle helpers. The last
 * test installs a store package and a browser activity in the shadow package manager, so it can
 * observe where the rate dialog's Go button sends the user.
 */
package com.dallavel.gplayer.settings;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.dallavel.gplayer.MainActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.browser.WebActivity;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.player.PlayerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends PlayerTestBase {
    @Test
    public void theToolbarIconOpensSettingsWhoseRowsWork() {
        AppCompatActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup icons = (ViewGroup) list.getSupportActionBar().getCustomView();
        // The settings icon is the last child of the action bar's custom view.
        icons.getChildAt(icons.getChildCount() - 1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the settings screen from the intent MainActivity started.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        click(s, R.id.backgroundPlaySwitch);
        // PlayerPreferences reads the flag the switch wrote.
        assertTrue(new PlayerPreferences(app).isBackgroundPlayEnabled());
        click(s, R.id.downloadGuideSwitch);
        assertFalse(SettingsHelper.isGuideEnabled(app));
        click(s, R.id.checkUpdateItem);
        assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        click(s, R.id.rateUsItem);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(s, R.id.privacyPolicyItem);
        assertEquals(WebActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // The ad container is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.settingAdContainer).getVisibility());
    }

    /** Closing the rate dialog by back or by Go, without touching the bar, stops the bar's sweep. */
    @Test
    public void closingTheRateDialogStopsItsSweep() {
        // Frames follow the clock, so the sweep runs as long as the clock moves.
        ShadowChoreographer.setPaused(true);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Round 0 closes the dialog with back, and round 1 closes it with the positive button.
        for (int close = 0; close < 2; close++) {
            click(s, R.id.rateUsItem);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            RatingBar bar = d.findViewById(R.id.ratingBar);
            if (close == 0) {
                d.onBackPressed();
            } else {
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Reads the rating 300 ms after closing and again 500 ms later. Equal values, with
            // delta 0, show the bar no longer moves.
            idle(300);
            float rating = bar.getRating();
            idle(500);
            assertFalse(d.isShowing());
            assertEquals(rating, bar.getRating(), 0f);
        }
    }

    /** With the store app but no store screen, Go opens the listing's web link in a browser. */
    @Test
    public void goOpensTheWebLinkWhenTheStoreScreenIsMissing() {
        // Installs the store package with no activities, so the store's own screen cannot be
        // resolved.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        // The expected web link is the share link string followed by this app's package name.
        String link = app.getString(R.string.app_share_link) + app.getPackageName();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // The browser handles VIEW intents in the default category for https links.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With activity checking on, startActivity fails when no activity resolves, so only the
        // https intent can succeed.
        shadowOf(app).checkActivities(true);

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.rateUsItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent started = shadowOf(s).getNextStartedActivity();
        // No component is set: the implicit web intent went out and resolved through the browser's
        // filter.
        assertNull(started.getComponent());
        assertEquals(link, started.getDataString());
    }
}
