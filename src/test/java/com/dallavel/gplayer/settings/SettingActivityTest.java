package com.dallavel.gplayer.settings;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.gplayer.MainActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.browser.WebActivity;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.player.PlayerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends PlayerTestBase {
    @Test
    public void theToolbarIconOpensSettingsWhoseRowsWork() {
        AppCompatActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup icons = (ViewGroup) list.getSupportActionBar().getCustomView();
        icons.getChildAt(icons.getChildCount() - 1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        click(s, R.id.backgroundPlaySwitch);
        assertTrue(new PlayerPreferences(app).isBackgroundPlayEnabled());
        click(s, R.id.downloadGuideSwitch);
        assertFalse(SettingsHelper.isGuideEnabled(app));
        click(s, R.id.checkUpdateItem);
        assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        click(s, R.id.rateUsItem);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(s, R.id.privacyPolicyItem);
        assertEquals(WebActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, s.findViewById(R.id.settingAdContainer).getVisibility());
    }
}
