/*
 * Runs an in-app browser that watches each resource a page loads for audio or video it can offer
 * to download. The WebView client hands every loaded resource URL to a thread pool. There,
 * matchFormat looks for a configured video extension first and then an audio one, and
 * probeMediaUrl confirms the match with a GET. A confirmed hit is kept in the volatile found*
 * fields, sent to analytics, and saved as a seed, and it enables the floating button. A tap on
 * that button stores a download row and opens the download sheet. onCreate must fill the format
 * lists before onViewCreated installs the clients, and onActivityCreated then loads the first page
 * through them.
 */
package com.dallavel.gplayer.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.comm.database.DownloadDao;
import com.dallavel.gplayer.comm.database.OnlineSeedDao;
import com.dallavel.gplayer.comm.download.DownloadDialogHelper;
import com.dallavel.gplayer.comm.download.DownloadRefreshEvent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import top.jaylin.mvparch.Logger;

/**
 * Needs to be attached to MyBrowserActivity for the toolbar, the toasts and the home action,
 * because host stays null under any other activity.
 */
public class BrowserWebFragment extends Fragment {
    /**
     * Read once at class load and compared against version codes in configureWebSettings.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    @BindView(R.id.autoCompleteTV)
    AutoCompleteTextView mAutoCompleteTV;
    @BindView(R.id.go)
    ImageView mGo;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.webProgressBar)
    ProgressBar mWebProgressBar;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.videoDownloadBtn)
    FloatingActionButton mVideoDownloadBtn;
    /**
     * Set in onCreateView and released in onDestroyView, after which every bound view field is
     * null.
     */
    Unbinder binder;
    /**
     * Comes from argument "u" and may be null or empty, in which case no page is loaded at start.
     */
    private String initialUrl;
    private MyBrowserActivity host;
    /**
     * Entries are matched as "." plus the entry, so they are expected without a leading dot.
     */
    private String[] videoFormats;
    private String[] audioFormats;
    /**
     * The last media a probe found, written on the probe pool and read by the download button.
     */
    private volatile String foundUrl;
    private volatile String foundFmt;
    /**
     * Stays 0 when the confirming response carried no content-length.
     */
    private volatile long foundSize;

    /**
     * Without this flag onCreateOptionsMenu would not be called, and the browser menu would never
     * be inflated.
     */
    public BrowserWebFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * The key "u" written here is the one onCreate reads back, and a null url is stored as is.
     */
    public static BrowserWebFragment newInstance(String initUrl) {
        BrowserWebFragment fragment = new BrowserWebFragment();
        Bundle arg = new Bundle();
        arg.putString("u", initUrl);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialUrl = getArguments().getString("u");
        }
        // Both lists are read on pool threads, so they have to be in place before onViewCreated
        // starts delivering resources.
        audioFormats = getResources().getStringArray(R.array.fmt_audio);
        videoFormats = getResources().getStringArray(R.array.fmt_video);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_browser_web, container, false);
        binder=ButterKnife.bind(this,v);
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts disabled so a tap cannot reach downloadFoundMedia before a probe has filled
        // foundUrl, and it is re-disabled whenever the view is recreated.
        mVideoDownloadBtn.setEnabled(false);
        mVideoDownloadBtn.setOnClickListener(v -> downloadFoundMedia());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                Logger.log(uri);

                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // onLoadResource runs on the UI thread while the probe does blocking network I/O,
                // so each URL is queued on the pool. The queue is unbounded, so a resource-heavy
                // page can queue many probes.
                executor.execute(() -> checkResourceFormat(url));

            }

            // Audio formats are tried only when no video extension matched or the video probe
            // failed. The result is only logged, since reporting happens inside matchFormat.
            private void checkResourceFormat(String url) {
                if (TextUtils.isEmpty(url))
                    return;
                boolean matched = matchFormat(videoFormats, url);
                if (!matched)
                    matched = matchFormat(audioFormats, url);

                Logger.log("fmt:"+matched);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Page callbacks can arrive after the fragment has left its activity, and then the
                // UI updates are skipped.
                if (getActivity() == null || getActivity().isFinishing()) return;
                mWebProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (getActivity() == null || getActivity().isFinishing()) return;
                mWebProgressBar.setVisibility(View.VISIBLE);
                // Shows each page URL as loading starts, so redirects and link clicks update the
                // address bar.
                mAutoCompleteTV.setText(url);

                Bundle b = new Bundle();
                b.putString("uri", url);
                AdAnalytics.logEventBundle(getContext(), "WebPage_START", b);

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // After unbind the progress bar field is null, hence the extra check.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (mWebProgressBar != null)
                    mWebProgressBar.setProgress(newProgress);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        configureWebSettings(mWebView.getSettings());


    }

    private boolean matchFormat(String[] fmts, String url) {
        boolean found = false;
        for (String fmt : fmts) {
            // A url ending in ".fmt" also contains it, so containsFmt alone decides a match;
            // endsWithFmt only picks the reported flag.
            boolean endsWithFmt = url.endsWith("." + fmt);
            boolean containsFmt = url.contains("." + fmt);
            if (endsWithFmt || containsFmt) {
                Logger.log("\nfmt: " + fmt + "=" + url);
                // A one-slot array serves as an out parameter for the length the probe reads.
                long[] length = new long[1];
                if (probeMediaUrl(url, length)) {
                    Logger.log("\nmatch correct");
                    found = true;
                    reportMediaFound(endsWithFmt ? "end_dot_fmt" : "cont_dot_fmt", url, fmt, length[0]);
                }else
                    Logger.log("\nmatch failed");

                break;
            }
        }
        return found;
    }

    // Requests the url and reports whether it serves audio or video content.
    private boolean probeMediaUrl(String resUrl, long[] verifiedLen) {
        // Runs on a pool thread and waits at most 10 s to connect and 10 s per read. Only the
        // status and headers are read, and the body is dropped by the disconnect in finally.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(resUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.connect();
            int code = conn.getResponseCode();
            Logger.log("\ncode:" + code);

            // Only 200 counts, so a 206, 404 or any other code returns false.
            if (code == HttpURLConnection.HTTP_OK) {
                String contentType = conn.getHeaderField("Content-Type");
                Logger.log(contentType);
                // The prefix test is case-insensitive, so "Video/MP4" passes while
                // "application/octet-stream" does not.
                if (!TextUtils.isEmpty(contentType)
                        && (contentType.toLowerCase().startsWith("video") || contentType.toLowerCase().startsWith("audio"))) {

                    long dataSize = 0;
                    // A missing content-length (a streamed reply) leaves the size 0; a non-numeric
                    // one throws here, and the catch then returns false.
                    String contentLength = conn.getHeaderField("content-length");
                    if (!TextUtils.isEmpty(contentLength))
                        dataSize = Long.parseLong(contentLength);
                    verifiedLen[0] = dataSize;
                    Logger.log("\nsize:" + Formatter.formatFileSize(getContext(), dataSize));
                    return true;

                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * The mixed-content setter exists only from Lollipop on and is skipped below it. Scripts in
     * file: pages get neither file nor universal access.
     */
    private void configureWebSettings(WebSettings settings) {
        settings.setMediaPlaybackRequiresUserGesture(true);
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * Reached from a pool thread, so the button is enabled through post onto its UI thread, where
     * the view may be gone by then.
     */
    private void reportMediaFound(String flag, String url, String fmt, long size) {
        Logger.log("\n" + flag + " " + fmt + ": " + url);
        // These fields are written before the button is enabled, so a tap made after enabling
        // reads values from this report or a later one.
        foundUrl = url;
        foundFmt = fmt;
        foundSize = size;

        Bundle b = new Bundle();
        b.putString("uri", url);
        // The analytics event is named by the flag, either "end_dot_fmt" or "cont_dot_fmt".
        AdAnalytics.logEventBundle(getContext(), flag, b);

        //update fab view state;
        final FloatingActionButton button = mVideoDownloadBtn;
        if (button != null) {
            button.post(() -> enableDownloadButton());
        }

        // Saving the seed needs a live context, so it is skipped once the activity is gone. The
        // fields and the button post above still happen.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        Uri uri = Uri.parse(url);
        String fName = uri.getLastPathSegment();

        //save the media link content for later call out.
        OnlineSeedDao.insertOnlineSeed(getContext(), fName, url, fmt);

    }

    /**
     * Runs on the UI thread through post, and the field may already be null if the view was
     * unbound in between.
     */
    private void enableDownloadButton() {
        if (mVideoDownloadBtn != null && !mVideoDownloadBtn.isEnabled()) {
            mVideoDownloadBtn.setEnabled(true);
        }
    }

    /**
     * Stores the last found media as a download row off the main thread, then has the unfinished
     * lists reload and shows them in the download sheet.
     */
    private void downloadFoundMedia() {
        // The volatile fields are copied on the UI thread so that a probe finishing during the
        // insert cannot change them.
        final String url = foundUrl;
        final String fmt = foundFmt;
        final long size = foundSize;
        final String webPage = mWebView.getUrl();
        final Context context = getContext();
        new Thread(() -> {
            String name = Uri.parse(url).getLastPathSegment();
            // Falls back to "download." plus the format, e.g. "download.mp4", when the url has no
            // last path segment.
            if (TextUtils.isEmpty(name)) {
                name = "download." + fmt;
            }
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fmt);
            DownloadDao.insertDownload(context, name, url, size, type != null ? type : "video/*", webPage);
            // The row is saved even if the fragment has detached. In that case no refresh event is
            // posted and no sheet is shown.
            if (getActivity() != null) getActivity().runOnUiThread(() -> {
                EventBus.getDefault().post(new DownloadRefreshEvent(true));
                new DownloadDialogHelper().showDownloadDialog(getContext(), getFragmentManager());
            });
        }).start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // host is null unless attached to MyBrowserActivity, and then the toolbar is left out of
        // the action bar.
        if (host != null) {
            host.setSupportActionBar(mToolbar);
            host.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAutoCompleteTV.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        if (!TextUtils.isEmpty(initialUrl)) {
            // Loading here, after onViewCreated has installed both clients, routes the first page
            // through the progress, address-bar and resource hooks.
            mWebView.loadUrl(initialUrl);
        }
    }

    /**
     * Returns true for every action, so the keyboard never acts on its own. Only DONE loads, and
     * empty input shows a toast while the keyboard stays up.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String url = getUrlFromInput();
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(host, R.string.please_enter_url, Toast.LENGTH_SHORT).show();
                return true;
            }
            mWebView.loadUrl(url);
            hideKeyboard();
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other activity leaves host null, which the toolbar and home-menu paths depend on.
        if (context instanceof MyBrowserActivity) {
            host = (MyBrowserActivity) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses and resumes its own processing along with
        // the fragment.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the finished activity outlives the attachment.
        host = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.broser_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes the hosting browser activity instead of going back in web history.
                host.finish();
                break;
            case R.id.share:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Must run before binder.unbind, which nulls mWebView. Probes already queued keep running
        // on the pool.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroyView();
        binder.unbind();
    }

    @OnClick(R.id.go)
    public void onViewClicked() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
            return;
        }
        String url = getUrlFromInput();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(host, R.string.please_enter_url, Toast.LENGTH_SHORT).show();
            return;
        }
        mWebView.loadUrl(url);
        hideKeyboard();
    }

    @NonNull
    private String getUrlFromInput() {
        String url = mAutoCompleteTV.getText().toString().trim();
        if (!TextUtils.isEmpty(url)) {
            Bundle b = new Bundle();
            b.putString("InURI", url);
            AdAnalytics.logEventBundle(getContext(), "InURI", b);
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = "http://" + url;
            }
        }
        return url;
    }

    private void hideKeyboard() {
        // Relies on getActivity being non-null, which holds for the click and editor paths that
        // call it.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mAutoCompleteTV.getWindowToken(), 0);
    }

    /**
     * With an unbounded queue, ThreadPoolExecutor never starts threads beyond the 4 core ones. The
     * maximum of 8 and the 1 s keep-alive therefore have no effect.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 8, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets queued probes finish but accepts no new tasks. The WebView was already destroyed in
        // onDestroyView, so no further resources are submitted.
        executor.shutdown();
    }
}
