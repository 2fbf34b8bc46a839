/*
 * Base activity for toolbar screens. It starts Umeng push and page tracking, builds a custom
 * action bar with browser and settings icons, and plays a video ad after enough screen pauses.
 * onPause counts pauses in the shared AdConfig.currentCount, and onResume plays the ad through
 * AdRotation once the count reaches AdConfig.maxCount, then resets it. The overlay-permission flow
 * runs requestOverlayPermission, checks the result in onActivityResult and, if the permission is
 * still missing, shows a dialog whose buttons either ask again or close the activity.
 */
package com.dallavel.gplayer;

import com.dallavel.gplayer.browser.MyBrowserActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.ads.AdConfig;
import com.dallavel.gplayer.ads.AdRotation;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.settings.SettingActivity;
import com.trigger.view.TriggerIconView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import top.jaylin.mvparch.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseToolbarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every activity built on this base, so each screen reports an app start to the
        // push SDK.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply finishes this activity instead of navigating to a declared
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupToolbarDefault() {
        // Shows the up arrow rather than the logo, with 10 px of right padding after each icon.
        setupToolbar(false, 10);
    }

    /**
     * Makes the layout's toolbar the action bar; the host uses a NoActionBar theme.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * setSupportActionBar must already have run, for example through setupToolbar(Toolbar),
     * because getSupportActionBar() is used here with no null check. padding sets the right
     * padding of each icon and the right margin of the trigger icon.
     */
    public void setupToolbar(boolean showHomeLogo, int padding) {
        if (showHomeLogo) {
            // Logo mode: no up arrow, and the home area shows R.drawable.logo instead.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setLogo(R.drawable.logo);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Without this flag the container set as the custom view at the end would not be drawn.
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        LinearLayout container = new LinearLayout(this);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);

        ImageView iconSetting = new ImageView(this);
        iconSetting.setImageResource(R.drawable.ic_setting);
        iconSetting.setPadding(10, 0, padding, 0);
        iconSetting.setOnClickListener(this::openSettings);

        ImageView iconBrowser = new ImageView(this);
        iconBrowser.setImageResource(R.drawable.online);
        iconBrowser.setPadding(10, 0, padding, 0);
        iconBrowser.setOnClickListener(this::openBrowser);

        // Gravity.END pins the icon group to the right edge of the action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.END);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Both remote flags must be true for the trigger icon to appear; getBoolean returns false
        // for a key with no fetched or default value.
        boolean adEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        boolean triggerEnabled = FirebaseRemoteConfig.getInstance().getBoolean("trigger_ad");
        if (adEnabled && triggerEnabled) {
            TriggerIconView triggerIconView = (TriggerIconView) LayoutInflater.from(this).inflate(R.layout.trigger_icon_layout, container, false);
            int xPos = 1000;
            triggerIconView.setXPosition(xPos);
            // Below Android M the trigger icon is never added, even when both flags are on. On M
            // and later it is added only if the overlay permission is already granted; otherwise
            // the case is just logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canDraw = Settings.canDrawOverlays(this);
                if (canDraw) {
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemParams.setMargins(0, 0, padding, 0);
                    container.addView(triggerIconView, itemParams);
                } else {
                    Logger.log("can't drawOverlay");
                }
            }
        }
        // These are added after the trigger icon, so the left-to-right order is trigger, browser,
        // settings.
        container.addView(iconBrowser);
        container.addView(iconSetting);
        getSupportActionBar().setCustomView(container, layoutParams);
    }

    /**
     * Bound as a click listener; the view argument is not used.
     */
    private void openSettings(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);

        AdAnalytics.logEvent(this, "CLICK_SETTING", "");
    }

    private void openBrowser(View view) {
        Intent intent = new Intent(this, MyBrowserActivity.class);
        startActivity(intent);

        AdAnalytics.logEvent(this, "CLICK_MENU_BROWSER", "");
    }

    /**
     * Opens the system draw-over-apps permission screen for this package and does nothing below M.
     * Request code 89 is the one onActivityResult checks for.
     */
    protected void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 89);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Example: if maxCount were 3, three pauses bring currentCount to 3, and the next resume
        // of any activity from this base plays the ad and resets the count to 0.
        boolean adEnabled = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        boolean videoEnabled = FirebaseRemoteConfig.getInstance().getBoolean("video_ad");
        if (adEnabled && videoEnabled && AdConfig.currentCount >= AdConfig.maxCount) {
            AdRotation.playVideoAd(this);
            AdConfig.currentCount = 0;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counts every pause of every activity from this base. The static field is shared by all
        // of them and is reset only in onResume after an ad.
        AdConfig.currentCount += 1;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the overlay request. If the user returns without granting, the dialog
        // explains why and offers to retry.
        if (requestCode == 89) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    showOverlayPermissionDialog();
                }
            }
        }
    }

    protected void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A mutable flag the button lambdas can set, so the dismiss listener can tell a button
        // press apart from a back press or an outside tap.
        AtomicBoolean allowed = new AtomicBoolean(false);
        builder.setTitle(R.string.permission_title)
                .setMessage(R.string.permission_overlay)
                .setPositiveButton(R.string.allow, (dialogInterface, i) -> onAllowOverlay(allowed, dialogInterface, i))
                .setNegativeButton(R.string.refuse, (dialogInterface, i) -> onRefuseOverlay(allowed, dialogInterface, i))
                .setOnDismissListener(dialogInterface -> onOverlayDialogDismissed(allowed, dialogInterface))
                .show();
    }

    /**
     * Marks the dialog as answered before dismissing it, so the dismiss listener does not finish
     * the activity while the permission screen opens.
     */
    private void onAllowOverlay(AtomicBoolean allowed, DialogInterface dialogInterface, int i) {
        allowed.set(true);
        requestOverlayPermission();
        dialogInterface.dismiss();
    }

    /**
     * Also marks the dialog as answered. The activity is finished here directly, so the dismiss
     * listener must not finish it a second time.
     */
    private void onRefuseOverlay(AtomicBoolean allowed, DialogInterface dialogInterface, int i) {
        allowed.set(true);
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Runs after every dismissal, including those caused by a button. It finishes the activity
     * only when the dialog closed without either button being pressed, such as through back or an
     * outside tap.
     */
    private void onOverlayDialogDismissed(AtomicBoolean allowed, DialogInterface dialogInterface) {
        if (!allowed.get()) {
            finish();
        }
    }
}
