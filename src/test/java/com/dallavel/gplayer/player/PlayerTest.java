/*
 * Drives the video player end to end through the helpers of PlayerTestBase. Each test builds album
 * lists from registered media files, launches VideoPlayerActivity the way the app's screens do,
 * and moves the main looper clock with idle() so playback, completion and timers run. Results are
 * read from three places: the PlaybackController singleton, the "Pref" preferences, and the
 * player's views (title text, play button level, seek bar maximum). Every file gets its own
 * duration, so the seek bar maximum shows which item is loaded.
 */
package com.dallavel.gplayer.player;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dallavel.gplayer.MainActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoAlbumData;
import com.dallavel.gplayer.VideoAlbumLoader;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.services.TimerJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PlayerTest extends PlayerTestBase {
    /**
     * The extras keys in the music test are built by prefixing this package name.
     */
    private final String pkg = app.getPackageName();

    private static String title(VideoPlayerActivity p) {
        return ((TextView) p.findViewById(R.id.playerTitleTv)).getText().toString();
    }

    @Test
    public void playFromAlbumSetsTheQueueAndPlays() throws Exception {
        VideoFileData a = video("Movies", "a.mp4", 4000);
        VideoFileData b = video("Movies", "b.mp4", 6000);
        albums(a, b);
        // Position 1 is b's index inside the Movies list, which holds a then b.
        VideoPlayerActivity p = playAlbum(b, 1);

        PlaybackController pc = PlaybackController.getInstance(app);
        assertSame(b, pc.getCurrentVideo());
        assertEquals(1, pc.getCurrentIndex());
        assertSame(p, pc.getListener());
        // The queue is the loader's own list object, not a copy, so changes to that list show up
        // in the queue.
        assertSame(VideoAlbumLoader.videoAlbums, PlaybackController.playList);
        // b.id is 2, because the base numbers files from 1 for each test instance.
        assertEquals(b.id, prefs.getLong("playing_video_id", -1));
        assertEquals("b.mp4", title(p));
        assertEquals(1, playLevel(p));
        assertEquals(6000, shownDuration(p));
        // Exactly one row, so a single play does not write duplicate recent entries.
        assertEquals(1, recentRows(b.path));
    }

    @Test
    public void albumExtrasWithoutFromTypePlayTheMusicQueue() {
        VideoFileData song = video("Songs", "s.mp3", 5000);
        // albums() also replaces the loader's video list; only the music list is set explicitly
        // here.
        VideoAlbumLoader.musicAlbums = albums(song);
        // As MusicFragment starts the player.
        VideoPlayerActivity p = start(new Intent(app, VideoPlayerActivity.class)
                .putExtra(pkg + "isMusic", true)
                .putExtra(pkg + ".videoData", song)
                .putExtra(pkg + ".positionInAlbum", 0));

        PlaybackController pc = PlaybackController.getInstance(app);
        // With isMusic set and no from-type extra, the controller is expected to be in favorite
        // mode, which serves the music queue.
        assertTrue(pc.isFavoriteMode());
        assertSame(song, pc.getCurrentVideo());
        assertEquals(5000, shownDuration(p));
    }

    @Test
    public void playUriPlaysItAndLeavesTheQueue() throws Exception {
        VideoFileData clip = video("Download", "clip.mp4", 7000);
        Uri uri = Uri.fromFile(new File(clip.path));
        // Plays by file Uri; the base registered this Uri with the same 7000 ms duration as the
        // path.
        VideoPlayerActivity p = launch(() -> VideoLauncher.playUri(app, 1, uri, clip.path, "Clip", false));

        assertEquals("Clip", title(p));
        assertEquals(1, playLevel(p));
        assertEquals(7000, shownDuration(p));
        // A Uri play loads no queue item, so the controller keeps no current video.
        assertNull(PlaybackController.getInstance(app).getCurrentVideo());
        assertEquals(1, recentRows(clip.path));

        // With no queue, next shows a toast and does not change the item.
        click(p, R.id.nextBtn);
        assertEquals(app.getString(R.string.please_enter_music_or_video_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPreviousWalkTheListsAndWrap() {
        VideoFileData a1 = video("A", "a1.mp4", 1000);
        VideoFileData a2 = video("A", "a2.mp4", 2000);
        VideoFileData b1 = video("B", "b1.mp4", 3000);
        albums(a1, a2, b1);
        // a2 is the last file of list A, so next has to cross into list B.
        VideoPlayerActivity p = playAlbum(a2, 1);

        click(p, R.id.nextBtn);
        idle(300);
        // The 300 ms idle covers the 100 ms preparation delay, so the title and seek bar now
        // belong to b1.
        assertEquals("b1.mp4", title(p));
        assertEquals(3000, shownDuration(p));
        click(p, R.id.prevBtn);
        // Two steps back go b1 → a2 → a1.
        click(p, R.id.prevBtn);
        idle(300);
        assertSame(a1, PlaybackController.getInstance(app).getCurrentVideo());
        assertEquals(1000, shownDuration(p));
        // Previous from the first file of the first list wraps to the last file of the last list.
        click(p, R.id.prevBtn);
        idle(300);
        assertEquals("b1.mp4", title(p));
        assertEquals(1, playLevel(p));
    }

    /** Each loop mode's choice when the last file of the last list completes. */
    @Test
    public void loopModeDecidesWhatFollowsACompletedItem() {
        VideoFileData a1 = video("A", "a1.mp4", 1000);
        VideoFileData b1 = video("B", "b1.mp4", 2000);
        albums(a1, b1);
        // Expected title and play level after b1 (2000 ms) ends under modes 0 to 4. Mode 0 stops
        // on b1 at its end. Mode 1 stops too, with a toast. Mode 2 only has to keep playing. Mode
        // 3 repeats b1. Mode 4 wraps to a1.
        String[] expected = {"b1.mp4 0", "b1.mp4 0", null, "b1.mp4 1", "a1.mp4 1"};
        for (int mode = 0; mode < 5; mode++) {
            prefs.edit().putInt("key_loop_item", mode).apply();
            // Clears the saved position so b1 starts from 0 in each round, instead of resuming
            // where the last round stopped.
            prefs.edit().remove("pause_position").apply();
            VideoPlayerActivity p = playAlbum(b1, 0);
            // Clears the toast history, so the toast checked for mode 1 comes from this round.
            ShadowToast.reset();
            // 2500 ms goes past b1's 2000 ms end, so the completion has taken place.
            idle(2500);
            if (expected[mode] != null) {
                assertEquals("mode " + mode, expected[mode], title(p) + " " + playLevel(p));
            } else {
                assertEquals(1, playLevel(p));
            }
            assertTrue(prefs.getBoolean("though_play", false));
            if (mode == 0) {
                // In mode 0 the saved pause position is b1's full length, 2000.
                assertEquals(2000, prefs.getLong("pause_position", 0));
            }
            if (mode == 1) {
                assertEquals(app.getString(R.string.play_end), ShadowToast.getTextOfLatestToast());
            }
            // Destroys this round's activity, which closeAll then skips because its state is
            // DESTROYED.
            controller(p).pause().stop().destroy();
        }
    }

    @Test
    public void loopButtonCyclesTheModes() {
        VideoFileData a1 = video("A", "a1.mp4", 1000);
        albums(a1);
        VideoPlayerActivity p = playAlbum(a1, 0);
        // The cycle starts from mode 3, so two clicks give 4 and then wrap to 0.
        prefs.edit().putInt("key_loop_item", 3).apply();
        click(p, R.id.loopModeBtn);
        assertEquals(4, prefs.getInt("key_loop_item", -1));
        click(p, R.id.loopModeBtn);
        assertEquals(0, prefs.getInt("key_loop_item", -1));
        // The toast names the new mode, taken from the loop_modes array at its index.
        assertEquals(app.getResources().getStringArray(R.array.loop_modes)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void randomReachesEveryFile() {
        VideoFileData a1 = video("A", "a1.mp4", 1000);
        VideoFileData b1 = video("B", "b1.mp4", 1000);
        VideoFileData b2 = video("B", "b2.mp4", 1000);
        albums(a1, b1, b2);
        PlaybackController pc = PlaybackController.getInstance(app);
        // Favorite mode is turned off, so the draw takes from the lists albums() installed rather
        // than from the music queue.
        pc.setFavoriteMode(false);
        Set<VideoFileData> played = new HashSet<>();
        // If each draw picked each of the three files with equal chance, missing one in 60 draws
        // would have odds of about 3·(2/3)^60, near 1e-10.
        for (int i = 0; i < 60; i++) {
            pc.playRandom();
            played.add(pc.getCurrentVideo());
        }
        assertEquals(3, played.size());
    }

    /** Next and previous pass over a list that has no files, also when previous wraps to the end. */
    @Test
    public void nextAndPreviousPassOverAnEmptyList() {
        VideoFileData a1 = video("A", "a1.mp4", 1000);
        VideoFileData c1 = video("C", "c1.mp4", 1000);
        List<VideoAlbumData> list = albums(a1, c1);
        // A list with no files, placed between A and C to give A, B(empty), C.
        VideoAlbumData empty = new VideoAlbumData() { };
        empty.albumName = "B";
        empty.videoFiles = new ArrayList<>();
        list.add(1, empty);
        PlaybackController pc = PlaybackController.getInstance(app);
        pc.setFavoriteMode(false);
        pc.setCurrentVideo(a1);
        pc.setCurrentIndex(0);
        // a1 is the only file in A, so next has to skip the empty B and land on c1.
        pc.playNext(false);
        assertSame(c1, pc.getCurrentVideo());
        pc.playPrevious();
        assertSame(a1, pc.getCurrentVideo());
        // The list becomes A, B, C, B, so previous from a1 wraps onto an empty list and has to
        // keep moving back to C.
        list.add(empty);
        pc.playPrevious();
        assertSame(c1, pc.getCurrentVideo());
        // The index is c1's position inside C.
        assertEquals(0, pc.getCurrentIndex());
    }

    private void chooseTimer(VideoPlayerActivity p, int item) {
        // Opens the timer dialog and clicks the item at index item; the 10 ms idle lets the choice
        // be handled.
        click(p, R.id.timerBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle(10);
    }

    @Test
    public void sleepTimerPausesWhenItsJobRuns() {
        // 600000 ms is ten minutes, so the file does not end during the test.
        VideoFileData a1 = video("A", "a1.mp4", 600000);
        albums(a1);
        VideoPlayerActivity p = playAlbum(a1, 0);
        idle(2000);
        chooseTimer(p, 1);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(VideoPlayerActivity.TIMER_JOB_ID);
        // Item 1 schedules the job 15 × 60000 = 900000 ms ahead.
        assertEquals(15 * 60000L, job.getMinLatencyMillis());
        assertEquals(TimerJobService.class.getName(), job.getService().getClassName());
        assertEquals(1, prefs.getInt("key_item_timer", -1));

        // Runs the job as the scheduler would once the delay is over; the test passes null
        // parameters.
        Robolectric.buildService(TimerJobService.class).create().get().onStartJob(null);
        idle(10);
        assertEquals(0, playLevel(p));
        assertEquals(0, prefs.getInt("key_item_timer", -1));
        // Playback ran for at least the 2000 ms of idle before the pause.
        assertTrue(prefs.getLong("pause_position", 0) >= 2000);

        chooseTimer(p, 2);
        chooseTimer(p, 0);
        // Choosing item 0 after item 2 leaves no pending job, so item 0 cancels the timer.
        assertNull(scheduler.getPendingJob(VideoPlayerActivity.TIMER_JOB_ID));
    }

    /** Timer item 5 stops after this item once, whatever the loop mode, then the mode applies again. */
    @Test
    public void stopAfterThisItemHoldsForOneCompletion() {
        VideoFileData a1 = video("A", "a1.mp4", 1000);
        VideoFileData a2 = video("A", "a2.mp4", 2000);
        albums(a1, a2);
        // Mode 4 would go on to the next file, which shows that item 5 overrides it.
        prefs.edit().putInt("key_loop_item", 4).apply();
        VideoPlayerActivity p = playAlbum(a1, 0);
        chooseTimer(p, 5);
        // a1 is 1000 ms long, so it completes within the 1500 ms.
        idle(1500);
        assertEquals("a1.mp4", title(p));
        assertEquals(0, playLevel(p));
        assertEquals(0, prefs.getInt("key_item_timer", -1));

        // The one-time stop has been used, so the next completion follows mode 4 and moves on to
        // a2.
        click(p, R.id.playPauseBtn);
        idle(1500);
        assertEquals("a2.mp4", title(p));
        assertEquals(1, playLevel(p));
    }

    @Test
    public void theSameVideoResumesWhereItWasPausedAndThePlayAsksForARating() {
        VideoFileData a1 = video("A", "a1.mp4", 10000);
        albums(a1);
        VideoPlayerActivity p = playAlbum(a1, 0);
        idle(3000);
        click(p, R.id.playPauseBtn);
        // Runs the first activity down before the same video is launched again.
        controller(p).pause().stop().destroy();

        p = playAlbum(a1, 0);
        // The second launch resumes at least at the 3000 ms played before the pause.
        assertTrue(shownPosition(p) >= 3000);
        // 3000 + 8000 goes past the 10000 ms length, so the play completes and sets though_play.
        idle(8000);
        assertTrue(prefs.getBoolean("though_play", false));

        // When MainActivity starts with though_play set, it shows a dialog and clears the flag.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.getBoolean("though_play", true));
    }
}
