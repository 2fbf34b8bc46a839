/*
 * Plays one video on a player owned by this screen, with the surface coming from a TextureView.
 * handleIntent chooses a mode. In album form it sets the PlaybackController queue and goes through
 * showVideoPath, which PlaybackController can also call as the PlayerCallback. In URI form it
 * prepares the uri directly. onPrepared seeks to any pending position and starts, and onCompletion
 * applies the loop mode read from the "Pref" preferences. The same player is handed to
 * MediaPlayerService in onStop or for the float window, and taken back in onStart. onDestroy
 * releases it only if the service does not hold it. A main-thread ticker drives the seek bar, the
 * time text and the SRT subtitles.
 */
package com.dallavel.gplayer.player;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavel.gplayer.BaseToolbarActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.comm.util.FileUtil;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.model.BoolFlag;
import com.dallavel.gplayer.model.MediaSource;
import com.dallavel.gplayer.services.MediaPlayerService;
import com.dallavel.gplayer.services.TimerJobService;
import com.dallavel.gplayer.settings.PlayerPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import top.jaylin.mvparch.Logger;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player screen. Album launches (from_type 2, or a videoData extra without from_type) play
 * through the PlaybackController queue; URI launches (from_type 0 stream, 1 local) play one uri.
 * Leaving the screen hands the player to MediaPlayerService when background play is on.
 */
public class VideoPlayerActivity extends BaseToolbarActivity implements PlaybackController.PlayerCallback,
        TextureView.SurfaceTextureListener {
    /**
     * Scheduling a job with the same id replaces the pending one, so only one sleep timer exists
     * at a time.
     */
    static final int TIMER_JOB_ID = 2019;
    /**
     * Minutes of the timer_items entries 1-4; 0 is off and 5 stops after this item.
     */
    private static final int[] TIMER_MINUTES = {0, 15, 30, 60, 90};
    /**
     * Groups 1-4 are the start and groups 5-8 the end (hours, minutes, seconds, milliseconds). A
     * comma or a dot may separate the milliseconds, and trailing text on the line is allowed.
     */
    private static final Pattern CUE_TIME = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3}).*");

    /**
     * Runs the ticker on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackController controller;
    /**
     * Created once in onCreate and reset for each new source; owned by the service while it holds
     * it.
     */
    private IMediaPlayer player;
    private SharedPreferences prefs;
    private BroadcastReceiver pauseReceiver;
    private Surface surface;
    private TextView titleTv;
    private TextView positionTv;
    private TextView subtitleTv;
    private SeekBar seekBar;
    private ImageView playPauseBtn;
    private ImageView loopModeBtn;

    private boolean albumForm;
    /**
     * Is -1 when the extra is missing, and is forced to 2 in album form.
     */
    private int fromType;
    /**
     * Set only in URI form.
     */
    private Uri uri;
    /**
     * Set only in album form, by showVideoPath.
     */
    private String videoPath;
    /**
     * Key of the subtitle choice: the album path or the launch uri.
     */
    private String videoKey;
    /**
     * Milliseconds to seek to on the next prepare; consumed and cleared in onPrepared.
     */
    private long pendingSeek;
    /**
     * Null when no subtitle file is chosen or the file could not be read.
     */
    private List<Cue> cues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        prefs = getSharedPreferences("Pref", MODE_PRIVATE);
        titleTv = findViewById(R.id.playerTitleTv);
        positionTv = findViewById(R.id.positionTv);
        subtitleTv = findViewById(R.id.subtitleTv);
        seekBar = findViewById(R.id.seekBar);
        playPauseBtn = findViewById(R.id.playPauseBtn);
        loopModeBtn = findViewById(R.id.loopModeBtn);
        // The icon level is the loop mode 0-4.
        loopModeBtn.setImageLevel(prefs.getInt("key_loop_item", 0));
        ((TextureView) findViewById(R.id.playerSurface)).setSurfaceTextureListener(this);
        playPauseBtn.setOnClickListener(v -> togglePlay());
        findViewById(R.id.nextBtn).setOnClickListener(v -> skip(true));
        findViewById(R.id.prevBtn).setOnClickListener(v -> skip(false));
        loopModeBtn.setOnClickListener(v -> nextLoopMode());
        findViewById(R.id.timerBtn).setOnClickListener(v -> showTimerDialog());
        findViewById(R.id.floatBtn).setOnClickListener(v -> onFloatClicked());
        findViewById(R.id.subtitleBtn).setOnClickListener(v -> showSubtitleDialog());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; the ticker's own setProgress calls arrive with fromUser
                // false.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        player = new AndroidMediaPlayer();
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(this::onCompletion);
        controller = PlaybackController.getInstance(getApplicationContext());
        // The controller is an application-wide instance, so this listener is cleared in
        // onDestroy.
        controller.setListener(this);
        EventBus.getDefault().register(this);
        // The sleep timer's broadcast: only the service listened to it.
        pauseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A pause only applies while playing, and it also stores the position.
                if (player.isPlaying()) {
                    player.pause();
                    playPauseBtn.setImageLevel(0);
                    savePosition();
                }
            }
        };
        // This is the same action the float window's pause button broadcasts.
        registerReceiver(pauseReceiver, new IntentFilter(getPackageName() + ".PAUSE"));
        handleIntent(getIntent());
        // The ticker starts at once and reposts itself until onDestroy removes it.
        handler.post(ticker);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the newest launch.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String pkg = getPackageName();
        IMediaPlayer held = MediaPlayerService.getPlayer();
        // Another player still runs in the service (reopened from the notification): take over.
        if (MediaPlayerService.serviceRunning.get() && held != null && held != player) {
            // The old player's position is saved before the service stops it and drops it.
            SettingsHelper.savePausePosition(this, held.getCurrentPosition());
            MediaPlayerService.stopPlayback(this);
            MediaPlayerService.setPlayer(null);
        } else if (held == player && player.isPlaying()) {
            // This screen's own player, handed over at Home, plays on: go on from where it is.
            savePosition();
        }
        fromType = intent.getIntExtra(pkg + ".from_type", -1);
        VideoFileData video = intent.getParcelableExtra(pkg + ".videoData");
        // For example, an intent with videoData but no from_type counts as album form.
        albumForm = fromType == 2 || (fromType == -1 && video != null);
        if (albumForm) {
            fromType = 2;
            controller.setFavoriteMode(intent.getBooleanExtra(pkg + "isMusic", false));
            controller.setCurrentIndex(intent.getIntExtra(pkg + ".positionInAlbum", -1));
            controller.setCurrentVideo(video);
            // A saved position applies only when pause_video_id matches this video's id; any other
            // video starts from 0.
            pendingSeek = prefs.getLong("pause_video_id", -1) == video.id ? prefs.getLong("pause_position", 0) : 0;
            showTitle(video.name);
            showVideoPath(video.path);
        } else {
            // A uri extra is required in URI form; its text doubles as the subtitle key.
            uri = intent.getParcelableExtra(pkg + ".uriType");
            videoKey = uri.toString();
            pendingSeek = 0;
            showTitle(intent.getStringExtra(pkg + ".title"));
            try {
                // reset() is needed because the player is reused for every new intent.
                player.reset();
                player.setDataSource(this, uri);
                player.prepareAsync();
            } catch (IOException e) {
                Logger.logError(e);
            }
            loadCues();
        }
    }

    @Override
    public void showTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void showVideoPath(String path) {
        // videoKey follows the path so that each queue item has its own subtitle choice.
        videoPath = path;
        videoKey = path;
        try {
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            Logger.logError(e);
        }
        loadCues();
    }

    @Override
    public void onPlayEnd() {
        playPauseBtn.setImageLevel(0);
    }

    private void onPrepared(IMediaPlayer mp) {
        // Without a surface yet, onSurfaceTextureAvailable attaches one later.
        if (surface != null) {
            mp.setSurface(surface);
        }
        // Mode 0 saves the end position, so only a position short of the end resumes.
        if (pendingSeek > 0 && pendingSeek < mp.getDuration() - 1000) {
            // For example, with a duration of 600000 ms, a pendingSeek of 599500 fails the test
            // and playback starts from 0.
            mp.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        mp.start();
        playPauseBtn.setImageLevel(1);
    }

    /**
     * Applies the loop mode (key_loop_item); a key_item_timer of 5 forces mode 0 once.
     */
    private void onCompletion(IMediaPlayer mp) {
        playPauseBtn.setImageLevel(0);
        prefs.edit().putBoolean("though_play", true).apply();
        int mode = prefs.getInt("key_loop_item", 0);
        if (prefs.getInt("key_item_timer", 0) == 5) {
            prefs.edit().putInt("key_item_timer", 0).apply();
            mode = 0;
        }
        // In URI form only mode 3 repeats; every other mode just stops.
        if (!albumForm) {
            if (mode == 3) {
                mp.seekTo(0);
                mp.start();
                playPauseBtn.setImageLevel(1);
            }
            return;
        }
        // 0 stops and saves the end position, 1 and 4 call playNext with false and true, 2 plays a
        // random item, and 3 replays the current video.
        switch (mode) {
            case 0:
                // The service is stopped only when background play is on and the service is
                // running.
                if (new PlayerPreferences(this).isBackgroundPlayEnabled() && MediaPlayerService.serviceRunning.get()) {
                    MediaPlayerService.stopPlayback(this);
                }
                SettingsHelper.savePausePosition(this, mp.getCurrentPosition());
                break;
            case 1:
                controller.playNext(false);
                break;
            case 2:
                controller.playRandom();
                break;
            case 3:
                controller.playVideo(controller.getCurrentVideo());
                break;
            case 4:
                controller.playNext(true);
                break;
        }
    }

    private void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
            playPauseBtn.setImageLevel(0);
            savePosition();
        } else {
            player.start();
            playPauseBtn.setImageLevel(1);
        }
    }

    private void skip(boolean next) {
        if (!albumForm) {
            // Next and previous need a queue, so URI form only shows a toast.
            Toast.makeText(this, R.string.please_enter_music_or_video_list, Toast.LENGTH_SHORT).show();
        } else if (next) {
            controller.playNext(true);
        } else {
            controller.playPrevious();
        }
    }

    private void nextLoopMode() {
        // The modes wrap around: 4 + 1 gives 0.
        int mode = (prefs.getInt("key_loop_item", 0) + 1) % 5;
        prefs.edit().putInt("key_loop_item", mode).apply();
        loopModeBtn.setImageLevel(mode);
        Toast.makeText(this, getResources().getStringArray(R.array.loop_modes)[mode], Toast.LENGTH_SHORT).show();
    }

    private void showTimerDialog() {
        // The stored timer choice is preselected; the dialog closes on the first pick.
        new AlertDialog.Builder(this)
                .setTitle(R.string.sleep_timer)
                .setSingleChoiceItems(R.array.timer_items, prefs.getInt("key_item_timer", 0), (d, which) -> {
                    setTimer(which);
                    d.dismiss();
                })
                .show();
    }

    /**
     * 1-4 schedule TimerJobService, which broadcasts pkg.PAUSE and clears the pref; 0 and 5 cancel.
     */
    private void setTimer(int which) {
        prefs.edit().putInt("key_item_timer", which).apply();
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        if (which >= 1 && which <= 4) {
            // For example, choice 2 gives 30 * 60000 = 1800000 ms. The same latency and deadline
            // make the job fire at that time.
            long ms = TIMER_MINUTES[which] * 60000L;
            scheduler.schedule(new JobInfo.Builder(TIMER_JOB_ID, new ComponentName(this, TimerJobService.class))
                    .setMinimumLatency(ms).setOverrideDeadline(ms).build());
        } else {
            // Off (0) and stop-after-item (5) need no job; choice 5 is handled in onCompletion.
            scheduler.cancel(TIMER_JOB_ID);
        }
    }

    private void onFloatClicked() {
        // The overlay permission is granted at runtime only from API 23; below that it needs no
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
        } else {
            startFloatWindow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked again instead of relying on resultCode.
        if (requestCode == 89 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            startFloatWindow();
        }
    }

    /**
     * The service shows the window for the sticky MediaSource; the window's player then replaces
     * this one.
     */
    private void startFloatWindow() {
        // Handing over before finish() means onDestroy finds the player held by the service and
        // does not release it.
        handOver();
        // A sticky post still reaches a subscriber that registers later. Album form builds a file
        // uri from videoPath.
        EventBus.getDefault().postSticky(new MediaSource(albumForm ? Uri.fromFile(new File(videoPath)) : uri, fromType, null));
        finish();
    }

    /**
     * Gives the player to MediaPlayerService and starts it; in album form the service reads the
     * queue.
     */
    private void handOver() {
        MediaPlayerService.setPlayer(player);
        Intent service = MediaPlayerService.createIntent(this);
        // URI form has no queue for the service to read, so the source is passed in extras.
        if (!albumForm) {
            String pkg = getPackageName();
            service.putExtra(pkg + ".file", true)
                    .putExtra(pkg + ".uriType", uri)
                    .putExtra(pkg + ".title", titleTv.getText().toString())
                    .putExtra(pkg + ".third", false)
                    .putExtra(pkg + ".from_type", fromType);
        }
        // ContextCompat uses startForegroundService on API 26 and later, and startService before
        // that.
        ContextCompat.startForegroundService(this, service);
    }

    /**
     * Album form only: the saved position is keyed to the queue's current video.
     */
    private void savePosition() {
        if (albumForm) {
            SettingsHelper.savePausePosition(this, player.getCurrentPosition());
        }
    }

    private void showSubtitleDialog() {
        String folder = null;
        if (albumForm) {
            // Album form lists the subtitle files next to the video file.
            folder = new File(videoPath).getParent();
        } else if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            // Streams over http or https have no folder. For other uris the _data column gives a
            // file path, or null, and null lists no files.
            String file = FileUtil.queryColumn(getContentResolver(), uri, "_data");
            folder = file == null ? null : new File(file).getParent();
        }
        SubtitleDialogFragment.newInstance(videoKey, folder).show(getSupportFragmentManager(), "subtitle");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BoolFlag flag) {
        if (flag.enabled && SettingsHelper.isSubtitleOpen(this)) {
            // Reloads subtitles only when the flag is set and subtitles are on.
            loadCues();
        }
    }

    /**
     * Reads the SRT file chosen for videoKey: blocks of an index line, a time line and text lines.
     * A missing or unreadable file leaves no cues.
     */
    private void loadCues() {
        // Old cues are cleared first, so a failed read leaves none instead of stale ones.
        cues = null;
        String path = SettingsHelper.getStringPref(this, videoKey);
        if (path == null) {
            return;
        }
        List<Cue> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            Cue cue = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                Matcher m = CUE_TIME.matcher(line);
                // A time line starts a new cue. Index lines are ignored because the blank line
                // before them has cleared cue.
                if (m.matches()) {
                    cue = new Cue(toMs(m, 1), toMs(m, 5));
                    list.add(cue);
                } else if (line.isEmpty()) {
                    // A blank line ends the current cue.
                    cue = null;
                } else if (cue != null) {
                    // Multi-line cue text is joined with newlines.
                    cue.text = cue.text == null ? line : cue.text + "\n" + line;
                }
            }
            // cues is set only after the whole file has been read.
            cues = list;
        } catch (IOException e) {
            Logger.logError(e);
        }
    }

    private static long toMs(Matcher m, int group) {
        // For example, 01:02:03,456 gives 3600000 + 120000 + 3000 + 456 = 3723456 ms.
        return Long.parseLong(m.group(group)) * 3600000L + Long.parseLong(m.group(group + 1)) * 60000L
                + Long.parseLong(m.group(group + 2)) * 1000L + Long.parseLong(m.group(group + 3));
    }

    private void showCue(long position) {
        String text = null;
        // The scan is linear and takes the first cue that covers the position; the start is
        // inclusive and the end exclusive.
        if (cues != null && SettingsHelper.isSubtitleOpen(this)) {
            for (Cue cue : cues) {
                if (position >= cue.start && position < cue.end) {
                    text = cue.text;
                    break;
                }
            }
        }
        subtitleTv.setText(text);
        // The text view is hidden when no cue applies or the cue has no text.
        subtitleTv.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Refreshes the seek bar, the time text and the subtitle four times a second.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            // The maximum is set on every tick because the duration is only known after prepare.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
            positionTv.setText(formatTime(position) + "/" + formatTime(duration));
            showCue(position);
            handler.postDelayed(this, 250);
        }
    };

    private static String formatTime(long ms) {
        // For example, 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
        long seconds = ms / 1000;
        return seconds >= 3600
                ? String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back from the background: take the player back from the service.
        if (MediaPlayerService.getPlayer() == player) {
            // The player matches only after onStop or the float window handed it over; stopping
            // the service takes it back, and the surface is reattached.
            MediaPlayerService.stopPlayback(this);
            if (surface != null) {
                player.setSurface(surface);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position on each pause, which covers album form only.
        savePosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A paused player stays paused and needs no hand-over.
        if (player.isPlaying()) {
            if (new PlayerPreferences(this).isBackgroundPlayEnabled()) {
                handOver();
            } else {
                player.pause();
                playPauseBtn.setImageLevel(0);
                savePosition();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ticker is removed first, so it never touches views or the player after teardown.
        handler.removeCallbacks(ticker);
        controller.setListener(null);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(pauseReceiver);
        // A player held by the service keeps playing there and must not be released.
        if (MediaPlayerService.getPlayer() != player) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface wraps each texture, since the old one ended in onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    /**
     * A player that plays on in the service must stop drawing into the dying surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (MediaPlayerService.getPlayer() == player) {
            player.setSurface(null);
        }
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * One subtitle block with start and end times in milliseconds. Its text stays null when no
     * text lines follow the time line, and showCue then hides the view.
     */
    private static class Cue {
        final long start;
        final long end;
        String text;

        Cue(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
