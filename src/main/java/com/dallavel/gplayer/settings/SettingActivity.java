/*
 * Settings screen that binds two switches to stored options: background play through
 * PlayerPreferences and the download guide through SettingsHelper. It also wires three items to
 * rate-us, update check and the privacy page. An ad is shown in settingAdContainer by asking
 * AdRotation for the settings ad and then receiving loaded ads as EventBus events on the main
 * thread, filtered by slot or placement. Registering in onCreate and unregistering in onDestroy
 * confine event delivery to the activity's lifetime.
 */
package com.dallavel.gplayer.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dallavel.gplayer.BaseToolbarActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.AdRotation;
import com.dallavel.gplayer.ads.AppNextAdFactory;
import com.dallavel.gplayer.ads.DuAdFactory;
import com.dallavel.gplayer.ads.model.AppnextNativeAdHolder;
import com.dallavel.gplayer.ads.model.DuNativeAdHolder;
import com.dallavel.gplayer.browser.WebActivity;
import com.dallavel.gplayer.dialog.DialogHelper;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen opened from the toolbar's settings icon.
 */
public class SettingActivity extends BaseToolbarActivity {
    /**
     * Filled only by the two onEvent handlers, with whichever ad type arrives for this screen.
     */
    private FrameLayout settingAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored values are read once to set the starting state, and each toggle writes
        // through at once, so leaving the screen needs no save step.
        PlayerPreferences preferences = new PlayerPreferences(this);
        SwitchCompat backgroundPlaySwitch = findViewById(R.id.backgroundPlaySwitch);
        // The initial state is set before the listener is attached, so restoring the stored value
        // does not trigger a write back.
        backgroundPlaySwitch.setChecked(preferences.isBackgroundPlayEnabled());
        backgroundPlaySwitch.setOnCheckedChangeListener((v, checked) -> preferences.setBackgroundPlayEnabled(checked));

        // Same order as the background switch, so showing the current guide setting does not call
        // setGuideEnabled.
        SwitchCompat downloadGuideSwitch = findViewById(R.id.downloadGuideSwitch);
        downloadGuideSwitch.setChecked(SettingsHelper.isGuideEnabled(this));
        downloadGuideSwitch.setOnCheckedChangeListener((v, checked) -> SettingsHelper.setGuideEnabled(this, checked));

        findViewById(R.id.rateUsItem).setOnClickListener(v -> DialogHelper.showRateUs(this, true));
        // The method reference hands the clicked view on to DialogHelper.checkForUpdate.
        findViewById(R.id.checkUpdateItem).setOnClickListener(this::checkForUpdate);
        findViewById(R.id.privacyPolicyItem).setOnClickListener(v -> startActivity(new Intent(this, WebActivity.class)));

        // The container is looked up and the bus registered before the ad request. An ad posted
        // from the main thread during showSettingAd is then delivered straight away and finds both
        // ready.
        settingAdContainer = findViewById(R.id.settingAdContainer);
        EventBus.getDefault().register(this);
        AdRotation.showSettingAd(this);
    }

    /**
     * The listener gets null when no update dialog shows, that is when this is the latest version.
     */
    private void checkForUpdate(View v) {
        DialogHelper.checkForUpdate(v, FirebaseRemoteConfig.getInstance(), d -> {
            if (d == null) {
                Toast.makeText(this, R.string.latest_version, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * MAIN delivery keeps the view work on the UI thread even when the holder is posted from a
     * loader thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DuNativeAdHolder holder) {
        // Holders from other slots are posted on the same bus for other screens and are ignored
        // here.
        if (holder.slotId == 161326) {
            DuAdFactory.showNativeAd(this, holder.nativeAd, settingAdContainer, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppnextNativeAdHolder holder) {
        // Calling equals on the literal makes a null placementId simply not match.
        if ("APPNEXT_SETTING_PLACEMENT_ID".equals(holder.placementId)) {
            AppNextAdFactory.bindNativeAd(this, holder.nativeAd, settingAdContainer, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Without unregistering, the bus would keep a reference to the destroyed activity and
        // deliver later ads into its old container.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
