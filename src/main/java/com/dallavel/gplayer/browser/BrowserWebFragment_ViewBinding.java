/*
 * Assigns the fragment's bound view fields from the inflated layout and routes go-button clicks to
 * onViewClicked. ButterKnife.bind in onCreateView creates it, and unbind in onDestroyView reverses
 * every assignment.
 */
package com.dallavel.gplayer.browser;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class BrowserWebFragment_ViewBinding implements Unbinder {
  private BrowserWebFragment target;

  private View goView;

  /**
   * Each required lookup throws if the id is missing from the layout or the view has the wrong
   * type. The quoted field text is used in that error message.
   */
  public BrowserWebFragment_ViewBinding(final BrowserWebFragment target, View source) {
    this.target = target;

    View view;
    target.mAutoCompleteTV = Utils.findRequiredViewAsType(source, R.id.autoCompleteTV, "field 'mAutoCompleteTV'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.go, "field 'mGo' and method 'onViewClicked'");
    target.mGo = Utils.castView(view, R.id.go, "field 'mGo'", ImageView.class);
    // Kept so unbind can detach the click listener from the same view.
    goView = view;
    // The debouncing listener collapses rapid repeated taps into a single onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebProgressBar = Utils.findRequiredViewAsType(source, R.id.webProgressBar, "field 'mWebProgressBar'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mVideoDownloadBtn = Utils.findRequiredViewAsType(source, R.id.videoDownloadBtn, "field 'mVideoDownloadBtn'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    BrowserWebFragment target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is why the fragment checks its views for null in callbacks that can
    // arrive late.
    target.mAutoCompleteTV = null;
    target.mGo = null;
    target.mToolbar = null;
    target.mWebProgressBar = null;
    target.mWebView = null;
    target.mVideoDownloadBtn = null;

    goView.setOnClickListener(null);
    goView = null;
  }
}
