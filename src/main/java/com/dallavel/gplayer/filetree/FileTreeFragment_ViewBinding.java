/*
 * Connects a FileTreeFragment to its inflated layout. The constructor looks up the list, refresh
 * layout, floating button and banner container, assigns them to the fragment's fields, and routes
 * button clicks to onViewClicked. unbind reverses this and may run only once per binding.
 */
package com.dallavel.gplayer.filetree;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class FileTreeFragment_ViewBinding implements Unbinder {
  private FileTreeFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's field has been cleared.
   */
  private View fabView;

  public FileTreeFragment_ViewBinding(final FileTreeFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type.
    target.mFileTreeRCV = Utils.findRequiredViewAsType(source, R.id.fileTreeRCV, "field 'mFileTreeRCV'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.floatingActionButton, "field 'mFloatingActionButton' and method 'onViewClicked'");
    target.mFloatingActionButton = Utils.castView(view, R.id.floatingActionButton, "field 'mFloatingActionButton'", FloatingActionButton.class);
    fabView = view;
    // The debouncing listener filters rapid repeat clicks before it calls the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });

    target.mAdmobBannerContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mAdmobBannerContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FileTreeFragment target = this.target;
    // Nulling target on the first call makes any second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFileTreeRCV = null;
    target.mSwipeRefreshLayout = null;
    target.mFloatingActionButton = null;
    target.mAdmobBannerContainer = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
