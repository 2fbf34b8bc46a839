/*
 * Drives the in-app browser, its download guide and the policy web page under Robolectric. Tests
 * open MyBrowserActivity and reach its page fragment by the "wf" tag. They then act on the
 * fragment's address bar, WebView client and download button, checking loaded URLs, started
 * intents, toasts and database rows. The media tests use DownloadTest's local HTTP server and read
 * rows through DatabaseRulesTest.query, and tearDown stops any server a test started. The guide
 * test moves the main clock to watch the auto-scroll, and the last test follows the settings
 * privacy row to the policy page.
 */
package com.dallavel.gplayer.browser;

import static com.dallavel.gplayer.comm.database.DatabaseRulesTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallavel.gplayer.DownloadGuideActivity;
import com.dallavel.gplayer.Host;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.comm.download.DownloadTest;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.online.OnlineActivity;
import com.dallavel.gplayer.online.OnlineTest;
import com.dallavel.gplayer.settings.SettingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the media tests set this. It stays null otherwise, so tearDown skips it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * setup runs create, start and resume before the activity is returned.
     */
    private MyBrowserActivity open(Intent intent) {
        return Robolectric.buildActivity(MyBrowserActivity.class, intent).setup().get();
    }

    /**
     * The cast fails if the "wf" tag names any other fragment type.
     */
    private static BrowserWebFragment page(Activity browser) {
        return (BrowserWebFragment) ((MyBrowserActivity) browser).getSupportFragmentManager().findFragmentByTag("wf");
    }

    /** A request of which the page reads only the URL. */
    private static WebResourceRequest request(String url) {
        // The handler answers every method with the parsed Uri, so calling any method whose return
        // type is not Uri would throw a ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(BrowserTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void guideShowsWhileOnAndTheBarLoadsTypedAddressesBackWalksHistory() {
        MyBrowserActivity browser = open(new Intent(app, MyBrowserActivity.class));
        // The guide is on by default, so the first open starts DownloadGuideActivity.
        assertEquals(DownloadGuideActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // Once the setting is off, a freshly built browser starts nothing.
        SettingsHelper.setGuideEnabled(app, false);
        browser = open(new Intent(app, MyBrowserActivity.class));
        assertNull(shadowOf(browser).getNextStartedActivity());

        BrowserWebFragment page = page(browser);
        // An empty bar shows the please_enter_url toast and loads nothing.
        page.mAutoCompleteTV.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.please_enter_url), ShadowToast.getTextOfLatestToast());
        page.mAutoCompleteTV.setText(" 127.0.0.1/a ");
        page.mAutoCompleteTV.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://127.0.0.1/a", shadowOf(page.mWebView).getLastLoadedUrl());
        page.mAutoCompleteTV.setText("https://127.0.0.1/b");
        // The Go button gives the same result as the keyboard action. The looper is idled before
        // the URL is read.
        page.mGo.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://127.0.0.1/b", shadowOf(page.mWebView).getLastLoadedUrl());

        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // A market: URL is taken out of the WebView. The client returns true and starts a chooser
        // wrapping an intent for that Uri.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, request("market://details?id=x")));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("market://details?id=x"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // A plain http URL returns false and is left for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(page.mWebView, request("http://127.0.0.1/c")));

        // With history present, the back key steps the WebView back once and the activity stays
        // open.
        shadowOf(page.mWebView).setCanGoBack(true);
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page.mWebView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(page.mWebView).setCanGoBack(false);
        // Both key-down and key-up are sent because the default back handling acts on key-up. With
        // no history, that finishes the activity.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void foundMediaBecomesASeedAndTheDownloadButtonQueuesIt() throws Exception {
        // Serves 1000 bytes with no delay at any path ending in clip.mp4. Every other path gets a
        // 404.
        server = DownloadTest.serve(1000, 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Robolectric's MimeTypeMap starts empty. Without this mapping, a lookup of "mp4" would
        // find no type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        SettingsHelper.setGuideEnabled(app, false);
        OnlineActivity online = OnlineTest.start();
        online.findViewById(R.id.webBrowseIv).performClick();
        ShadowLooper.idleMainLooper();
        // The browse icon's recorded intent gets the server page as its data before the browser is
        // built from it.
        Intent start = shadowOf(online).getNextStartedActivity().setData(Uri.parse(base + "/page"));
        MyBrowserActivity browser = open(start);
        BrowserWebFragment page = page(browser);
        WebView web = page.mWebView;
        assertEquals(base + "/page", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // gone.mp4 answers 404, so the probe adds nothing and the button stays disabled. The
        // executor's completed count shows when each probe has ended.
        client.onLoadResource(web, base + "/gone.mp4");
        Host.waitFor(() -> page.executor.getCompletedTaskCount() == 1);
        assertFalse(page.mVideoDownloadBtn.isEnabled());
        // v/clip.mp4 answers 200, so a seed row is stored with the last path segment as its name,
        // the full URL and the extension as its type.
        client.onLoadResource(web, base + "/v/clip.mp4");
        Host.waitFor(() -> page.executor.getCompletedTaskCount() == 2);
        assertTrue(page.mVideoDownloadBtn.isEnabled());
        assertEquals("clip.mp4," + base + "/v/clip.mp4,mp4;", query(app, "SELECT NAME, data, type FROM onlineSeed"));

        // The click queues a download row with the 1000-byte size, type video/mp4, the page URL
        // and state 0, and opens a bottom sheet.
        page.mVideoDownloadBtn.performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals("clip.mp4," + base + "/v/clip.mp4,1000,video/mp4," + base + "/page,0;",
                query(app, "SELECT NAME, data, size, type, webPage, state FROM download"));
        RecyclerView sheetList = ShadowDialog.getLatestDialog().findViewById(R.id.downloadFragment);
        // Both the sheet's list and the online screen's unfinished list show two items: the new
        // download and the ad row.
        Host.waitFor(() -> sheetList.getAdapter().getItemCount() == 2);
        Host.waitFor(() -> DownloadTest.list(online, 4).getAdapter().getItemCount() == 2);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.dismiss();
        ShadowLooper.idleMainLooper();
        // Dismissing the sheet removes its fragment from the browser, which leaves room for a
        // second click to add a new one.
        assertNull(browser.getSupportFragmentManager().findFragmentById(R.id.downloadFragment));
        page.mVideoDownloadBtn.performClick();
        // A second click opens a new sheet, not the dismissed one.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingAsAProbeFindsMediaClosesQuietly() throws Exception {
        server = DownloadTest.serve(1000, 0);
        SettingsHelper.setGuideEnabled(app, false);
        // No data URL is given. The probe below is started by hand.
        ActivityController<MyBrowserActivity> controller = Robolectric.buildActivity(MyBrowserActivity.class).setup();
        BrowserWebFragment page = page(controller.get());
        shadowOf(page.mWebView).getWebViewClient().onLoadResource(page.mWebView,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4");
        while (page.executor.getCompletedTaskCount() == 0) {
            Thread.sleep(10); // the main looper stays still: the probe's post waits in its queue
        }
        // The probe's result post is still queued when the activity is destroyed. Idling then
        // delivers it, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void guideAutoScrollsUntilADragAndItsLastPageFinishes() {
        DownloadGuideActivity guide = Robolectric.buildActivity(DownloadGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guideViewPager);
        TabLayout tabs = guide.findViewById(R.id.tabLayout);
        // Six pages, each with its own tab.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, tabs.getTabCount());
        // The auto-scroll moves one page every 3 s.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
        // A move event counts as a drag and stops the auto-scroll, so six more seconds leave the
        // pager on page 2.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());

        // Jumps to the last page without animation. Idling lets the pager build that page's view.
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        // Among the page views the pager keeps, the one showing youtubeLayout is searched for, and
        // its gotItBtn is expected to finish the guide.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.youtubeLayout).getVisibility() == View.VISIBLE) {
                pager.getChildAt(i).findViewById(R.id.gotItBtn).performClick();
            }
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void privacyRowShowsThePolicyPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.privacyPolicyItem).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web.mWebView).getLastLoadedUrl());
        // Page-finished is called by hand because Robolectric's WebView loads nothing. It should
        // hide the progress bar.
        shadowOf(web.mWebView).getWebViewClient().onPageFinished(web.mWebView, "file:///android_asset/privacy_policy.html");
        assertEquals(View.GONE, web.mProgressBar.getVisibility());
        // The home (up) menu item finishes the page.
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }
}
