/*
 * Robolectric tests that drive the album lists the way a user does. They open the dashboard tile,
 * follow the started intent into MainActivity and DetailActivity, and read rows from the list
 * fragment's RecyclerView. The data comes from Store, registered as the MediaStore provider. For
 * the removable-volume case it comes from Docs, registered as the external storage document
 * provider. Each test seeds rows with add, waits for loading through loaded or Host.waitFor, and
 * then checks rows, dialogs, toasts, started intents and files on disk. setUp rebuilds the
 * internal volume and clears the app's static caches so tests do not see each other's state.
 */
package com.dallavel.gplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavel.gplayer.cache.ImageCache;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.dashboard.MainDashboardActivity;
import com.dallavel.gplayer.detail.DetailActivity;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.music.MusicFragment;
import com.dallavel.gplayer.player.PlaybackController;
import com.dallavel.gplayer.player.VideoPlayerActivity;
import com.dallavel.gplayer.storage.StorageUtils;
import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The album lists as the dashboard's video and music tiles open them. The screen is wide enough
 * for the selection menu's three actions to show as buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1000dp")
public class AlbumListTest {
    /**
     * The Robolectric application; its package name prefixes the intent extras and broadcasts
     * checked here.
     */
    private Application app;
    /**
     * The fake internal storage root under filesDir; every path passed to add is built from it.
     */
    private File internal;
    /**
     * The instance registered under MediaStore.AUTHORITY, kept so tests can insert, update and
     * delete rows directly as well as change the gate.
     */
    private Store media;

    /**
     * The host's store. Its thumbnail filter holds no '?', so the thumbnail argument is dropped
     * here; album queries are counted and wait for the gate.
     */
    public static class Store extends HostMediaStore {
        /**
         * Counts only album queries; thumbnail lookups return before the increment, so the count
         * equals the number of list loads.
         */
        final AtomicInteger queries = new AtomicInteger();
        /**
         * volatile because tests replace it on the test thread while a loader thread awaits it. A
         * count of 0 lets await return at once; a test sets 1 to hold the first load open.
         */
        volatile CountDownLatch gate = new CountDownLatch(0);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Thumbnail lookups skip both the count and the gate, so they never block behind a
            // held load.
            if (uri.getPathSegments().contains("thumbnails")) {
                return super.query(uri, projection, selection, null, order);
            }
            queries.incrementAndGet();
            try {
                // Blocks the loading thread, not the test, until the test counts the latch down.
                gate.await();
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of letting the load go on.
                throw new AssertionError(e);
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** The host's document provider of a removable volume: ids are "uuid:path below the volume". */
    public static class Docs extends ContentProvider {
        /**
         * Static because setupContentProvider creates the instance itself; the SD test sets root
         * and uuid before registering it.
         */
        public static File root;
        public static String uuid;

        /**
         * Example: id "uuid:Movies/a.mp4" keeps what follows the first ':' and gives
         * root/Movies/a.mp4. The tree root id "uuid:" gives root itself.
         */
        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(root, id.substring(id.indexOf(':') + 1));
        }

        /**
         * The reverse of file: with root /x/sd and f /x/sd/Movies/a.mp4, the remainder
         * "/Movies/a.mp4" loses its leading slash and becomes "uuid:Movies/a.mp4". f equal to root
         * gives "uuid:".
         */
        private static String id(File f) {
            return uuid + ":" + f.getPath().substring(root.getPath().length()).replaceFirst("^/", "");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File f = file(uri);
            // A children uri lists the directory, so its path must name a directory. A document
            // uri gives one row if the file exists and an empty cursor otherwise, which is how a
            // deleted document looks.
            File[] files = uri.getPath().endsWith("/children") ? f.listFiles() : f.exists() ? new File[]{f} : new File[0];
            // MatrixCursor's add by column name ignores columns that are not in the projection, so
            // callers get only what they asked for.
            MatrixCursor c = new MatrixCursor(projection);
            for (File child : files) {
                // Every file is reported as video/mp4 whatever its name; only directories differ.
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, id(child)).add(Document.COLUMN_DISPLAY_NAME, child.getName())
                        .add(Document.COLUMN_MIME_TYPE, child.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4");
            }
            return c;
        }

        /** The document calls of DocumentsContract: delete, and rename answering the new uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract passes the target document under "uri". Only delete is matched by
            // name, and any other method is handled as a rename.
            Uri uri = extras.getParcelable("uri");
            if ("android:deleteDocument".equals(method)) {
                // A missing file fails the test here instead of reporting success to the app.
                assertTrue(file(uri).delete());
                return null;
            }
            // The new name from the display-name extra is placed in the same parent directory, so
            // a rename never moves a file.
            File to = new File(file(uri).getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
            assertTrue(file(uri).renameTo(to));
            Bundle out = new Bundle();
            // The answer is built on the caller's tree uri, so the app keeps a uri it can use
            // under the same grant.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(to)));
            return out;
        }

        /**
         * The remaining provider methods are not reached through the document calls tested here
         * and return neutral values.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        // Resets per test: a fresh internal volume set as the external storage directory, a new
        // Store, and cleared statics.
        app = RuntimeEnvironment.getApplication();
        internal = new File(app.getFilesDir(), "storage/emulated/0");
        Host.addVolume(app, internal, "Internal storage", true, "mounted");
        // Makes Environment's external storage directory match the paths used by add, so paths
        // derived from it line up with the seeded rows.
        ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
        media = Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // The app's statics outlive a test: the album caches, the controller's first context, the bus.
        VideoAlbumLoader.videoAlbums = null;
        // Music albums are cached separately from video albums and are cleared too, so a music
        // test does not reuse a video test's result.
        VideoAlbumLoader.musicAlbums = null;
        ReflectionHelpers.setStaticField(PlaybackController.class, "instance", null);
        // A fresh default bus drops subscribers registered by activities from earlier tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Every file gets a duration of 61_000 ms, shown as "00:01:01". The mime type follows the
     * extension, and seconds is the modification date. The returned uri identifies the row for
     * later checks.
     */
    private Uri add(String path, String album, long seconds) throws Exception {
        return media.addMedia(path, path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", album, 61_000, seconds);
    }

    /**
     * Opening through the dashboard tile and then building MainActivity from the intent it started
     * means the list gets exactly the extras the dashboard sends.
     */
    private MainActivity openList(boolean music) {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        dashboard.findViewById(music ? R.id.musicItemNav : R.id.videoItemNav).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /**
     * A list counts as loaded once its swipe refresh indicator has stopped; this works for both
     * MainActivity and DetailActivity.
     */
    private static <T extends FragmentActivity> T loaded(T activity) {
        Host.waitFor(() -> !list(activity).swipeRefreshLayout.isRefreshing());
        return activity;
    }

    /**
     * Building DetailActivity from the intent the row click started carries the album the list
     * chose, not one picked by the test.
     */
    private static DetailActivity openFolder(MainActivity main, int position) {
        row(main, position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * Both activities host the list fragment in R.id.container, so these helpers work on either
     * screen.
     */
    private static MainVideoListFragment list(FragmentActivity activity) {
        return (MainVideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int count(FragmentActivity activity) {
        return list(activity).mVideoListRCV.getAdapter().getItemCount();
    }

    /**
     * Idling the main looper first lets pending binds and layout finish.
     * findViewHolderForAdapterPosition returns null for rows not laid out, so the position must be
     * on screen; the tall configuration keeps the tested rows visible.
     */
    private static View row(FragmentActivity activity, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list(activity).mVideoListRCV.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(FragmentActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    private static int color(FragmentActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.fileNameTv)).getCurrentTextColor();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String modeTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** Presses OK in the dialog shown last and returns it. */
    private static Dialog ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Formats in the default time zone, the same way the expected text is built, so the checks
     * hold in any zone.
     */
    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(seconds * 1000));
    }

    /**
     * After a delete, 0 means the media row itself is gone, not just hidden from the list.
     */
    private int rows(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void videoFoldersGroupByAlbumOrFolderSortedByNameWithBannerGuideAndPlayingFolder() throws Exception {
        // Movies gets two files through its album tag. Clips has no album and zoo has "<unknown>",
        // so both are named after their folder. root.mp4 sits at the volume root and the expected
        // list places it at index 1 under the name given there.
        add(internal + "/Movies/b.mp4", "Movies", 1_700_000_000);
        add(internal + "/Movies/a.mp4", "Movies", 1_700_100_000);
        add(internal + "/Clips/c.mp4", null, 1_700_000_000);
        add(internal + "/zoo/d.mp4", "<unknown>", 1_700_000_000);
        add(internal + "/root.mp4", null, 1_700_000_000);
        // Marks Movies as the playing album, so its title is drawn in the accent color while the
        // others keep itemTitleColor.
        app.getSharedPreferences("Pref", 0).edit().putString("playing_album", "Movies").apply();
        MainActivity main = loaded(openList(false));

        assertEquals("Video", main.getTitle().toString());
        assertEquals(4, count(main));
        String[] names = {"Clips", "Directness", "Movies", "zoo"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(main, i, R.id.fileNameTv));
        }
        // Each seeded file is listed at 1.00 KB, so Movies sums to 2.00 KB. Its date is the newer
        // of its two files, 1_700_100_000.
        assertEquals("2 videos", text(main, 2, R.id.videoCountTv));
        assertEquals("2.00 KB", text(main, 2, R.id.sizeTv));
        assertEquals(date(1_700_100_000), text(main, 2, R.id.lastModifiedTimeTv));
        assertEquals(app.getColor(R.color.colorAccent), color(main, 2));
        assertEquals(app.getColor(R.color.itemTitleColor), color(main, 0));

        // The banner is the first child of the list container.
        assertTrue(list(main).mLlContainer.getChildAt(0) instanceof AdView);
        // The first open shows the guide dialog and stores longPress false. A refresh then adds no
        // dialog, so the guide shows once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app.getSharedPreferences("Pref", 0).getBoolean("longPress", true));
        int dialogs = ShadowDialog.getShownDialogs().size();
        list(main).onRefresh();
        loaded(main);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void folderTapListsItsFilesNewestFirstAndFileTapPlays() throws Exception {
        // a.mp4 is newer, so the folder list puts it first and b.mp4 second.
        add(internal + "/Movies/b.mp4", "Movies", 1_700_000_000);
        add(internal + "/Movies/a.mp4", "Movies", 1_700_100_000);
        DetailActivity detail = loaded(openFolder(loaded(openList(false)), 0));

        assertEquals("Movies", detail.getSupportActionBar().getTitle().toString());
        assertEquals(2, count(detail));
        assertEquals("a.mp4", text(detail, 0, R.id.videoFileNameTv));
        assertEquals("b.mp4", text(detail, 1, R.id.videoFileNameTv));
        assertEquals("00:01:01", text(detail, 1, R.id.durationTv));
        assertEquals("1.00 KB", text(detail, 1, R.id.videoFileSizeTv));
        assertEquals(date(1_700_000_000), text(detail, 1, R.id.lastModifiedTimeTv));

        row(detail, 1).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        String pkg = app.getPackageName();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // These are the fromType 2 extras that NotificationHelper also writes, so a reopened
        // player gets the same launch data.
        assertEquals(2, play.getIntExtra(pkg + ".from_type", -1));
        assertEquals(1, play.getIntExtra(pkg + ".positionInAlbum", -1));
        VideoFileData file = play.getParcelableExtra(pkg + ".videoData");
        assertEquals(internal + "/Movies/b.mp4", file.path);
        assertFalse(play.getBooleanExtra(pkg + "isMusic", true));
        // The recent entry is written off the main thread, so the test waits for the row instead
        // of checking once.
        Host.waitFor(() -> {
            Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
                    .rawQuery("SELECT NAME FROM recent WHERE file_path = ?", new String[]{file.path});
            boolean recorded = c.moveToFirst() && "b.mp4".equals(c.getString(0));
            c.close();
            return recorded;
        });

        // Setting the current video makes a re-bound row draw in the accent color, the same
        // marking the folder list gives the playing album.
        PlaybackController.getInstance(app).setCurrentVideo(file);
        assertEquals(app.getColor(R.color.colorAccent),
                ((TextView) row(detail, 1).findViewById(R.id.videoFileNameTv)).getCurrentTextColor());
        // The toolbar's up button finishes the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void musicFileListKeepsItsFilesAndTitleWhenRefreshed() throws Exception {
        // Songs has two files and Talks one; name order puts Talks at position 1.
        add(internal + "/Music/s1.mp3", "Songs", 1_700_000_000);
        add(internal + "/Music/s2.mp3", "Songs", 1_700_100_000);
        add(internal + "/Talks/t.mp3", "Talks", 1_700_000_000);
        MainActivity main = loaded(openList(true));
        assertEquals("Music", main.getTitle().toString());
        assertEquals("2 songs", text(main, 0, R.id.videoCountTv));

        DetailActivity detail = loaded(openFolder(main, 1));
        assertEquals("Talks", detail.getSupportActionBar().getTitle().toString());
        // A refresh on the detail screen keeps the title and reloads only that folder's file,
        // while the folder list keeps its two albums.
        list(detail).onRefresh();
        loaded(detail);
        assertEquals("Talks", detail.getSupportActionBar().getTitle().toString());
        assertEquals(1, count(detail));
        assertEquals(2, count(main));

        row(detail, 0).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        // Lists opened from the music tile launch the player with the music flag set.
        assertTrue(play.getBooleanExtra(app.getPackageName() + "isMusic", false));
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndTryAgainReloads() throws Exception {
        add(internal + "/Movies/a.mp4", "Movies", 1_700_000_000);
        Uri bad = add(internal + "/Movies/b.mp4", "Movies", 1_700_000_000);
        // A null modified date on one row makes the whole load fail, so the empty view shows even
        // though a.mp4 is valid.
        ContentValues noDate = new ContentValues();
        noDate.putNull("date_modified");
        media.update(bad, noDate, null, null);
        MainActivity main = loaded(openList(false));
        MainVideoListFragment list = list(main);
        assertEquals(View.VISIBLE, list.mEmptyView.getVisibility());
        assertEquals("No videos", list.mEmptyTextView.getText().toString());

        // With the bad row gone, Try again reloads and the list shows the remaining folder.
        media.delete(bad, null, null);
        click(main, R.id.tryAgainBtn);
        loaded(main);
        assertEquals(1, count(main));
        assertEquals(View.GONE, list.mEmptyView.getVisibility());
    }

    @Test
    public void aReloadWhileOneRunsIsDroppedAndARefreshReloads() throws Exception {
        add(internal + "/Movies/a.mp4", "Movies", 1_700_000_000);
        // A count of 1 holds the first load inside Store.query until the latch is counted down.
        media.gate = new CountDownLatch(1);
        MainActivity main = openList(false);
        // One query in progress confirms the first load is running before the refresh is asked
        // for.
        Host.waitFor(() -> media.queries.get() == 1);
        // A refresh during a running load does not start a query: the count is still 1 after
        // release.
        list(main).onRefresh();
        media.gate.countDown();
        loaded(main);
        assertEquals(1, media.queries.get());

        add(internal + "/Clips/c.mp4", "Clips", 1_700_000_000);
        // With no load running, a refresh queries again and picks up the new Clips folder.
        list(main).onRefresh();
        loaded(main);
        assertEquals(2, media.queries.get());
        assertEquals(2, count(main));
    }

    @Test
    public void longPressSelectsRowsAndNothingSelectedIsRefused() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Dates rise with i, so newest first lists 3.mp4, 2.mp4, 1.mp4.
            add(internal + "/Movies/" + i + ".mp4", "Movies", 1_700_000_000 + i);
        }
        DetailActivity detail = loaded(openFolder(loaded(openList(false)), 0));
        // A long press starts selection with that row selected: the count shows 1/3, every row
        // shows its checkbox and pull-to-refresh is turned off.
        row(detail, 0).performLongClick();
        assertEquals("1/3", modeTitle(detail));
        assertEquals(View.VISIBLE, row(detail, 2).findViewById(R.id.checkBox).getVisibility());
        assertFalse(list(detail).swipeRefreshLayout.isEnabled());
        row(detail, 1).performClick();
        assertEquals("2/3", modeTitle(detail));
        // Taps toggle rows. Deselecting both keeps the mode open at 0/3, and no tap starts
        // playback while selecting.
        row(detail, 0).performClick();
        row(detail, 1).performClick();
        assertEquals("0/3", modeTitle(detail));
        assertNull(shadowOf(detail).getNextStartedActivity());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // Delete with nothing selected only shows a toast and opens no dialog.
        click(detail, R.id.delete);
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Share with nothing selected starts nothing but still leaves selection mode, hiding
        // checkboxes and turning refresh back on.
        click(detail, R.id.share);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.checkBox).getVisibility());
        assertTrue(list(detail).swipeRefreshLayout.isEnabled());
    }

    @Test
    public void tappingTheAdRowWhileSelectingLeavesTheSelectionAsItIs() throws Exception {
        add(internal + "/Movies/a.mp4", "Movies", 1_700_000_000);
        // The folder named adType sorts after Movies into position 1; a tap on it leaves the
        // selection count at 1/2.
        add(internal + "/adType/b.mp4", "adType", 1_700_000_000);
        MainActivity main = loaded(openList(false));
        row(main, 0).performLongClick();
        assertEquals("1/2", modeTitle(main));
        row(main, 1).performClick();
        assertEquals("1/2", modeTitle(main));
    }

    @Test
    public void aDetailScreenRecreatedFromItsSavedStateHoldsOneList() throws Exception {
        add(internal + "/Movies/a.mp4", "Movies", 1_700_000_000);
        MainActivity main = loaded(openList(false));
        row(main, 0).performClick();
        // recreate rebuilds the activity from its saved state; exactly one fragment afterwards
        // shows the list is not added a second time.
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate();
        assertEquals(1, detail.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, count(loaded(detail.get())));
    }

    @Test
    public void aRecycledRowKeepsItsStoredThumbnailWhenTheEarlierRowsJobEnds() throws Exception {
        String a = internal + "/Movies/a.mp4";
        // a.mp4 gets a 4x4 frame at 1_000_000 microseconds, so its thumbnail job produces a
        // bitmap. b.mp4 gets a thumbnail file stored in advance.
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4");
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "4");
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(a, 1_000_000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        VideoFileData fa = new VideoFileData();
        fa.path = a;
        VideoFileData fb = new VideoFileData();
        fb.path = internal + "/Movies/b.mp4";
        fb.thumbnail = VideoLauncher.saveThumbnail(app.getCacheDir(), fb.path, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).getPath();
        VideoAlbumData movies = new VideoAlbumData();
        movies.albumName = "Movies";
        movies.videoFiles = Arrays.asList(fa, fb);
        List<Runnable> jobs = new ArrayList<>();
        VideoListAdapter adapter = new VideoListAdapter(false);
        // The pool only records jobs, so the test decides when the thumbnail work for a.mp4 runs.
        adapter.threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable job) {
                jobs.add(job);
            }
        };
        adapter.setDisplayMode(2);
        adapter.setSelectedAlbum("Movies", 0);
        adapter.setAlbums(Arrays.asList(movies));
        DetailActivity host = Robolectric.buildActivity(DetailActivity.class).setup().get();
        MainVideoItemViewHolder holder = (MainVideoItemViewHolder) adapter.onCreateViewHolder(list(host).mVideoListRCV, 2);
        ((ViewGroup) host.getWindow().getDecorView()).addView(holder.itemView);
        // Binding the same holder to row 0 and then row 1 mimics recycling: a's job stays queued
        // while the holder now shows b's stored thumbnail.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        Drawable stored = holder.mImageView.getDrawable();
        // Running the stale job caches a's bitmap, yet the holder keeps b's drawable.
        jobs.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ImageCache.loadBitmap(null, a));
        assertSame(stored, holder.mImageView.getDrawable());
    }

    @Test
    public void theThumbnailCacheHoldsBitmapsUpToItsSizeInBytes() {
        // Each 1000x1000 ARGB_8888 bitmap is 1000 * 1000 * 4 = 4,000,000 bytes. Adding the second
        // pushes out the first, and with no file on disk the first then loads as null.
        ImageCache.putBitmap("/cache/1.mp4", Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        ImageCache.putBitmap("/cache/2.mp4", Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        assertNull(ImageCache.loadBitmap(app.getCacheDir(), "/cache/1.mp4"));
        assertNotNull(ImageCache.loadBitmap(app.getCacheDir(), "/cache/2.mp4"));
    }

    @Test
    public void theMusicListHidesItsEmptyViewWhenARefreshFindsSongs() throws Exception {
        DetailActivity host = Robolectric.buildActivity(DetailActivity.class).setup().get();
        MusicFragment music = new MusicFragment();
        // The music list is hosted directly, so its empty state can be checked without the
        // dashboard.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, music).commitNow();
        View empty = music.getView().findViewById(R.id.emptyView);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        add(internal + "/Music/s.mp3", "Songs", 1_700_000_000);
        // The song added after the empty load appears on refresh and the empty view is hidden.
        music.onRefresh();
        RecyclerView songs = music.getView().findViewById(R.id.musicListRCV);
        Host.waitFor(() -> songs.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void deletingAFileRemovesFileAndRowAndTheFolderListReloads() throws Exception {
        Uri a = add(internal + "/Movies/a.mp4", "Movies", 1_700_100_000);
        add(internal + "/Movies/b.mp4", "Movies", 1_700_000_000);
        MainActivity main = loaded(openList(false));
        DetailActivity detail = loaded(openFolder(main, 0));
        row(detail, 0).performLongClick();
        click(detail, R.id.delete);
        // The background file work is held, so the test can check the state between the io work
        // finishing and the main-thread update.
        List<Runnable> io = Host.holdIo();
        Dialog confirm = ok();
        Host.runHeld(io);
        // The io work is done; the row leaves the list on the main thread.
        assertEquals(2, count(detail));
        assertEquals("Delete the selected files?", message(confirm));
        // The row leaves the list after the held work runs; the file and its media row are gone
        // and the folder list shows one video.
        Host.waitFor(() -> count(detail) == 1);
        assertFalse(new File(internal, "Movies/a.mp4").exists());
        assertEquals(0, rows(a));
        Host.waitFor(() -> "1 videos".equals(text(main, 0, R.id.videoCountTv)));
    }

    @Test
    public void deletingThePlayingFolderStopsPlayback() throws Exception {
        add(internal + "/Movies/a.mp4", "Movies", 1_700_000_000);
        add(internal + "/Clips/c.mp4", "Clips", 1_700_000_000);
        MainActivity main = loaded(openList(false));
        VideoFileData playing = new VideoFileData();
        playing.albumName = "Movies";
        // The playing item is set straight on the controller, marking Movies as the playing album.
        PlaybackController.getInstance(app).currentVideo = playing;
        // Clips sorts first, so Movies is at position 1. With a folder selected there is no rename
        // action.
        row(main, 1).performLongClick();
        assertNull(main.findViewById(R.id.rename));
        click(main, R.id.delete);
        List<Runnable> io = Host.holdIo();
        Dialog confirm = ok();
        Host.runHeld(io);
        assertEquals(2, count(main));
        assertEquals("Delete the selected folders and their files?", message(confirm));
        assertFalse(new File(internal, "Movies/a.mp4").exists());
        loaded(main);
        assertEquals(1, count(main));
        assertEquals("Clips", text(main, 0, R.id.fileNameTv));
        // Deleting the playing folder sends the same package-prefixed STOP_SERVICE broadcast as
        // the notification's close action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> (app.getPackageName() + ".STOP_SERVICE").equals(i.getAction())));
    }

    /**
     * Opens the rename dialog for the current selection, types the name and confirms it.
     */
    private void rename(DetailActivity detail, String name) {
        click(detail, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editText)).setText(name);
        ok();
    }

    @Test
    public void renameKeepsTheExtensionAndAnEmptyNameIsRefused() throws Exception {
        Uri a = add(internal + "/Movies/a.mp4", "Movies", 1_700_000_000);
        DetailActivity detail = loaded(openFolder(loaded(openList(false)), 0));
        row(detail, 0).performLongClick();
        click(detail, R.id.rename);
        TextView field = ShadowDialog.getLatestDialog().findViewById(R.id.editText);
        assertEquals("a.mp4", field.getText().toString());
        // The name is prefilled with the selection ending at 1, just before ".mp4", and the
        // extension is kept when the name changes.
        assertEquals(1, field.getSelectionEnd());
        // A blank name is refused with a toast and nothing is renamed.
        field.setText(" ");
        ok();
        assertEquals("Enter a new name", ShadowToast.getTextOfLatestToast());

        rename(detail, "holiday");
        File renamed = new File(internal, "Movies/holiday.mp4");
        Host.waitFor(() -> renamed.exists() && "holiday.mp4".equals(text(detail, 0, R.id.videoFileNameTv)));
        // The media row's path and display name follow the rename.
        Cursor c = app.getContentResolver().query(a, new String[]{"_data", "_display_name"}, null, null, null);
        c.moveToFirst();
        assertEquals(renamed.getPath(), c.getString(0));
        assertEquals("holiday.mp4", c.getString(1));
        c.close();
    }

    @Test
    public void renamingSeveralNumbersThemInListOrder() throws Exception {
        for (int i = 1; i <= 3; i++) {
            add(internal + "/Movies/" + i + ".mkv", "Movies", 1_700_000_000 + i);
        }
        DetailActivity detail = loaded(openFolder(loaded(openList(false)), 0));
        row(detail, 0).performLongClick();
        row(detail, 1).performClick();
        row(detail, 2).performClick();
        // Newest first puts 3.mkv, 2.mkv, 1.mkv at positions 0 to 2; with all three selected they
        // become trip(1).mkv, trip(2).mkv, trip(3).mkv in that order, each keeping .mkv.
        rename(detail, "trip");
        Host.waitFor(() -> new File(internal, "Movies/trip(3).mkv").exists());
        for (int i = 0; i < 3; i++) {
            assertEquals("trip(" + (i + 1) + ").mkv", text(detail, i, R.id.videoFileNameTv));
            assertTrue(new File(internal, "Movies/trip(" + (i + 1) + ").mkv").exists());
        }
    }

    @Test
    public void shareSendsOneOrSeveralMediaUris() throws Exception {
        Uri a = add(internal + "/Movies/a.mp4", "Movies", 1_700_100_000);
        Uri b = add(internal + "/Movies/b.mp4", "Movies", 1_700_000_000);
        DetailActivity detail = loaded(openFolder(loaded(openList(false)), 0));
        row(detail, 0).performLongClick();
        click(detail, R.id.share);
        // Share wraps the send intent in a chooser, so the content is read from EXTRA_INTENT.
        Intent one = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("video/*", one.getType());
        assertEquals(a, one.getParcelableExtra(Intent.EXTRA_STREAM));
        // One file goes as ACTION_SEND with its media uri and a read grant.
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(detail, 1).performClick();
        click(detail, R.id.share);
        Intent several = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        // Two files go as ACTION_SEND_MULTIPLE with their uris in list order, the newer a.mp4
        // first.
        assertEquals(Arrays.asList(a, b), several.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sdCardAsksForTheRootTreeThenDeletesAndRenamesThroughTheDocumentProvider() throws Exception {
        File sd = new File(app.getFilesDir(), "storage/sd");
        // A second, removable volume; its uuid from StorageUtils becomes the document id prefix
        // Docs uses.
        Host.addVolume(app, sd, "SD", false, "mounted");
        Docs.root = sd;
        Docs.uuid = StorageUtils.getVolumes(app).get(1).getUuid();
        String authority = "com.android.externalstorage.documents";
        Robolectric.setupContentProvider(Docs.class, authority);
        Uri a = add(sd + "/Movies/a.mp4", "Movies", 1_700_100_000);
        add(sd + "/Movies/b.mp4", "Movies", 1_700_000_000);
        DetailActivity detail = loaded(openFolder(loaded(openList(false)), 0));

        row(detail, 0).performLongClick();
        click(detail, R.id.delete);
        ok();
        // Without a granted tree, the delete confirmation leads to a prompt to pick the volume's
        // root folder, and the file stays on disk.
        Host.waitFor(() -> message(ShadowDialog.getLatestDialog()).startsWith("Select"));
        assertEquals("Select the root folder of SD to allow changes.", message(ok()));
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // Only the low 16 bits are compared, because a start from a fragment can carry the
        // fragment's index in the upper bits.
        assertEquals(102, pick.requestCode & 0xffff);
        assertTrue(new File(sd, "Movies/a.mp4").exists());

        Uri root = DocumentsContract.buildTreeDocumentUri(authority, Docs.uuid + ":");
        // Picking a subfolder instead of the root is refused: the prompt repeats with the uuid, no
        // permission is kept and a new pick starts.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(root + "Movies")));
        assertEquals("Select the root folder of SD(" + Docs.uuid + ") to allow changes.", message(ok()));
        assertEquals(0, detail.getContentResolver().getPersistedUriPermissions().size());
        pick = shadowOf(detail).getNextStartedActivityForResult();
        // Picking the tree root persists permission for that root uri.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(root));
        assertEquals(root, detail.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // With the grant, delete and rename go through the document provider, and the media row is
        // removed as well.
        row(detail, 0).performLongClick();
        click(detail, R.id.delete);
        ok();
        Host.waitFor(() -> !new File(sd, "Movies/a.mp4").exists() && count(detail) == 1);
        assertEquals(0, rows(a));
        row(detail, 0).performLongClick();
        rename(detail, "clip");
        Host.waitFor(() -> new File(sd, "Movies/clip.mp4").exists());
        Host.waitFor(() -> "clip.mp4".equals(text(detail, 0, R.id.videoFileNameTv)));
    }

    @Test
    public void fabSlidesInWhenScrolledAndTakesTheListBackToTheTop() throws Exception {
        for (int i = 10; i < 22; i++) {
            // Twelve folders, F10 to F21, make the list long enough to scroll.
            add(internal + "/F" + i + "/a.mp4", null, 1_700_000_000);
        }
        MainActivity main = loaded(openList(false));
        View fab = list(main).mFloatingActionButton;
        RecyclerView rcv = list(main).mVideoListRCV;
        rcv.scrollBy(0, 600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After scrolling down the button slides in to translation 0.
        assertEquals(0f, fab.getTranslationY(), 0.5f);

        // A tap returns the list to its first row and slides the button out by dp75.
        fab.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ((LinearLayoutManager) rcv.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(app.getResources().getDimension(R.dimen.dp75), fab.getTranslationY(), 0.5f);
    }

    @Test
    public void anEmptyMusicListWatchesTheVolumesAndShowsTheRatePromptOnceAfterPlayback() throws Exception {
        // The stored though_play flag makes the rating prompt show when the list opens and resets
        // it to false, so it shows once.
        app.getSharedPreferences("Pref", 0).edit().putBoolean("though_play", true).apply();
        MainActivity main = loaded(openList(true));
        assertEquals("No music", list(main).mEmptyTextView.getText().toString());
        assertEquals(View.VISIBLE, list(main).mEmptyView.getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar));
        assertFalse(app.getSharedPreferences("Pref", 0).getBoolean("though_play", true));

        // A new file on the internal volume is logged as a FileObserver event under the Logger
        // tag, showing the empty list watches the volume.
        assertTrue(new File(internal, "new.mp4").createNewFile());
        Host.waitFor(() -> ShadowLog.getLogsForTag("Logger").stream().anyMatch(l -> l.msg.startsWith("FileObserver_EVENT_")));
    }
}
