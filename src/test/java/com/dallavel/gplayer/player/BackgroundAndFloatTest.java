/*
 * Tests that leaving the player screen hands playback to MediaPlayerService, whose foreground
 * notification then controls it, and that the float window can take playback over. Background play
 * is turned on through PlayerPreferences, and "key_loop_item" set to 4 makes completion wrap to
 * the album's first file. Robolectric only records a service start, so each test takes the
 * recorded intent and starts the service itself through the base class. The player is read from
 * the static MediaPlayerService.getPlayer(), and the same instance keeps playing across the
 * hand-off.
 */
package com.dallavel.gplayer.player;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.floatwindow.FloatVideoWindow;
import com.dallavel.gplayer.services.MediaPlayerService;
import com.dallavel.gplayer.settings.PlayerPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundAndFloatTest extends PlayerTestBase {
    /**
     * Prefix of the extra keys on the intents the player sends.
     */
    private final String pkg = app.getPackageName();

    /**
     * Fires the PendingIntent of the notification action at the given index, then idles so its
     * effect lands.
     */
    private static void send(Notification n, int action) throws Exception {
        n.actions[action].actionIntent.send();
        idle(10);
    }

    @Test
    public void leavingThePlayerHandsItToTheServiceWhoseNotificationControlsIt() throws Exception {
        new PlayerPreferences(app).setBackgroundPlayEnabled(true);
        prefs.edit().putInt("key_loop_item", 4).apply();
        VideoFileData a1 = video("A", "a1.mp4", 2000);
        VideoFileData a2 = video("A", "a2.mp4", 3000);
        albums(a1, a2);
        VideoPlayerActivity p = playAlbum(a1, 0);
        // Stopping the screen hands off playback; in an album the service intent carries no
        // extras.
        controller(p).pause().stop();

        IMediaPlayer player = MediaPlayerService.getPlayer();
        assertTrue(player.isPlaying());
        Intent started = shadowOf(app).getNextStartedService();
        assertNull(started.getExtras());
        MediaPlayerService service = startService(started);
        assertTrue(MediaPlayerService.serviceRunning.get());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("a1.mp4", n.extras.getString(Notification.EXTRA_TITLE));
        // By index, as used below, action 1 pauses, action 2 skips to the next file and action 3
        // stops the service.
        assertEquals(4, n.actions.length);

        send(n, 1);
        assertFalse(player.isPlaying());
        send(n, 2);
        idle(300);
        assertSame(a2, PlaybackController.getInstance(app).getCurrentVideo());
        assertEquals(3000, player.getDuration());
        assertTrue(player.isPlaying());
        // Completion in the background follows the loop mode: wrap to the first file.
        idle(3000);
        assertSame(a1, PlaybackController.getInstance(app).getCurrentVideo());
        assertEquals(2000, player.getDuration());

        // Stopping from the notification ends both the service and playback.
        send(n, 3);
        assertFalse(MediaPlayerService.serviceRunning.get());
        assertFalse(player.isPlaying());
    }

    @Test
    public void reopeningFromTheNotificationGoesOnFromTheLivePosition() throws Exception {
        new PlayerPreferences(app).setBackgroundPlayEnabled(true);
        VideoFileData a1 = video("A", "a1.mp4", 60000);
        albums(a1);
        VideoPlayerActivity p = playAlbum(a1, 0);
        // After Home, in either order of onNewIntent and onStart; then after Back, in a new screen.
        for (int way = 0; way < 3; way++) {
            // Each round plays 1400 ms in the screen, 4800 ms in the service and 600 ms after
            // reopening; three rounds total 20400 ms, well within the 60000 ms file, so it never
            // completes. The shown position must lie in [live, live + 1000), which shows playback
            // resumed from the service's position.
            idle(1400);
            controller(p).pause().stop();
            if (way == 2) {
                controller(p).destroy();
            }
            MediaPlayerService service = startService(shadowOf(app).getNextStartedService());
            idle(4800);
            long live = MediaPlayerService.getPlayer().getCurrentPosition();
            Intent content = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
            if (way == 0) {
                controller(p).newIntent(content).restart().resume();
            } else if (way == 1) {
                controller(p).restart();
                controller(p).newIntent(content).resume();
            } else {
                p = start(content);
            }
            idle(600);
            assertTrue(shownPosition(p) >= live);
            assertTrue(shownPosition(p) < live + 1000);
        }
    }

    @Test
    public void handOffOnlyWhenTheSwitchIsOn() {
        VideoFileData clip = video("Download", "clip.mp4", 60000);
        Uri uri = Uri.fromFile(new File(clip.path));
        // Without the switch, leaving the screen starts no service and creates no shared player.
        VideoPlayerActivity p = launch(() -> VideoLauncher.playUri(app, 1, uri, clip.path, "Clip", false));
        controller(p).pause().stop();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(MediaPlayerService.getPlayer());
        assertEquals(0, playLevel(p));

        new PlayerPreferences(app).setBackgroundPlayEnabled(true);
        controller(p).restart().resume();
        click(p, R.id.playPauseBtn);
        controller(p).pause().stop();
        // With the switch on, a single file is handed off by its uri extra, and the notification
        // shows the title passed to the launcher.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(uri, started.getParcelableExtra(pkg + ".uriType"));
        Notification n = shadowOf(startService(started)).getLastForegroundNotification();
        assertEquals("Clip", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(MediaPlayerService.getPlayer().isPlaying());
    }

    @Test
    public void floatWindowAfterTheOverlayPermissionTakesOverPlayback() throws Exception {
        new PlayerPreferences(app).setBackgroundPlayEnabled(true);
        prefs.edit().putInt("key_loop_item", 4).apply();
        VideoFileData a1 = video("A", "a1.mp4", 2000);
        VideoFileData a2 = video("A", "a2.mp4", 3000);
        albums(a1, a2);
        // With no overlay permission, the float button's dialog leads to a request for the
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        VideoPlayerActivity p = playAlbum(a1, 0);

        click(p, R.id.floatBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        ShadowActivity.IntentForResult request;
        // Other activities may have been started first, so they are skipped until the request with
        // code 89.
        do {
            request = shadowOf(p).getNextStartedActivityForResult();
        } while (request.requestCode != 89);
        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission finishes the player screen, and the service started next opens
        // the float window.
        shadowOf(p).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(10);
        assertTrue(p.isFinishing());
        controller(p).pause().stop().destroy();

        startService(shadowOf(app).getNextStartedService());
        assertNotNull(FloatVideoWindow.videoView);
        idle(300);
        float dp = app.getResources().getDisplayMetrics().density;
        View window = FloatVideoWindow.videoView.getRootView();
        // The window is 240 x 135 dp, converted to pixels by the screen density.
        assertEquals(Math.round(240 * dp), window.getWidth());
        assertEquals(Math.round(135 * dp), window.getHeight());
        IMediaPlayer floatPlayer = MediaPlayerService.getPlayer();
        assertTrue(floatPlayer.isPlaying());
        // Level 1 of the play button's drawable goes with playing, level 0 with paused.
        assertEquals(1, FloatVideoWindow.playButton.getDrawable().getLevel());

        FloatVideoWindow.playButton.performClick();
        idle(10);
        assertFalse(floatPlayer.isPlaying());
        assertEquals(0, FloatVideoWindow.playButton.getDrawable().getLevel());
        FloatVideoWindow.playButton.performClick();
        // The 2000 ms a1 completes within 2500 ms, and loop mode moves on to a2 in the same player
        // instance.
        idle(2500);
        assertSame(a2, PlaybackController.getInstance(app).getCurrentVideo());
        assertSame(floatPlayer, MediaPlayerService.getPlayer());
        assertEquals(3000, floatPlayer.getDuration());
        assertTrue(floatPlayer.isPlaying());
    }
}
