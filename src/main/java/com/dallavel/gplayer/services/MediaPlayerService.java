/*
 * Foreground service that owns the static media player shared with the float window and
 * PlaybackController. It keeps a playback notification showing elapsed and total time, and turns
 * package-scoped broadcasts into player or navigation calls. onCreate raises serviceRunning,
 * registers with EventBus, and listens for the pause, play, next, previous and stop actions.
 * onStartCommand takes what to show from the intent's extras or, when there are none, from
 * PlaybackController's current video. It then goes foreground and starts notificationUpdater on a
 * main-thread handler. onDestroy unregisters, clears the flag and cancels the notification.
 */
package com.dallavel.gplayer.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.floatwindow.FloatVideoWindow;
import com.dallavel.gplayer.model.MediaSource;
import com.dallavel.gplayer.player.PlaybackController;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.jaylin.mvparch.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    /**
     * Read by PlaybackController to decide whether to drive this service's player. Raised in
     * onCreate and cleared by stopPlayback and onDestroy.
     */
    public static AtomicBoolean serviceRunning = new AtomicBoolean(false);
    /**
     * The single player instance, replaced only through setPlayer.
     */
    private static IMediaPlayer player;
    private boolean fromThirdParty;
    private int fromType;
    private Uri uri;
    private String videoPath;
    private String title;
    /**
     * Last formatted time. updateTimeText returns it unchanged while nothing is playing, so a
     * paused notification keeps the last position.
     */
    private String timeText = "00:00/00:00";
    StringBuilder timeBuilder;
    Formatter timeFormatter;
    private boolean isFileMode;
    Handler handler;
    private BroadcastReceiver actionReceiver;

    /**
     * Clears the flag before requesting the stop, so PlaybackController stops routing playback
     * here even before onDestroy runs.
     */
    public static void stopPlayback(Context context) {
        serviceRunning.set(false);
        context.stopService(createIntent(context));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    /**
     * Sticky delivery lets a MediaSource posted before registration still arrive. Removing the
     * sticky event keeps a later registration from receiving it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void addFloatVideo(MediaSource source) {
        EventBus.getDefault().removeStickyEvent(source);
        // Play with float
        FloatVideoWindow.show(getApplicationContext(), source.uri, source.type, source.tracks);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.log("onCreate");
        super.onCreate();
        serviceRunning.set(true);
        EventBus.getDefault().register(this);
        // Actions are prefixed with the package name. TimerJobService sends the same ".PAUSE" form
        // to pause playback.
        String action_pause = getPackageName() + ".PAUSE";
        String action_play = getPackageName() + ".PLAY";
        String action_next = getPackageName() + ".NEXT";
        String action_previous = getPackageName() + ".PREVIOUS";
        String action_stop = getPackageName() + ".STOP_SERVICE";
        IntentFilter filter = new IntentFilter(action_pause);
        filter.addAction(action_play);
        filter.addAction(action_next);
        filter.addAction(action_previous);
        filter.addAction(action_stop);
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Stop pauses and saves the position, drops pending notification updates, stops
                // the service and dismisses the float window.
                if (action.equals(action_stop)) { //stop service
                    Logger.log(action_stop);
                    // Pause and delete timer task
                    if (getPlayer() != null) {
                        if (getPlayer().isPlaying()) {
                            getPlayer().pause();

                            SettingsHelper.savePausePosition(getApplicationContext(), getPlayer().getCurrentPosition());
                        }
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    // Service is stopped
                    stopPlayback(context);
                    // Dismiss window
                    FloatVideoWindow.dismiss(false);
                } else if (action.equals(action_pause)) { //pause
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                            SettingsHelper.savePausePosition(getApplicationContext(), getPlayer().getCurrentPosition());
                        }
                    }
                    if (FloatVideoWindow.playButton != null) {
                        FloatVideoWindow.playButton.setImageLevel(0);
                    }

                    // removeCallbacksAndMessages also drops the updater's scheduled run. Posting
                    // it once immediately refreshes the play/pause action and time without
                    // starting a second loop.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.post(notificationUpdater);
                    }
                } else if (action.equals(action_play)) { //play
                    if (player != null) {
                        if (!player.isPlaying()) {
                            player.start();
                        }
                    }
                    if (FloatVideoWindow.playButton != null) {
                        FloatVideoWindow.playButton.setImageLevel(1);
                    }

                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.post(notificationUpdater);
                    }
                } else if (action.equals(action_next)) { //next
                    // In file mode there is no album list to move through, so next and previous
                    // only show a hint.
                    if (isFileMode) {
                        Toast.makeText(context, R.string.please_enter_music_or_video_list, Toast.LENGTH_LONG).show();
                    } else {
                        SharedPreferences sharedPreferences =
                                getSharedPreferences("Pref", MODE_PRIVATE);
                        int mode = sharedPreferences.getInt("key_loop_item", 0);
                        // Mode 2 picks a random file. Every other mode calls playNext(true), so a
                        // pressed next always wraps, unlike a completion in mode 1.
                        switch (mode) {
                            case 0:
                                getPlayerManager().playNext(true);//forcefully
                                break;
                            case 1:
                                getPlayerManager().playNext(true);
                                break;
                            case 2:
                                getPlayerManager().playRandom();
                                break;
                            case 3:
                                getPlayerManager().playNext(true);
                                break;
                            case 4:
                                getPlayerManager().playNext(true);
                                break;
                        }
                    }
                } else if (action.equals(action_previous)) { //previous
                    if (isFileMode) {
                        Toast.makeText(context, R.string.please_enter_music_or_video_list, Toast.LENGTH_LONG).show();
                    } else {
                        SharedPreferences sharedPreferences =
                                getSharedPreferences("Pref", MODE_PRIVATE);
                        int mode = sharedPreferences.getInt("key_loop_item", 0);
                        // Mode 2 picks a random file, and every other mode goes to playPrevious.
                        switch (mode) {
                            case 0:
                                getPlayerManager().playPrevious();
                                break;
                            case 1:
                                getPlayerManager().playPrevious();
                                break;
                            case 2:
                                getPlayerManager().playRandom();
                                break;
                            case 3:
                                getPlayerManager().playPrevious();
                                break;
                            case 4:
                                getPlayerManager().playPrevious();
                                break;
                        }
                    }
                }
            }
        };
        registerReceiver(actionReceiver, filter);
        // The receiver tolerates a null handler, since handler is assigned after registration and
        // cleared in onDestroy.
        handler = new Handler(Looper.getMainLooper());
    }

    private PlaybackController getPlayerManager() {
        // Passes the application context, so the singleton never stores this service as its
        // context.
        return PlaybackController.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The time text is taken before the extras are read and is shown in the initial
            // notification.
            String timePosition = updateTimeText();
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                isFileMode = extras.getBoolean(getPackageName() + ".file");
                Uri uriType = extras.getParcelable(getPackageName() + ".uriType");
                // A Uri takes precedence. When one is given, videoPath keeps its earlier value.
                if (uriType != null) {
                    uri = uriType;
                } else {
                    videoPath = extras.getString(getPackageName() + ".videoPath");
                }

                title = extras.getString(getPackageName() + ".title");
                fromThirdParty = extras.getBoolean(getPackageName() + ".third");
                fromType = extras.getInt(getPackageName() + ".from_type", -1);
            } else {
                // No extras is the case of PlaybackController.playVideo restarting the service. An
                // optional positionInAlbum of -1 means the extra is absent.
                int currentIndex = intent.getIntExtra(getPackageName() + ".positionInAlbum", -1);
                if (currentIndex != -1) {
                    Logger.log("currentIndex:" + currentIndex);
                    getPlayerManager().setCurrentIndex(currentIndex);
                }
                VideoFileData currentVideo = getPlayerManager().getCurrentVideo();
                if (currentVideo != null) {
                    title = currentVideo.name;
                    videoPath = currentVideo.path;// 从播放管理中获取
                } else {
                    title = "";
                    videoPath = "";
                }
                isFileMode = false;// current play info
                fromThirdParty = false;
                fromType = 2;
            }

            Notification notification = NotificationHelper.createPlaybackNotification(this, title, timePosition,
                    videoPath, uri, fromThirdParty, isFileMode, fromType);
            // The id 2018 is shared by startForeground, the updater's notify and the cancel in
            // onDestroy, so they all address one notification.
            startForeground(2018, notification);
            // Removing before posting keeps repeated start commands from running several update
            // loops at once.
            handler.removeCallbacks(notificationUpdater);
            handler.post(notificationUpdater);
        }

        Logger.log("onStartCommand: isFromThirdParty:" + fromThirdParty + " videoPath:" + videoPath);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lazily creates the builder and formatter that formatTime writes into, so formatTime must not
     * run before the first call here.
     */
    private String updateTimeText() {
        if (timeBuilder == null) {
            timeBuilder = new StringBuilder();
        }
        if (timeFormatter == null) {
            timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        }

        if (getPlayer() != null) {
            if (getPlayer().isPlaying()) {
                // Durations and positions are narrowed from long milliseconds to int before
                // formatting.
                int duration = (int) getPlayer().getDuration();
                int position = (int) getPlayer().getCurrentPosition();
                timeText = formatTime(position) + "/" + formatTime(duration);
                return timeText;
            }
        }
        return timeText;
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first, so PlaybackController stops using this service while teardown
        // runs.
        serviceRunning.set(false);
        unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        handler.removeCallbacks(notificationUpdater);
        handler = null;
        NotificationManagerCompat.from(getApplicationContext()).cancel(2018);
        Logger.log("onDestroy");
        super.onDestroy();
    }

    /**
     * Passing null also dismisses the float window. A different previous player is stopped if
     * playing and released, while passing the same instance keeps it alive.
     */
    public static void setPlayer(IMediaPlayer iMediaPlayer) {
        if (iMediaPlayer == null) {
            FloatVideoWindow.dismiss(true);
        }
        if (player != null) {
            if (player != iMediaPlayer) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        }
        player = iMediaPlayer;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

    /**
     * Builds the notification once and rebuilds it when the title changes. Otherwise it only
     * patches the time text and replaces action 1 with a fresh play/pause action, then posts the
     * notification and reschedules itself.
     */
    private final Runnable notificationUpdater = new Runnable() {
        String lastTitle;
        Notification notification;

        @Override
        public void run() {
            String timePosition = updateTimeText();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            if (notification == null) {
                notification = NotificationHelper.createPlaybackNotification(getApplicationContext(),
                        title, timePosition, videoPath, uri,
                        fromThirdParty, isFileMode, fromType);
            }
            if (lastTitle == null) {
                lastTitle = title;
            } else if (!lastTitle.equals(title)) {//刷新
                lastTitle = title;
                notification = NotificationHelper.createPlaybackNotification(getApplicationContext(),
                        title, timePosition, videoPath, uri,
                        fromThirdParty, isFileMode, fromType);
            } else {
                notification.extras.putString(Notification.EXTRA_TEXT, timePosition);
                notification.actions[1] = NotificationHelper.getPlayPauseAction(getApplicationContext());//会定时更新
                Logger.log("Notification.EXTRA_TEXT");
            }
            notificationManager.notify(2018, notification);

            int pos = 0;
            if (getPlayer() != null) {
                if (getPlayer().isPlaying()) {
                    pos = (int) getPlayer().getCurrentPosition();
                }
            }
            // run every full second
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Schedules the next run just past the next whole second of playback. Example: at
            // 12,345 ms the delay is 1000 - 345 + 100 = 755 ms, landing at about 13,100 ms. When
            // paused, pos is 0 and the delay is 1,100 ms.
            handler.postDelayed(this, 1000 - (pos % 1000) + 100);
        }
    };

    /**
     * Example: 3,725,000 ms gives 3,725 s and "1:02:05", while 65,000 ms gives "01:05". The shared
     * builder is cleared first because the formatter appends to it, and toString copies the result
     * before the next call reuses the builder.
     */
    public String formatTime(int ms) {
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        timeBuilder.setLength(0);
        return (hours > 0) ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
