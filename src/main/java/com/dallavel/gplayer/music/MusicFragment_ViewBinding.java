/*
 * Assigns MusicFragment's list, refresh layout, empty-state text, retry button and empty-state
 * container from its inflated view, and clears them on unbind.
 */
package com.dallavel.gplayer.music;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  public MusicFragment_ViewBinding(MusicFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a wrong view type throws, so
    // fragment_main_music_list must provide all five views.
    target.mMusicListRCV = Utils.findRequiredViewAsType(source, R.id.musicListRCV, "field 'mMusicListRCV'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'mEmptyTextView'", TextView.class);
    target.mTryAgainBtn = Utils.findRequiredViewAsType(source, R.id.tryAgainBtn, "field 'mTryAgainBtn'", Button.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MusicFragment target = this.target;
    // Nulling target on the first call makes a second unbind throw rather than clear the fields
    // again; MusicFragment calls it from onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMusicListRCV = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyTextView = null;
    target.mTryAgainBtn = null;
    target.mEmptyView = null;
  }
}
