/*
 * Shows the privacy policy HTML bundled in the app's assets in a WebView, with a progress bar that
 * fills as the page loads and disappears when it finishes. The settings are configured by SDK
 * level before the single load, and the up arrow closes the screen.
 */
package com.dallavel.gplayer.browser;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavel.gplayer.R;

import top.jaylin.mvparch.Logger;

public class WebActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Read once at class load and used to gate setters that exist, or matter, only on some API
     * levels.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.progressBar2)
    ProgressBar mProgressBar;
    @BindView(R.id.editText2)
    EditText mEditText2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        setTitle(R.string.privacy_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden rather than reset, so it stays gone for later loads in this WebView.
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Logs each resource URL the policy page requests.
                Logger.log("url:"+url);
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
        WebChromeClient mWebChromeClient=new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(mWebChromeClient);
        WebSettings webSettings = mWebView.getSettings();
        // configureWebSettings sets LOAD_DEFAULT afterwards, and that is the cache mode in effect.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        configureWebSettings(webSettings);
        mWebView.loadUrl("file:///android_asset/privacy_policy.html");
    }
    /**
     * On an API 19 device, for example, the gesture requirement, mixed-content setting and
     * file-URL flags are applied, while the app-cache size and smooth-transition calls are
     * skipped.
     */
    private void configureWebSettings(WebSettings settings) {
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        if(sdkVersion<Build.VERSION_CODES.JELLY_BEAN_MR1){
            settings.setEnableSmoothTransition(true);
        }
        if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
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
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, but only the up arrow does anything, by finishing the
        // activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
