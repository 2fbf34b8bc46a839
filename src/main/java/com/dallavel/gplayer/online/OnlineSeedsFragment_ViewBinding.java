/*
 * Binds three views from the fragment's layout to its fields when constructed, and clears them in
 * unbind. findRequiredViewAsType looks each view up by id inside source and casts it to the given
 * class. The quoted text names the field in the error raised when the view is absent or of the
 * wrong type.
 */
package com.dallavel.gplayer.online;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class OnlineSeedsFragment_ViewBinding implements Unbinder {
  private OnlineSeedsFragment target;

  public OnlineSeedsFragment_ViewBinding(OnlineSeedsFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.mAdmobBannerContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mAdmobBannerContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OnlineSeedsFragment target = this.target;
    // The first unbind nulls this.target, so any later call throws here. A binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it holding views that outlive the unbind.
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.mAdmobBannerContainer = null;
  }
}
