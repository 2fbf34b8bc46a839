/*
 * Shows the splash layout and starts a remote config fetch through SettingsHelper. After half a
 * second it opens the main dashboard and finishes itself, so pressing back does not return to the
 * splash.
 */
package com.dallavel.gplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dallavel.gplayer.dashboard.MainDashboardActivity;
import com.dallavel.gplayer.dialog.SettingsHelper;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View splashIV = findViewById(R.id.splashIV);
        SettingsHelper.fetchRemoteConfig(getApplicationContext());
        // postDelayed runs on the main thread after 500 ms. The delay is fixed and does not wait
        // for any asynchronous result of the fetch.
        splashIV.postDelayed(() -> launchMainDashboard(), 500);
    }

    private void launchMainDashboard() {
        Intent intent = new Intent(this, MainDashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
