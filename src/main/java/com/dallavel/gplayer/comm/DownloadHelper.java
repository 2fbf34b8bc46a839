package com.dallavel.gplayer.comm;

import android.app.Application;

import com.dallavel.gplayer.comm.download.DownloadInfo;
import com.liulishuo.okdownload.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide download state: the application context used by the download code, the
 * listener that plays a finished file, and the live tasks keyed by DownloadInfo.downloadId.
 * The map is concurrent because task callbacks remove entries from download threads.
 */
public class DownloadHelper {
    public static Application application;
    public static PlayerListener playerListener;
    public static final Map<Long, DownloadTask> downloadTasks = new ConcurrentHashMap<>();

    public interface PlayerListener {
        void onStartVideoPlayer(DownloadInfo info);
    }

    public static void init(Application app, PlayerListener listener) {
        application = app;
        playerListener = listener;
    }
}
