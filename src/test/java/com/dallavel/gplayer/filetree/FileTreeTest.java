/*
 * Exercises the file browser under Robolectric on a fixed tall screen. setUp builds an internal
 * volume with folders, plain files and a file whose name starts with two dots, and registers two
 * media entries in HostMediaStore. Tests open FileTreeActivity either through the launcher and
 * dashboard or with a direct intent carrying the root and title, then wait for the top fragment's
 * adapter to fill. Helpers find laid-out rows by their name text, drive the row popup by item
 * index and read the Snackbar text. rowsWithPath and queryData check the media-store rows behind
 * what the list shows, so rename, delete, share and the SD-card grant are verified on disk and in
 * the store.
 */
package com.dallavel.gplayer.filetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallavel.gplayer.Host;
import com.dallavel.gplayer.HostMediaStore;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.dashboard.MainDashboardActivity;
import com.dallavel.gplayer.player.PlaybackController;
import com.dallavel.gplayer.player.VideoPlayerActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FileTreeTest {
    private Application app;
    private File root;
    private HostMediaStore media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = new File(app.getFilesDir(), "storage/emulated/0");
        Host.addVolume(app, root, "Internal storage", true, "mounted");
        // install returns the store, so later tests can register more media rows through it.
        media = HostMediaStore.install();
        new File(root, "alpha").mkdirs();
        new File(root, "Movies/sub").mkdirs();
        write(new File(root, "Movies/a.txt"), 1);
        write(new File(root, "b.pdf"), 1536);
        write(new File(root, "Zed.txt"), 10);
        // A name beginning with two dots, used to show that the list leaves such names out.
        write(new File(root, "..hidden"), 1);
        media.addMedia(root + "/song.mp3", "audio/mpeg", "Songs", 1000, 1_700_000_000);
        media.addMedia(root + "/clip.mp4", "video/mp4", "Movies", 1000, 1_700_000_000);
    }

    private static void write(File file, int size) throws Exception {
        Files.write(file.toPath(), new byte[size]);
    }

    /** Opens the tree the way the app does: launcher, dashboard, first storage tile. */
    private FileTreeActivity openFromDashboard() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // After 500 ms of idling the launcher activity has started the dashboard, whose first
        // storage tile then opens the tree for the internal volume.
        Activity splash = Robolectric.buildActivity(com.dallavel.gplayer.SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((RecyclerView) dashboard.findViewById(R.id.storageRCV)).getChildAt(0).performClick();
        return open(shadowOf(dashboard).getNextStartedActivity());
    }

    private FileTreeActivity open(Intent intent) {
        assertEquals(FileTreeActivity.class.getName(), intent.getComponent().getClassName());
        FileTreeActivity activity = Robolectric.buildActivity(FileTreeActivity.class, intent).setup().get();
        // A non-empty adapter means the folder load finished before the test acts on the list.
        Host.waitFor(() -> adapter(top(activity)).getItemCount() > 0);
        return activity;
    }

    private static Intent treeIntent(File dir, String name) {
        // Carries the same two extras the dashboard's storage tile puts on its intent: root path
        // and title.
        return new Intent(RuntimeEnvironment.getApplication(), FileTreeActivity.class)
                .putExtra(".root", dir.getPath()).putExtra(".fileName", name);
    }

    private static FileTreeFragment top(FileTreeActivity activity) {
        // The fragment in R.id.container is whichever list is on top, either the root list or a
        // pushed folder.
        return (FileTreeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static FileTreeFragment.FileTreeAdapter adapter(FileTreeFragment fragment) {
        return (FileTreeFragment.FileTreeAdapter) fragment.mFileTreeRCV.getAdapter();
    }

    private static List<String> names(FileTreeFragment fragment) {
        List<String> names = new ArrayList<>();
        for (File file : adapter(fragment).files) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * Idles the main looper first so pending binds land, then matches rows on the displayed name.
     * Only laid-out rows can be found, and a missing one throws AssertionError.
     */
    private static FileTreeHolder row(FileTreeFragment fragment, String name) {
        RecyclerView list = fragment.mFileTreeRCV;
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            FileTreeHolder holder = (FileTreeHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.mVideoFileNameTv.getText().toString().equals(name)) {
                return holder;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Turns row()'s failure into false, so it can be polled inside Host.waitFor.
     */
    private static boolean shown(FileTreeFragment fragment, String name) {
        try {
            row(fragment, name);
            return true;
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /**
     * Waits with peek so the intent stays queued, then takes it off the queue.
     */
    private static Intent tapAndGetStarted(FileTreeActivity activity, String name) {
        row(top(activity), name).itemView.performClick();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the row's overflow popup and clicks the item at that index. The tests use 0 for
     * rename, 1 for delete, 2 for open and 3 for share.
     */
    private static void menu(FileTreeFragment fragment, String name, int item) {
        row(fragment, name).mMore.performClick();
        Host.clickPopupItem(item);
    }

    private static String snackbarText(FileTreeFragment fragment) {
        // Null means no Snackbar text view was found under the fragment's view.
        TextView text = fragment.getView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private void rename(FileTreeFragment fragment, String name, String newName) {
        menu(fragment, name, 0);
        // The latest dialog is the rename dialog the menu just opened; the new name is typed in
        // and confirmed, then the looper is idled.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editText)).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rowsWithPath(String path) {
        // Counts rows in the external Files collection whose _data equals the path, so a result of
        // 0 or 1 shows a row was removed or kept unique.
        Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{path}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void storageTileListsFoldersFirstThenFilesByNameWithoutDotDotNames() throws Exception {
        new File(root, "b.pdf").setLastModified(1_709_640_000_000L); // 2024-03-05 12:00 UTC
        FileTreeActivity activity = openFromDashboard();
        FileTreeFragment fragment = top(activity);
        assertEquals("Internal storage", activity.getTitle().toString());
        // Folders come before files, and each group is sorted by name without regard to case, as
        // alpha before Movies and b.pdf before Zed.txt show. The two-dot name is left out.
        assertEquals(java.util.Arrays.asList("alpha", "Movies", "b.pdf", "clip.mp4", "song.mp3", "Zed.txt"), names(fragment));

        FileTreeHolder folder = row(fragment, "Movies");
        // Movies holds the folder sub and the file a.txt, and both are counted.
        assertEquals("2 files", folder.mFileCountTv.getText().toString());
        assertEquals(R.drawable.ic_folder_f, shadowOf(folder.mIconFile.getDrawable()).getCreatedFromResId());
        FileTreeHolder file = row(fragment, "b.pdf");
        // 1536 bytes formats as 1.50 KB, the same rule as FileUtil's size formatting.
        assertEquals("1.50 KB", file.mFileCountTv.getText().toString());
        // The date and the time are on separate lines, split by the pattern's line break.
        assertTrue(file.mLastModifiedTimeTv.getText().toString().matches("2024/03/05\n\\d\\d:\\d\\d"));
        assertEquals(R.drawable.file, shadowOf(file.mIconFile.getDrawable()).getCreatedFromResId());

        // The banner slot holds a banner the stand-in never fills.
        AdView banner = (AdView) fragment.mAdmobBannerContainer.getChildAt(0);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void folderTapPushesAListAndBackOrUpReturnsThenLeaves() {
        FileTreeActivity activity = openFromDashboard();
        // Tapping a folder pushes a fragment onto the back stack, so the count becomes 1 and the
        // new top lists Movies' two entries.
        row(top(activity), "Movies").itemView.performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1
                && adapter(top(activity)).getItemCount() == 2);
        assertEquals(java.util.Arrays.asList("sub", "a.txt"), names(top(activity)));
        assertEquals("Movies", activity.getTitle().toString());

        // Up pops the back stack and restores the root title without finishing the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Internal storage", activity.getTitle().toString());
        assertFalse(activity.isFinishing());

        row(top(activity), "alpha").itemView.performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        activity.onBackPressed();
        assertEquals("Internal storage", activity.getTitle().toString());
        assertFalse(activity.isFinishing());
        // Once the back stack is empty, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileTapPlaysMediaInTheAppAndSendsOtherTypesToTheChooser() throws Exception {
        // Registers an activity that views PDFs, so the view intent for b.pdf has something to
        // resolve to.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Opened with a direct intent, so the launcher flow is not needed here.
        FileTreeActivity activity = open(treeIntent(root, "Internal storage"));
        String pkg = app.getPackageName();

        Intent video = tapAndGetStarted(activity, "clip.mp4");
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra(pkg + ".from_type", -1));
        assertEquals("clip.mp4", video.getStringExtra(pkg + ".title"));
        // The music flag's key is the package name followed directly by isMusic, with no dot
        // between them.
        assertFalse(video.getBooleanExtra(pkg + "isMusic", true));
        Uri uri = video.getParcelableExtra(pkg + ".uriType");
        // The player receives a content URI whose _data column resolves back to the file's path on
        // disk.
        assertEquals(new File(root, "clip.mp4").getPath(), queryData(uri));

        Intent audio = tapAndGetStarted(activity, "song.mp3");
        assertTrue(audio.getBooleanExtra(pkg + "isMusic", false));

        // A type the app does not play goes to a chooser wrapping an ACTION_VIEW intent that
        // carries the file's MIME type.
        Intent chooser = tapAndGetStarted(activity, "b.pdf");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals(new File(root, "b.pdf").getPath(), queryData(view.getData()));

        // With the file gone from disk while its row is still listed, a tap on it ends in the
        // read-permission Snackbar.
        new File(root, "Zed.txt").delete();
        row(top(activity), "Zed.txt").itemView.performClick();
        Host.waitFor(() -> snackbarText(top(activity)) != null);
        assertEquals(app.getString(R.string.read_permission_denied), snackbarText(top(activity)));
    }

    private String queryData(Uri uri) {
        // Reads the _data column for the URI and fails the test if no row matches.
        Cursor c = app.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        assertTrue(c.moveToFirst());
        String data = c.getString(0);
        c.close();
        return data;
    }

    @Test
    public void renameRefusesAnEmptyNameKeepsTheExtensionAndRenamesFolders() {
        FileTreeActivity activity = open(treeIntent(root, "Internal storage"));
        FileTreeFragment fragment = top(activity);
        File clip = new File(root, "clip.mp4");

        // A blank name and the unchanged name each only show the hint toast and leave the file in
        // place.
        rename(fragment, "clip.mp4", "  ");
        assertEquals(app.getString(R.string.input_new_file_name_hint), ShadowToast.getTextOfLatestToast());
        rename(fragment, "clip.mp4", "clip.mp4");
        assertEquals(app.getString(R.string.input_new_file_name_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());

        // The extension is kept, so holiday becomes holiday.mp4.
        rename(fragment, "clip.mp4", "holiday");
        File renamed = new File(root, "holiday.mp4");
        // The list entry changes on the rename thread, which then posts the row's refresh.
        Host.waitFor(() -> renamed.exists() && names(fragment).contains("holiday.mp4") && shown(fragment, "holiday.mp4"));
        assertFalse(clip.exists());
        // Exactly one media row carries the new path after the rename.
        assertEquals(1, rowsWithPath(renamed.getPath()));
        assertEquals("holiday.mp4", row(fragment, "holiday.mp4").mVideoFileNameTv.getText().toString());

        // A folder is renamed as given, with no extension added.
        rename(fragment, "alpha", "beta");
        Host.waitFor(() -> new File(root, "beta").isDirectory() && names(fragment).contains("beta"));
        // Zed.txt renamed to Zed ends up as Zed.txt again, because the old extension is appended.
        rename(fragment, "Zed.txt", "Zed");
        Host.waitFor(() -> new File(root, "Zed.txt").isFile() && names(fragment).contains("Zed.txt"));
    }

    @Test
    public void deleteShowsProgressRemovesFileRowAndStopsItsPlayback() throws Exception {
        FileTreeActivity activity = open(treeIntent(root, "Internal storage"));
        FileTreeFragment fragment = top(activity);
        File clip = new File(root, "clip.mp4");
        VideoFileData playing = new VideoFileData();
        playing.path = clip.getPath();
        PlaybackController controller = PlaybackController.getInstance(app);
        // Marks clip.mp4 as the video now playing, so deleting it must send the STOP_SERVICE
        // broadcast checked at the end.
        controller.setCurrentVideo(playing);
        try {
            // Host.holdIo queues the IO work while the delete is requested, and runHeld then runs
            // it. Right afterwards clip.mp4 is still listed, and the latest dialog is the delete's
            // progress dialog, which the test waits on until it closes.
            List<Runnable> io = Host.holdIo();
            menu(fragment, "clip.mp4", 1);
            Host.runHeld(io);
            assertTrue(names(fragment).contains("clip.mp4"));
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            Host.waitFor(() -> !progress.isShowing());
        } finally {
            // Cleared in finally, so a failed assertion does not leave the shared controller
            // pointing at the deleted file.
            controller.currentVideo = null;
        }
        assertFalse(clip.exists());
        assertFalse(names(fragment).contains("clip.mp4"));
        assertEquals(0, rowsWithPath(clip.getPath()));
        boolean stopped = false;
        // Any broadcast with the package-prefixed STOP_SERVICE action counts as the stop.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            stopped |= (app.getPackageName() + ".STOP_SERVICE").equals(sent.getAction());
        }
        assertTrue(stopped);
    }

    @Test
    public void deleteRemovesAFolderWithItsFilesAndRows() throws Exception {
        String inner = root + "/Movies/sub/c.mp4";
        // A media row for a file two folders down; deleting Movies must remove this row as well.
        media.addMedia(inner, "video/mp4", "sub", 1000, 1_700_000_000);
        FileTreeFragment fragment = top(open(treeIntent(root, "Internal storage")));
        menu(fragment, "Movies", 1);
        Host.waitFor(() -> !names(fragment).contains("Movies"));
        assertFalse(new File(root, "Movies").exists());
        assertEquals(0, rowsWithPath(inner));
    }

    @Test
    public void aPlaceholderEntryIsShownAsAnAdSlot() {
        FileTreeFragment fragment = top(open(treeIntent(root, "Internal storage")));
        // A PlaceholderFile at position 0 gets view type 2, and the real file pushed to position 1
        // keeps type 1.
        adapter(fragment).files.add(0, new PlaceholderFile());
        assertEquals(2, adapter(fragment).getItemViewType(0));
        assertEquals(1, adapter(fragment).getItemViewType(1));
    }

    @Test
    public void menuOpenPlaysFilesRefusesFoldersAndShareSendsTheMediaUri() {
        FileTreeActivity activity = open(treeIntent(root, "Internal storage"));
        FileTreeFragment fragment = top(activity);

        // Open on a folder only shows the is_directory toast.
        menu(fragment, "alpha", 2);
        assertEquals(app.getString(R.string.is_directory), ShadowToast.getTextOfLatestToast());
        menu(fragment, "song.mp3", 2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Opening a song from the menu sends isMusic as false, unlike tapping its row.
        assertFalse(play.getBooleanExtra(app.getPackageName() + "isMusic", true));

        menu(fragment, "clip.mp4", 3);
        // The share intent is polled for rather than read at once.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        // The stream is a content URI whose _data resolves to clip.mp4's path.
        assertEquals(new File(root, "clip.mp4").getPath(), queryData(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        new File(root, "Zed.txt").delete();
        // Sharing a file that is gone from disk ends in the share_failed toast.
        menu(fragment, "Zed.txt", 3);
        Host.waitFor(() -> app.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshAndTheErrorSnackbarReloadTheFolder() throws Exception {
        // The spinner calls the refresh listener when its view animation ends in a real draw.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        // Both flags are static, so they are reset in finally to keep them from affecting later
        // tests.
        try {
            FileTreeActivity activity = open(treeIntent(root, "Internal storage"));
            FileTreeFragment fragment = top(activity);
            write(new File(root, "new.txt"), 1);
            // new.txt is written after the list loaded, so it only appears once the pull triggers
            // a reload.
            pull(fragment.mSwipeRefreshLayout);
            Host.waitFor(() -> names(fragment).contains("new.txt"));

            write(new File(root, "newer.txt"), 1);
            // showError shows the load_error Snackbar with an action; clicking that action reloads
            // the folder, which picks up newer.txt.
            fragment.showError(new java.io.IOException("disk"), true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.load_error), snackbarText(fragment));
            fragment.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
            Host.waitFor(() -> names(fragment).contains("newer.txt"));
        } finally {
            ShadowView.setUseRealViewAnimations(false);
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View layout) {
        // Touches down at y 10, makes twenty moves of 30 px each down to y 610 over 200 ms, then
        // lifts at 300 ms, a 600 px drag from the top.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 610, 0));
        // Advances the clock a second so the spinner animation and the refresh it triggers can
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void fabAppearsAfterScrollingAndTakesTheListToTheTop() throws Exception {
        File many = new File(root, "many");
        many.mkdirs();
        for (int i = 0; i < 60; i++) {
            // 60 files give the list enough rows to scroll by 600 px.
            write(new File(many, String.format("f%02d.txt", i)), 1);
        }
        FileTreeActivity activity = open(treeIntent(many, "many"));
        FileTreeFragment fragment = top(activity);
        android.support.v7.widget.LinearLayoutManager layout =
                (android.support.v7.widget.LinearLayoutManager) fragment.mFileTreeRCV.getLayoutManager();
        // The starting translation is the hidden position. After the scroll the button slides to
        // 0, and a click scrolls the list back to position 0 and hides the button again.
        float hidden = fragment.mFloatingActionButton.getTranslationY();
        fragment.mFileTreeRCV.scrollBy(0, 600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, fragment.mFloatingActionButton.getTranslationY(), 0.1f);
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        fragment.mFloatingActionButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(hidden, fragment.mFloatingActionButton.getTranslationY(), 0.1f);
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void sdCardRenameAsksForTheVolumeRootAndKeepsOnlyARootGrant() throws Exception {
        // A removable, non-primary volume with its own filesystem uuid, so renaming on it needs a
        // document-tree grant.
        File sd = new File(app.getFilesDir(), "storage/ABCD-1234");
        sd.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", sd, "SD card", Process.myUserHandle(), "mounted")
                        .setIsPrimary(false).setIsRemovable(true).setFsUuid("ABCD-1234").build());
        write(new File(sd, "a.mp4"), 10);
        FileTreeActivity activity = open(treeIntent(sd, "SD card"));

        rename(top(activity), "a.mp4", "b");
        // Before renaming, the app shows a dialog asking for access that names the volume.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sdcard_permission_msg, "SD card"),
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        String tree = "content://com.android.externalstorage.documents/tree/ABCD-1234%3A";
        // A grant for a subfolder instead of the volume root is refused: a new dialog appears and
        // no permission is persisted.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree + "Movies")));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != ask && again.isShowing());
        assertTrue(app.getContentResolver().getPersistedUriPermissions().isEmpty());

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Granting the volume's root persists that URI, read back as the first persisted
        // permission.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        assertEquals(Uri.parse(tree), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertTrue(new File(sd, "a.mp4").exists());
    }
}
