/*
 * Holds the setup shared by the player and settings tests. Before each test it puts the app's
 * static state back to its start: the PlaybackController singleton, the service's running flag and
 * the loader's video list. Tests then register media with ShadowMediaPlayer through video(),
 * install lists with albums(), and start the player through launch() or start(), which record each
 * controller. After each test, closeAll winds every recorded activity and service down from
 * whatever state it reached. video() must be called before any code plays that path.
 */
package com.dallavel.gplayer.player;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoAlbumData;
import com.dallavel.gplayer.VideoAlbumLoader;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.services.MediaPlayerService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the player as the app does and does the host's part: media info for every data source,
 * and a fresh process state (the app's singletons) for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    protected final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. The tests read and write the player's keys, such as key_loop_item,
     * in this file, and the player reacts to them.
     */
    protected final SharedPreferences prefs = app.getSharedPreferences("Pref", 0);
    /**
     * Every controller built here is kept, so closeAll can run down its lifecycle.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so ids start again at 1 in every test.
     */
    private long nextId = 1;

    @Before
    public void freshProcessState() throws Exception {
        // instance is a private static field, so it is made accessible and set to null on no
        // object; getInstance then builds a new controller.
        Field instance = PlaybackController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static values outlive a single test, so each one is reset here before the test runs.
        MediaPlayerService.serviceRunning.set(false);
        VideoAlbumLoader.videoAlbums = null;
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : activities) {
            // Steps run only from the state reached. A RESUMED activity gets pause, stop and
            // destroy. A STARTED one gets stop and destroy. An activity the test already destroyed
            // gets nothing.
            Lifecycle.State state = ((FragmentActivity) c.get()).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.RESUMED) {
                c.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                c.stop();
            }
            if (state != Lifecycle.State.DESTROYED) {
                c.destroy();
            }
        }
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        // Clears the service's static player, which would otherwise carry over to the next test.
        MediaPlayerService.setPlayer(null);
        // Sticky events stay on the default EventBus until they are removed.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A file of album folder, playable for durationMs by path and by file uri. */
    protected VideoFileData video(String album, String name, int durationMs) {
        VideoFileData v = new VideoFileData();
        v.id = nextId++;
        v.name = name;
        v.albumName = album;
        // Only the path is computed; no file is created under filesDir.
        v.path = new File(app.getFilesDir(), album + "/" + name).getPath();
        // 100 is the preparation delay in ms, so the 300 ms idle in start() passes it.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.path), info);
        // Also registers the file Uri, because playUri gives the player a Uri instead of the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(v.path))), info);
        return v;
    }

    /** The loader's video list: files grouped by album, in the given order. */
    protected static List<VideoAlbumData> albums(VideoFileData... files) {
        List<VideoAlbumData> list = new ArrayList<>();
        for (VideoFileData f : files) {
            // A new list starts whenever the album name differs from the previous file's. For
            // example, files in A, B, A give three lists, not two.
            if (list.isEmpty() || !list.get(list.size() - 1).albumName.equals(f.albumName)) {
                VideoAlbumData album = new VideoAlbumData() { };
                album.albumName = f.albumName;
                album.videoFiles = new ArrayList<>();
                list.add(album);
            }
            list.get(list.size() - 1).videoFiles.add(f);
        }
        VideoAlbumLoader.videoAlbums = list;
        return list;
    }

    /** Runs a starter of the app, then starts the activity it asked for. */
    protected VideoPlayerActivity launch(Runnable starter) {
        starter.run();
        // Takes the intent the starter issued, so the activity starts with exactly the app's
        // extras.
        return start(shadowOf(app).getNextStartedActivity());
    }

    protected VideoPlayerActivity start(Intent intent) {
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, intent);
        activities.add(c);
        // setup() takes the activity through create, start and resume; the idle lets the player
        // prepare and begin.
        c.setup();
        idle(300);
        return c.get();
    }

    protected VideoPlayerActivity playAlbum(VideoFileData v, int position) {
        // Starts the player as the album screen does, with position as the file's index in its
        // list.
        return launch(() -> VideoLauncher.playFromAlbum(app, 2, v, false, position));
    }

    protected ActivityController<?> controller(VideoPlayerActivity a) {
        for (ActivityController<?> c : activities) {
            if (c.get() == a) {
                return c;
            }
        }
        // Fails when the activity was not built through start().
        throw new AssertionError();
    }

    /** The host creates the service the app asked for and delivers the start. */
    protected MediaPlayerService startService(Intent intent) {
        ServiceController<MediaPlayerService> s = Robolectric.buildService(MediaPlayerService.class, intent);
        services.add(s);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return s.create().startCommand(0, 1).get();
    }

    protected static void idle(long ms) {
        // Moves the main looper clock forward by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // The short idle lets work posted by the click handler run before the test checks
        // anything.
        idle(10);
    }

    /** Level of the play button: 1 playing, 0 paused or ended. */
    protected static int playLevel(android.app.Activity a) {
        return ((ImageView) a.findViewById(R.id.playPauseBtn)).getDrawable().getLevel();
    }

    /** Duration of the playing item as the seek bar shows it; tells the items apart. */
    protected static int shownDuration(android.app.Activity a) {
        return ((SeekBar) a.findViewById(R.id.seekBar)).getMax();
    }

    protected static int shownPosition(android.app.Activity a) {
        return ((SeekBar) a.findViewById(R.id.seekBar)).getProgress();
    }

    protected int recentRows(String filePath) throws Exception {
        // If the executor runs tasks in order, as a single-thread one does, waiting on this empty
        // task means earlier writes have finished.
        VideoLauncher.executor.submit(() -> { }).get();
        // Opens the app's "data.db" at version 2; the try block closes the cursor and then the
        // helper.
        try (DatabaseHelper helper = new DatabaseHelper(app, "data.db", null, 2);
             Cursor c = helper.getReadableDatabase()
                     .query("recent", null, "file_path=?", new String[]{filePath}, null, null, null)) {
            return c.getCount();
        }
    }
}
