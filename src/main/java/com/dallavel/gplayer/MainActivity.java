/*
 * Hosts the main media list. It sets a video or music title from the "isMusic" extra and places a
 * MainVideoListFragment in R.id.container. On create it starts one FileWatcher per storage volume,
 * each reporting its events to analytics, and onDestroy stops them all. On resume it shows the
 * rate-us dialog when the "though_play" preference is true, then clears the flag so the dialog
 * shows once each time the flag is set.
 */
package com.dallavel.gplayer;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.dialog.DialogHelper;
import com.dallavel.gplayer.storage.StorageUtils;
import com.dallavel.gplayer.storage.StorageUtils.StorageVolume;

import java.util.ArrayList;

import top.jaylin.mvparch.Logger;

public class MainActivity extends BaseToolbarActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    ArrayList<FileWatcher> folderObservers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the task root and was started by a launcher MAIN intent, it
        // finishes at once, so the launcher brings back the existing task instead of stacking a
        // second copy.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Window features must be requested before setContentView below.
        requestWindowFeature(Integer.MIN_VALUE);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setupToolbarDefault();

        setupFolderObservers();

        boolean isMusic = getIntent().getBooleanExtra("isMusic", false);
        if (isMusic) {
            setTitle(R.string.music);
        } else {
            setTitle(R.string.Video);
        }
        //main video list
        MainVideoListFragment mainVideoListFragment = MainVideoListFragment.newInstance(1, "", 0, isMusic);
        // Replaces whatever is in the container, under the tag "mediaList".
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mainVideoListFragment, "mediaList").commit();
    }

    /**
     * folderObservers is created only when the first volume is found, so it stays null when there
     * are no volumes, which is why onDestroy checks for null.
     */
    private void setupFolderObservers() {
        ArrayList<StorageVolume> volumes = StorageUtils.getVolumes(this);
        for (int i = 0; i < volumes.size(); i++) {
            StorageVolume volume = volumes.get(i);
            String dir = volume.getPath();
            if (!volume.isPrimary()) {
                // Volumes that are not primary are reported as an analytics event whose name
                // includes the volume path.
                AdAnalytics.logEvent(this, "SD_CARED_" + volume.getPath(), TAG);
            }
            Logger.log(dir + " state:" + volume.getState() + " isRemovable:" + volume.isRemovable());
            if (folderObservers == null)
                folderObservers = new ArrayList<>();
            FileWatcher fileWatcher = new FileWatcher(volume.getPath());
            fileWatcher.setEventListener(this::onFileEvent);
            folderObservers.add(fileWatcher);
            // Each watcher starts at once and is kept in the list so that onDestroy can stop it.
            fileWatcher.startWatching();
        }
    }

    private void onFileEvent(String path, int event) {
        Logger.log("path:" + path + " event:" + event);
        AdAnalytics.logEvent(this, "FileObserver_EVENT_" + event, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (folderObservers != null) {
            for (FileWatcher watcher : folderObservers) {
                watcher.stopWatching();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean showRateDialog = getSharedPreferences("Pref", MODE_PRIVATE).getBoolean("though_play", false);
        if (showRateDialog) {
            DialogHelper.showRateUs(this, false);
            // The flag is cleared right after the dialog is shown.
            getSharedPreferences("Pref", MODE_PRIVATE).edit().putBoolean("though_play", false).apply();
        }
    }
}
