/*
 * Binds the dashboard activity's views to its fields, wires four navigation containers to its
 * click handlers, and undoes all of this on unbind. The constructor looks up each required view in
 * the source layout, casts it and stores it in the activity. For the four clickable containers it
 * also keeps a private reference, so unbind can detach their listeners later. unbind may run at
 * most once after construction; a second call throws.
 */
package com.dallavel.gplayer.dashboard;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class MainDashboardActivity_ViewBinding implements Unbinder {
  private MainDashboardActivity target;

  /**
   * Kept only so unbind can clear this view's click listener; the other three clickable views are
   * held the same way.
   */
  private View videoItemNavView;

  private View musicItemNavView;

  private View onlineItemView;

  private View appWallView;

  /**
   * Each lookup throws if the id is absent from source or the view has the wrong type; the quoted
   * text names the field and method in that exception's message.
   */
  public MainDashboardActivity_ViewBinding(MainDashboardActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.videoItemNav, "field 'mVideoItemNav' and method 'onVideoItemNavClicked'");
    target.mVideoItemNav = Utils.castView(view, R.id.videoItemNav, "field 'mVideoItemNav'", ViewGroup.class);
    videoItemNavView = view;
    // The debouncing listener ignores repeat clicks that arrive before the main thread posts its
    // reset, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVideoItemNavClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.musicItemNav, "field 'mMusicItemNav' and method 'onMusicItemNavClicked'");
    target.mMusicItemNav = Utils.castView(view, R.id.musicItemNav, "field 'mMusicItemNav'", ViewGroup.class);
    musicItemNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMusicItemNavClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.onLineItem, "field 'mOnLineItem' and method 'onOnlineClicked'");
    target.mOnLineItem = Utils.castView(view, R.id.onLineItem, "field 'mOnLineItem'", ViewGroup.class);
    onlineItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOnlineClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.appWallFeature, "field 'mAppWall' and method 'onAppWallClicked'");
    target.mAppWall = Utils.castView(view, R.id.appWallFeature, "field 'mAppWall'", ViewGroup.class);
    appWallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAppWallClicked();
      }
    });
    // These views take no listener, so they are only assigned and need no private reference.
    target.headerIv = Utils.findRequiredViewAsType(source, R.id.headerIv, "field 'headerIv'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.storageRCV = Utils.findRequiredViewAsType(source, R.id.storageRCV, "field 'storageRCV'", RecyclerView.class);
    target.recentRCV = Utils.findRequiredViewAsType(source, R.id.recentRCV, "field 'recentRCV'", RecyclerView.class);
    target.mNativeAdLayout = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'mNativeAdLayout'", FrameLayout.class);
    target.admob_native_ad_container = Utils.findRequiredViewAsType(source, R.id.admob_native_ad_container, "field 'admob_native_ad_container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainDashboardActivity target = this.target;
    // Clearing target first makes a second unbind fail fast instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoItemNav = null;
    target.mMusicItemNav = null;
    target.mOnLineItem = null;
    target.mAppWall = null;
    target.headerIv = null;
    target.toolbar = null;
    target.storageRCV = null;
    target.recentRCV = null;
    target.mNativeAdLayout = null;
    target.admob_native_ad_container = null;

    // Listeners are removed so the views no longer hold handlers that point back at the activity.
    videoItemNavView.setOnClickListener(null);
    videoItemNavView = null;
    musicItemNavView.setOnClickListener(null);
    musicItemNavView = null;
    onlineItemView.setOnClickListener(null);
    onlineItemView = null;
    appWallView.setOnClickListener(null);
    appWallView = null;
  }
}
