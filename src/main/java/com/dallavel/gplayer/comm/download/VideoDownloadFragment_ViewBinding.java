/*
 * Sets VideoDownloadFragment's mRecyclerView from the view with id R.id.list when ButterKnife
 * binds, and clears it on unbind. Binding throws if that view is missing or of another type, and a
 * second unbind throws because target is cleared first.
 */
package com.dallavel.gplayer.comm.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.comm.R;

public class VideoDownloadFragment_ViewBinding implements Unbinder {
  private VideoDownloadFragment target;

  public VideoDownloadFragment_ViewBinding(VideoDownloadFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoDownloadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
