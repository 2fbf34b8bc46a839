/*
 * Drives the dashboard end to end under Robolectric. Most tests launch the app's launcher
 * activity, advance the clock until it finishes, build the MainDashboardActivity it started, then
 * tap tiles, recent rows and popup items and check the intents they start. setUp registers a
 * primary internal volume through Host for every test. Recent entries are written directly into
 * the recent table of DatabaseHelper's database before the dashboard starts, so its load picks
 * them up. Results that arrive later are awaited with Host.waitFor or by idling the main looper.
 */
package com.dallavel.gplayer.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.gplayer.Host;
import com.dallavel.gplayer.MainActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.cache.ImageCache;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.filetree.FileTreeActivity;
import com.dallavel.gplayer.online.OnlineActivity;
import com.dallavel.gplayer.player.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Application app;
    private File internal;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The volume directory lives inside the app's files dir, so tests can create real files
        // under it.
        internal = new File(app.getFilesDir(), "storage/emulated/0");
        Host.addVolume(app, internal, "Internal storage", true, "mounted");
    }

    /**
     * Reaches the dashboard the way a user does. It fails if the launcher activity has not
     * finished after 500 ms, or if it started anything other than MainDashboardActivity.
     */
    private MainDashboardActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Advances the main looper clock by 500 ms, so work the launcher activity posts within
        // that time runs before it is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDashboardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainDashboardActivity.class, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Inserts one row with the columns the dashboard reads, with data and file_path holding the
     * same value; the database handle is closed after the insert.
     */
    private void addRecent(String title, String data, long playTime, int fromType) {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("NAME", title);
        values.put("data", data);
        values.put("file_path", data);
        values.put("type", "video/mp4");
        values.put("play_time", playTime);
        values.put("from_type", fromType);
        values.put("music", "false");
        db.insert("recent", null, values);
        db.close();
    }

    /**
     * Idles the main looper after the click so posted work finishes, then pops the next started
     * intent, which is null if nothing was started.
     */
    private Intent clickAndGetStarted(Activity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensDashboardWithTilesAndNoAd() {
        MainDashboardActivity dashboard = startApp();
        // Waits until data.db exists, so the checks do not run while the database is still being
        // created.
        Host.waitFor(() -> app.getDatabasePath("data.db").exists());
        assertTrue(dashboard.getSupportActionBar().getCustomView() != null);
        assertEquals(View.GONE, dashboard.mAppWall.getVisibility());
        assertEquals(View.GONE, dashboard.mNativeAdLayout.getVisibility());
        assertEquals(View.GONE, dashboard.admob_native_ad_container.getVisibility());

        Intent video = clickAndGetStarted(dashboard, dashboard.mVideoItemNav);
        assertEquals(MainActivity.class.getName(), video.getComponent().getClassName());
        // The default for each lookup is the opposite of the expected value, so a missing extra
        // fails the assertion.
        assertFalse(video.getBooleanExtra("isMusic", true));
        assertTrue(clickAndGetStarted(dashboard, dashboard.mMusicItemNav).getBooleanExtra("isMusic", false));
        assertEquals(OnlineActivity.class.getName(),
                clickAndGetStarted(dashboard, dashboard.mOnLineItem).getComponent().getClassName());
    }

    @Test
    public void storageTilesOpenTheFileTreeAndTheSdPlaceholderIsDisabled() {
        MainDashboardActivity dashboard = startApp();
        // One real volume plus the disabled SD placeholder tile makes two items.
        assertEquals(2, dashboard.storageRCV.getAdapter().getItemCount());
        View sdTile = dashboard.storageRCV.getChildAt(1);
        assertFalse(sdTile.isEnabled());
        // A tap on the disabled placeholder must not start any activity.
        Host.tap(sdTile);
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        Intent tree = clickAndGetStarted(dashboard, dashboard.storageRCV.getChildAt(0));
        assertEquals(FileTreeActivity.class.getName(), tree.getComponent().getClassName());
        // The file tree receives the volume path as its root and the volume label as its title.
        assertEquals(internal.getPath(), tree.getStringExtra(".root"));
        assertEquals("Internal storage", tree.getStringExtra(".fileName"));
    }

    @Test
    public void twoVolumesGetNoPlaceholder() {
        Host.addVolume(app, new File(app.getFilesDir(), "storage/sd"), "SD", false, "mounted");
        // With a second real volume the count is still two, which shows no placeholder was added.
        assertEquals(2, startApp().storageRCV.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recentListIsNewestFirstAndTapPlays() {
        // There are 103 rows in all while the list shows 100, so the list is capped.
        for (int i = 0; i < 102; i++) {
            addRecent("old" + i, "/sdcard/old" + i + ".mp4", 1000 + i, 1);
        }
        // Play time 9000 is the highest, so this row comes first when sorted newest first; its
        // from_type of 0 must reach the player intent below.
        addRecent("newest", "http://example.invalid/a.mp4", 9_000, 0);
        // A cover as the player saves it on a first play.
        File cover = VideoLauncher.saveThumbnail(app.getCacheDir(), "newest", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Points the row's img column at the saved cover, so the first row has an image file to
        // load.
        DatabaseHelper.getInstance(app).getWritableDatabase()
                .execSQL("UPDATE recent SET img = ? WHERE NAME = ?", new Object[]{cover.getPath(), "newest"});
        MainDashboardActivity dashboard = startApp();
        Host.waitFor(() -> dashboard.recentRCV.getAdapter().getItemCount() > 0);
        assertEquals(100, dashboard.recentRCV.getAdapter().getItemCount());
        // Measuring and laying out by hand gives the RecyclerView a size, so it creates child rows
        // that can be inspected.
        dashboard.recentRCV.measure(0, 0);
        dashboard.recentRCV.layout(0, 0, 2000, 400);
        View first = dashboard.recentRCV.getChildAt(0);
        RecentViewHolder holder = (RecentViewHolder) dashboard.recentRCV.getChildViewHolder(first);
        assertEquals("newest", holder.videoFileNameTv.getText().toString());
        assertNotNull(holder.coverIv.getDrawable());

        Intent play = clickAndGetStarted(dashboard, first);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra(app.getPackageName() + ".from_type", -1));
        // The player receives the row's data value parsed as a URI, unchanged.
        assertEquals(Uri.parse("http://example.invalid/a.mp4"), play.getParcelableExtra(app.getPackageName() + ".uriType"));
    }

    @Test
    public void recentMenuDeletesTheRowAndSharesBarePathsThroughFileProvider() throws Exception {
        File movie = new File(internal, "Movies/a.mp4");
        movie.getParentFile().mkdirs();
        movie.createNewFile();
        addRecent("a", movie.getPath(), 2000, 1);
        addRecent("b", "http://example.invalid/b.mp4", 1000, 0);
        MainDashboardActivity dashboard = startApp();
        Host.waitFor(() -> dashboard.recentRCV.getAdapter().getItemCount() == 2);
        dashboard.recentRCV.measure(0, 0);
        dashboard.recentRCV.layout(0, 0, 2000, 400);

        // Child 0 is row a, because its play time of 2000 beats b's 1000; it is also the row
        // backed by a real file.
        RecentViewHolder holder = (RecentViewHolder) dashboard.recentRCV.getChildViewHolder(dashboard.recentRCV.getChildAt(0));
        holder.menuMore.performClick();
        // Popup item 1 shares. For a bare file path the stream must be a content URI from the
        // app's FileProvider authority.
        Host.clickPopupItem(1);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());

        holder.menuMore.performClick();
        // Popup item 0 deletes. Waiting for one adapter item and then counting the table shows the
        // row left the database as well as the list.
        Host.clickPopupItem(0);
        Host.waitFor(() -> dashboard.recentRCV.getAdapter().getItemCount() == 1);
        android.database.Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT NAME FROM recent", null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecycledRecentRowWithoutCoverKeepsItsPlaceholderWhenTheEarlierRowsJobEnds() {
        // Row a has a bitmap cached under its file path and a cover path with no file behind it;
        // row b has neither.
        RecentItem a = new RecentItem();
        a.filePath = internal + "/Movies/a.mp4";
        a.coverPath = internal + "/gone.jpg";
        RecentItem b = new RecentItem();
        b.filePath = internal + "/Movies/b.mp4";
        ImageCache.putBitmap(a.filePath, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        List<Runnable> jobs = new ArrayList<>();
        RecentAdapter adapter = new RecentAdapter();
        // This executor only records jobs, so both rows can be bound before any job runs.
        adapter.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable job) {
                jobs.add(job);
            }
        };
        adapter.setItems(Arrays.asList(a, b));
        MainDashboardActivity dashboard = startApp();
        RecentViewHolder holder = adapter.inflateRecentViewHolder(dashboard.recentRCV, 0);
        ((ViewGroup) dashboard.getWindow().getDecorView()).addView(holder.itemView);
        // Binding position 0 and then 1 to the same holder imitates recycling: a's job is queued,
        // but the holder now shows b.
        adapter.bindRecentViewHolder(holder, 0);
        adapter.bindRecentViewHolder(holder, 1);
        Drawable placeholder = holder.coverIv.getDrawable();
        // Running a's job late must not put a's image on the holder now bound to b; assertSame
        // requires the very placeholder drawable to remain.
        jobs.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(placeholder, holder.coverIv.getDrawable());
    }

    @Test
    public void repeatedPlayUpdatesOneRecentRow() throws Exception {
        Uri uri = Uri.parse("http://example.invalid/c.mp4");
        // Two plays with the same key must leave one recent row, so the second play updates it
        // instead of inserting.
        VideoLauncher.playUri(app, 1, uri, "key", "c", false);
        VideoLauncher.playUri(app, 1, uri, "key", "c", false);
        // Shutting down and awaiting VideoLauncher's executor ensures both queued writes finished.
        // The field is cleared afterwards because a shut-down executor rejects new tasks.
        VideoLauncher.executor.shutdown();
        VideoLauncher.executor.awaitTermination(10, TimeUnit.SECONDS);
        VideoLauncher.executor = null;
        android.database.Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT play_time FROM recent WHERE file_path = ?", new String[]{"key"});
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void backExitsAtOnceWithoutAnExitAd() {
        MainDashboardActivity dashboard = startApp();
        dashboard.onBackPressed();
        // A single back press finishes the dashboard, with nothing shown first.
        assertTrue(dashboard.isFinishing());
    }
}
