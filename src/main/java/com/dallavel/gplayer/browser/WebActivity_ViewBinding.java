/*
 * Assigns the activity's three bound view fields from its layout when ButterKnife.bind runs in
 * onCreate, and unbind sets them back to null. No listeners are attached.
 */
package com.dallavel.gplayer.browser;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  /**
   * Each lookup throws if the id is missing from the layout or the view has another type.
   */
  public WebActivity_ViewBinding(WebActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'mProgressBar'", ProgressBar.class);
    target.mEditText2 = Utils.findRequiredViewAsType(source, R.id.editText2, "field 'mEditText2'", EditText.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgressBar = null;
    target.mEditText2 = null;
  }
}
