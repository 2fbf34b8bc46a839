/*
 * Hosts the browser fragment and passes it the URL from the launching intent's data. It shows the
 * download guide on a fresh start when the setting allows it, and it turns the back key into
 * web-history navigation.
 */
package com.dallavel.gplayer.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dallavel.gplayer.BaseToolbarActivity;
import com.dallavel.gplayer.DownloadGuideActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.dialog.SettingsHelper;

public class MyBrowserActivity extends BaseToolbarActivity {
    private BrowserWebFragment browserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getDataString();
        setContentView(R.layout.activity_browser);
        // Runs on every creation, so after recreation the restored fragment is replaced by a new
        // one that reloads the intent URL.
        browserFragment = BrowserWebFragment.newInstance(uri);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container , browserFragment, "wf")
                .commit();
        // A non-null saved state means recreation, and then the guide is not shown again.
        if (savedInstanceState == null && SettingsHelper.isGuideEnabled(this)) {
            startActivity(new Intent(this, DownloadGuideActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Goes back a page when the WebView has history. Otherwise the default handling,
                // which closes the activity, applies.
                if (browserFragment!=null && browserFragment.mWebView.canGoBack()) {
                    browserFragment.mWebView.goBack();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
