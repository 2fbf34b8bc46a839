/*
 * Robolectric tests of the online screen: its three tabs, the floating menu that opens the add
 * dialog or the browser, the seed list paged from the onlineSeed table, and the add, play, share,
 * edit and delete flows of a seed. Rows are written straight into the database before the activity
 * starts, so the list's first load already sees them. Each test resets the static
 * SeedRegistry.seeds list, which the list fills and the tests read back. The list fills
 * asynchronously, so tests pass Host.waitFor a condition on the adapter before asserting. The
 * public static helpers drive views as a user would and can be reused by other tests.
 */
package com.dallavel.gplayer.online;

import static com.dallavel.gplayer.comm.database.DatabaseRulesTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavel.gplayer.Host;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.browser.MyBrowserActivity;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.online.seeds.SeedRegistry;
import com.dallavel.gplayer.player.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // SeedRegistry.seeds is static, so without this the seeds loaded by an earlier test would
        // stay in it and shift the counts and positions asserted here.
        SeedRegistry.seeds.clear();
    }

    /**
     * Rows are named s0 to s(n-1) and dated 1000 + i, so the last row is the newest; with n = 25,
     * s24 has date 1024 and s0 has date 1000.
     */
    private void addSeeds(int n) {
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put("NAME", "s" + i);
            v.put("data", "http://127.0.0.1/s" + i + ".mp4");
            v.put("date", 1000 + i);
            DatabaseHelper.getInstance(app).getWritableDatabase().insert("onlineSeed", null, v);
        }
    }

    /**
     * As the assertions show, each row comes back as "NAME,data;" in insertion order, and no rows
     * give an empty string.
     */
    private String seedRows() {
        return query(app, "SELECT NAME, data FROM onlineSeed ORDER BY _id");
    }

    public static OnlineActivity start() {
        return Robolectric.buildActivity(OnlineActivity.class).setup().get();
    }

    /**
     * Fails the test with an AssertionError if no seeds fragment is attached.
     */
    private static RecyclerView seeds(OnlineActivity online) {
        for (Fragment f : online.getSupportFragmentManager().getFragments()) {
            if (f instanceof OnlineSeedsFragment) {
                return ((OnlineSeedsFragment) f).recyclerView;
            }
        }
        throw new AssertionError("no seeds tab");
    }

    /** Destroys the fragment's view and builds it again, as a pager does with a far page. */
    public static void rebuildView(OnlineActivity online, Fragment f) {
        // commitNow runs each transaction at once, so the view is torn down and rebuilt before
        // this returns, while the fragment instance stays the same.
        online.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        online.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    /** A finger drag from the bottom of the list to far above it, held still before lifting. */
    public static void dragUp(RecyclerView rv) {
        // The list needs a size before it can scroll. The finger goes down at y = 290 and makes 40
        // moves of 100 px every 20 ms, ending at 290 - 4000 = -3710. The last move repeats that
        // point 1.5 s later, so the speed at lift is about zero and the drag ends without a fling.
        layout(rv, 300);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 290, 0));
        for (int i = 1; i <= 40; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 290 - i * 100, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 100, -3710, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100, -3710, 0));
    }

    /**
     * Measures at exactly 320 px wide and the given height, then lays the view out at the origin
     * so it has real bounds.
     */
    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, height);
    }

    /** Types text into the field of the dialog shown last. */
    public static void type(int field, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
    }

    /**
     * Idling runs the work the click posted to the main thread, so the caller can assert on its
     * results at once.
     */
    public static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenHasThreeTabsAndTheFabMenuOpensAddDialogAndBrowser() {
        OnlineActivity online = start();
        assertEquals(app.getString(R.string.online), online.getTitle().toString());
        String[] titles = app.getResources().getStringArray(R.array.titles_download_and_seed);
        assertEquals(3, online.mTabLayout.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], online.mTabLayout.getTabAt(i).getText().toString());
        }

        // Opening the menu turns the button 45 degrees and shows the browser icon; the one-second
        // idle lets the animation finish.
        online.addSeedsBtn.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(45f, online.addSeedsBtn.getRotation(), 0.1f);
        assertEquals(View.VISIBLE, online.mBrowserIv.getVisibility());
        // Starting from page 2 shows that adding a seed moves the pager back to the first page,
        // opens an empty add dialog and hides the browser icon again.
        online.mViewpager.setCurrentItem(2);
        online.mAddSeedIv.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, online.mViewpager.getCurrentItem());
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add.isShowing());
        assertEquals("", ((TextView) add.findViewById(R.id.seedNameEdt)).getText().toString());
        assertEquals(View.INVISIBLE, online.mBrowserIv.getVisibility());
        add.dismiss();

        // The playing video changing elsewhere opens no add dialog here.
        SettingsHelper.savePlayingVideo(app, new VideoFileData());
        ShadowLooper.idleMainLooper();
        // The same dialog is still the latest one, so no new dialog was opened.
        assertSame(add, ShadowDialog.getLatestDialog());

        online.addSeedsBtn.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both the browser icon and the first child of the action bar's custom view start the
        // browser. getNextStartedActivity takes each start off the queue, so the second assertion
        // checks a new start.
        online.mBrowserIv.performClick();
        assertEquals(MyBrowserActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((ViewGroup) online.getSupportActionBar().getCustomView()).getChildAt(0).performClick();
        assertEquals(MyBrowserActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAddButtonStillOpensTheDialogAfterTheListViewIsRebuilt() {
        // Rebuilding the seeds fragment's view must not leave the add button bound to the old
        // view.
        OnlineActivity online = start();
        for (Fragment f : online.getSupportFragmentManager().getFragments()) {
            if (f instanceof OnlineSeedsFragment) {
                rebuildView(online, f);
            }
        }
        online.mAddSeedIv.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog of this screen: earlier screens' fragments may still listen too.
        Context shown = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getContext();
        // The dialog's context may wrap the activity in further context wrappers, so the chain is
        // unwrapped until it reaches this activity or a context that is not a wrapper. With no
        // dialog the context stays null and the assertion fails.
        while (shown instanceof ContextWrapper && shown != online) {
            shown = ((ContextWrapper) shown).getBaseContext();
        }
        assertSame(online, shown);
    }

    @Test
    public void seedsPageTenAtATimeNewestFirstAndLoadMoreRepeatsNone() {
        // Pages hold 10 seeds, newest first: the first page is s24 down to s15 and the second s14
        // down to s5, so index 19 is s5. Twenty distinct titles show that loading more repeats no
        // seed.
        addSeeds(25);
        RecyclerView list = seeds(start());
        Host.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("s24", SeedRegistry.seeds.get(0).title);
        dragUp(list);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, SeedRegistry.seeds.stream().map(seed -> seed.title).distinct().count());
        assertEquals("s5", SeedRegistry.seeds.get(19).title);
    }

    @Test
    public void addingNeedsANameThenSavesTheSeed() {
        // A link with no name is refused with the name hint toast and no row is saved.
        OnlineActivity online = start();
        online.mAddSeedIv.performClick();
        type(R.id.editTextLink, "http://127.0.0.1/a.mp4");
        clickOk();
        assertEquals(app.getString(R.string.input_new_seed_name_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("", seedRows());

        online.mAddSeedIv.performClick();
        // The name is saved trimmed: " a " is stored as "a".
        type(R.id.seedNameEdt, " a ");
        type(R.id.editTextLink, "http://127.0.0.1/a.mp4");
        clickOk();
        Host.waitFor(() -> seeds(online).getAdapter().getItemCount() == 1);
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("a,http://127.0.0.1/a.mp4;", seedRows());
    }

    @Test
    public void tapPlaysTheLinkAndTheMenuSharesEditsAndDeletes() throws Exception {
        // With newest first, position 0 holds s1. The list is laid out so that its rows have view
        // holders.
        addSeeds(2);
        OnlineActivity online = start();
        RecyclerView list = seeds(online);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list, 400);
        SeedsAdapter.SeedHolder row = (SeedsAdapter.SeedHolder) list.findViewHolderForAdapterPosition(0);

        // A tap starts the player with from_type 0, the seed's link as the uri and its name as the
        // title.
        row.rootView.performClick();
        Intent play = shadowOf(online).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra(app.getPackageName() + ".from_type", -1));
        assertEquals(Uri.parse("http://127.0.0.1/s1.mp4"), play.getParcelableExtra(app.getPackageName() + ".uriType"));
        assertEquals("s1", play.getStringExtra(app.getPackageName() + ".title"));
        // Shutting down the launcher's executor and waiting for it lets its background work end
        // before the recent table is checked; playing a seed adds no row there.
        VideoLauncher.executor.shutdown();
        VideoLauncher.executor.awaitTermination(10, TimeUnit.SECONDS);
        VideoLauncher.executor = null;
        assertEquals("", query(app, "SELECT * FROM recent"));

        // Menu item 0 shares the seed: the started activity carries a plain-text intent with the
        // name as the title and the link as the text.
        row.menuView.performClick();
        Host.clickPopupItem(0);
        Intent share = shadowOf(online).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("s1", share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("http://127.0.0.1/s1.mp4", share.getStringExtra(Intent.EXTRA_TEXT));

        // Item 1 opens the edit dialog filled with the seed's name. After OK, the row keeps its
        // place in _id order with the new values, so the edit updates that row rather than adding
        // a new one.
        row.menuView.performClick();
        Host.clickPopupItem(1);
        assertEquals("s1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.seedNameEdt)).getText().toString());
        type(R.id.seedNameEdt, "e");
        type(R.id.editTextLink, "http://127.0.0.1/e.mp4");
        clickOk();
        Host.waitFor(() -> "e".equals(SeedRegistry.seeds.get(0).title));
        assertEquals("s0,http://127.0.0.1/s0.mp4;e,http://127.0.0.1/e.mp4;", seedRows());

        row.menuView.performClick();
        // Item 2 deletes the seed, leaving only s0.
        Host.clickPopupItem(2);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("s0,http://127.0.0.1/s0.mp4;", seedRows());
    }
}
