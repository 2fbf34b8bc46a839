/*
 * Tests the online screen's download lists against a local HTTP server and the okdownload engine.
 * serve answers HEAD and ranged GETs, and addDownload writes rows directly. list finds the
 * VideoDownloadFragment whose "state" argument is 4 for unfinished downloads or 2 for finished
 * ones. Rows are reached by laying a list out very tall, and ticking moves the main clock while it
 * waits because the engine reports progress by that clock. setUp clears the shared task map and
 * creates the engine's provider, and tearDown stops the server.
 */
package com.dallavel.gplayer.comm.download;

import static com.dallavel.gplayer.comm.database.DatabaseRulesTest.query;
import static com.dallavel.gplayer.online.OnlineTest.clickOk;
import static com.dallavel.gplayer.online.OnlineTest.start;
import static com.dallavel.gplayer.online.OnlineTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.dallavel.gplayer.Host;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.AdHolder;
import com.dallavel.gplayer.comm.DownloadHelper;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.comm.database.DownloadDao;
import com.dallavel.gplayer.comm.download.MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder;
import com.dallavel.gplayer.online.OnlineActivity;
import com.dallavel.gplayer.online.OnlineTest;
import com.dallavel.gplayer.player.VideoPlayerActivity;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.StatusUtil;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() {
        // The task map is static, so a task left from an earlier test would break the emptiness
        // checks.
        DownloadHelper.downloadTasks.clear();
        // The system creates the download engine's provider at process start.
        Robolectric.setupContentProvider(OkDownloadProvider.class, app.getPackageName() + ".com.liulishuo.okdownload");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * An HTTP server on 127.0.0.1 as a real one answers (HEAD, ranges): size bytes of video at
     * every path ending in clip.mp4, 8 KB every delay ms; 404 elsewhere.
     */
    public static HttpServer serve(int size, int delay) throws IOException {
        // Port 0 picks a free port. Tests read the chosen port from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // For "Range: bytes=100-", substring(6) drops "bytes=" and a split limit of -1 keeps
            // the empty tail, giving {"100", ""}. No header is treated as 0 to the end.
            String[] bounds = range == null ? new String[]{"0", ""} : range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            // An open end means the last byte: with size 1000, "bytes=100-" serves bytes 100
            // through 999.
            int to = bounds[1].isEmpty() ? size - 1 : Integer.parseInt(bounds[1]);
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
            if (range != null) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            }
            // Other paths get a 404 and a HEAD on a clip gets a 200. Length -1 sends both without
            // a body.
            if (!ex.getRequestURI().getPath().endsWith("clip.mp4") || "HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("clip.mp4") ? 200 : 404, -1);
                ex.close();
                return;
            }
            // A ranged reply is 206 with length to - from + 1, so 100 through 999 sends 900 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                // Writes zero-filled 8192-byte chunks, the last one cut short: 400000 bytes is 48
                // full chunks plus 6784. A sleep follows each chunk.
                for (int at = from; at <= to; at += 8192) {
                    out.write(new byte[Math.min(8192, to + 1 - at)]);
                    out.flush();
                    Thread.sleep(delay);
                }
            } catch (Exception closedByClient) {
                ex.close();
            }
        });
        // A cached pool gives each concurrent connection its own thread instead of queuing them on
        // one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * Bypasses DownloadDao and sets only the name, data URL, createTime and state, leaving size,
     * file_path and size_offset NULL.
     */
    private void addDownload(String name, int state, long createTime) {
        ContentValues v = new ContentValues();
        v.put("NAME", name);
        v.put("data", "http://127.0.0.1/" + name);
        v.put("createTime", createTime);
        v.put("state", state);
        DatabaseHelper.getInstance(app).getWritableDatabase().insert("download", null, v);
    }

    /**
     * Returns, for example, "1;" for a present row, or the empty string once the row is deleted.
     */
    private String column(long id, String column) {
        return query(app, "SELECT " + column + " FROM download WHERE _id = " + id);
    }

    public static RecyclerView list(OnlineActivity online, int state) {
        for (Fragment f : online.getSupportFragmentManager().getFragments()) {
            // Every VideoDownloadFragment must carry a "state" argument. The value 4 selects the
            // unfinished list and 2 the finished one.
            if (f instanceof VideoDownloadFragment && f.getArguments().getInt("state") == state) {
                return ((VideoDownloadFragment) f).mRecyclerView;
            }
        }
        throw new AssertionError("no list " + state);
    }

    /** The holder at position, the list laid out tall enough to bind every row. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Positions off screen have no holder. A 20000-pixel height lets every row bind, so the
        // lookup is not null.
        OnlineTest.layout(list, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static Set<String> names(RecyclerView list) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Ad rows are skipped. The TreeSet sorts names, and callers compare its size with the
            // item count to catch repeats.
            if (row(list, i) instanceof DownloadViewHolder) {
                names.add(((DownloadViewHolder) row(list, i)).item.name);
            }
        }
        return names;
    }

    /** Waits as Host.waitFor does, moving the clock on: the engine reports progress by the clock. */
    private static void ticking(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s. Each pass moves the clock 100 ms and sleeps 20 ms for the server
        // and engine threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void tapDownloadsPausesResumesAndTheFinishedRowPlays() throws Exception {
        int size = 400_000;
        File dir = app.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[0];
        // Gives the downloads directory nonzero free space for the engine's checks.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000); // the host's free space
        // 400000 bytes at 40 ms per 8 KB chunk is about 49 chunks, or roughly two seconds, long
        // enough to pause part-way.
        server = serve(size, 40);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
        long id = DownloadDao.insertDownload(app, "clip.mp4", url, size, "video/mp4", "http://127.0.0.1/");
        OnlineActivity online = start();
        RecyclerView downloading = list(online, 4);
        RecyclerView done = list(online, 2);
        // Two items: the inserted download and the ad row.
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 2);
        DownloadViewHolder row = (DownloadViewHolder) row(downloading, 0);

        row.itemView.performClick();
        // The first tap starts the download. A size_offset that is neither NULL nor 0 shows bytes
        // have arrived, and state 1 marks it running.
        ticking(() -> !column(id, "size_offset").matches("null;|0;"));
        assertEquals("1;", column(id, "state"));
        // The size text is expected to read as amount/total followed by a speed ending in /s.
        assertTrue(row.mSizeTv.getText().toString(), row.mSizeTv.getText().toString().matches(".+/.+ .+/s"));
        DownloadTask task = DownloadHelper.downloadTasks.get(id);
        // The second tap pauses: the task leaves the map. The test then waits until the engine
        // drops it too, so the next tap starts a fresh task.
        row.itemView.performClick();
        assertTrue(DownloadHelper.downloadTasks.isEmpty());
        ticking(() -> !StatusUtil.isSameTaskPendingOrRunning(task));
        ShadowLooper.idleMainLooper();

        // The third tap resumes. State 2 marks it done, with the whole file in the downloads
        // directory.
        row.itemView.performClick();
        ticking(() -> "2;".equals(column(id, "state")));
        File file = new File(dir, "clip.mp4");
        assertEquals(file.getPath() + ";", column(id, "file_path"));
        assertEquals(size, file.length());
        // The finished list gains the row (two items with the ad), and the unfinished list keeps
        // only its ad row.
        Host.waitFor(() -> done.getAdapter().getItemCount() == 2);
        assertEquals(1, downloading.getAdapter().getItemCount());
        // The last broadcast asks the media scanner to scan the finished file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        // Tapping the finished row opens the player with the file Uri in the "<package>.uriType"
        // extra.
        row(done, 0).itemView.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), play.getParcelableExtra(app.getPackageName() + ".uriType"));
    }

    @Test
    public void eachListKeepsItsStatesAndPagesTenWithoutRepeats() {
        Set<String> unfinished = new TreeSet<>();
        // Fifteen unfinished rows alternate between states 0 and 1, with createTime running from
        // 1000 to 1014.
        for (int i = 0; i < 15; i++) {
            addDownload("u" + i, i % 2, 1000 + i);
            unfinished.add("u" + i);
        }
        addDownload("f0", 2, 1000);
        addDownload("f1", 2, 1001);
        OnlineActivity online = start();
        RecyclerView downloading = list(online, 4);
        RecyclerView done = list(online, 2);
        // The first page is 10 unfinished rows plus the ad row, making 11. The finished list has 2
        // rows plus its ad, making 3.
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 11 && done.getAdapter().getItemCount() == 3);
        // The newest createTime comes first, so u14 leads.
        assertEquals("u14", ((DownloadViewHolder) row(downloading, 0)).item.name);
        // Position 2 is an ad holder, and no ad view was added to it.
        assertEquals(0, ((AdHolder) row(downloading, 2)).mAdContainer.getChildCount());

        OnlineTest.dragUp(downloading);
        // Seventeen items are the 15 rows plus two ad rows. A names set equal to all 15 then
        // proves that none of the 15 rows repeats.
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 17);
        assertEquals(unfinished, names(downloading));
        assertEquals("[f0, f1]", names(done).toString());
    }

    @Test
    public void aRebuiltListStillReloadsOnARefreshEvent() {
        addDownload("f0", 2, 1000);
        OnlineActivity online = start();
        for (Fragment f : online.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoDownloadFragment && f.getArguments().getInt("state") == 2) {
                // Rebuilds the finished list's view, so the refresh below must reach the new list.
                OnlineTest.rebuildView(online, f);
            }
        }
        RecyclerView done = list(online, 2);
        Host.waitFor(() -> done.getAdapter().getItemCount() == 2);
        addDownload("f1", 2, 1001);
        // The refresh event reloads the list: two rows plus the ad make 3.
        EventBus.getDefault().post(new DownloadRefreshEvent());
        Host.waitFor(() -> done.getAdapter().getItemCount() == 3);
    }

    @Test
    public void deletingARunningDownloadStopsIt() throws Exception {
        File dir = app.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[0];
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        // At 200 ms per chunk, the download is still running when it is deleted.
        server = serve(400_000, 200);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
        long id = DownloadDao.insertDownload(app, "clip.mp4", url, 400_000, "video/mp4", "http://127.0.0.1/");
        RecyclerView downloading = list(start(), 4);
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 2);
        DownloadViewHolder row = (DownloadViewHolder) row(downloading, 0);
        row.itemView.performClick();
        ticking(() -> !column(id, "size_offset").matches("null;|0;"));
        DownloadTask task = DownloadHelper.downloadTasks.get(id);

        row.mMenuMore.performClick();
        // Item 2 deletes at once on the unfinished list. The task leaves the map, the engine
        // stops, and the file stays short of 400000 bytes.
        Host.clickPopupItem(2);
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 1);
        assertTrue(DownloadHelper.downloadTasks.isEmpty());
        ticking(() -> !StatusUtil.isSameTaskPendingOrRunning(task));
        assertTrue(new File(dir, "clip.mp4").length() < 400_000);
    }

    @Test
    public void anExistingFileAsksFirstAndRenameKeepsTheExtension() throws Exception {
        // A state-0 row whose file already exists: the tap asks first instead of starting, so the
        // task map stays empty.
        addDownload("clip.mp4", 0, 1000);
        new File(app.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[0], "clip.mp4").createNewFile();
        RecyclerView downloading = list(start(), 4);
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 2);
        row(downloading, 0).itemView.performClick();
        assertTrue(DownloadHelper.downloadTasks.isEmpty());
        clickOk();
        type(R.id.editText, "holiday");
        // The second OK renames using the typed text, keeping the .mp4 extension, and the row
        // shows the new name.
        clickOk();
        Host.waitFor(() -> "holiday.mp4;".equals(column(1, "NAME")));
        Host.waitFor(() -> "holiday.mp4".equals(((DownloadViewHolder) row(downloading, 0)).mItemNumber.getText().toString()));
    }

    @Test
    public void deleteAsksFirstOnlyOnTheFinishedList() {
        addDownload("u", 0, 1000);
        addDownload("f", 2, 1000);
        OnlineActivity online = start();
        RecyclerView downloading = list(online, 4);
        RecyclerView done = list(online, 2);
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 2 && done.getAdapter().getItemCount() == 2);

        ((DownloadViewHolder) row(downloading, 0)).mMenuMore.performClick();
        // On the unfinished list, item 2 deletes without asking, and the row is gone from the
        // table.
        Host.clickPopupItem(2);
        Host.waitFor(() -> downloading.getAdapter().getItemCount() == 1);
        assertEquals("", column(1, "NAME"));

        ((DownloadViewHolder) row(done, 0)).mMenuMore.performClick();
        // On the finished list, item 0 asks first. The row is still "f;" until OK is pressed.
        Host.clickPopupItem(0);
        assertEquals("f;", column(2, "NAME"));
        clickOk();
        Host.waitFor(() -> done.getAdapter().getItemCount() == 1);
        assertEquals("", column(2, "NAME"));
    }
}
