/*
 * Assigns the three views of a recent row to the holder's fields and nulls them on unbind.
 * Construction fails if any id is missing or has the wrong type. unbind clears its target first,
 * so a second call throws IllegalStateException.
 */
package com.dallavel.gplayer.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class RecentViewHolder_ViewBinding implements Unbinder {
  private RecentViewHolder target;

  public RecentViewHolder_ViewBinding(RecentViewHolder target, View source) {
    this.target = target;

    // Views are looked up inside source, the row's root view.
    target.videoFileNameTv = Utils.findRequiredViewAsType(source, R.id.videoFileNameTv, "field 'videoFileNameTv'", TextView.class);
    target.coverIv = Utils.findRequiredViewAsType(source, R.id.coverIv, "field 'coverIv'", ImageView.class);
    target.menuMore = Utils.findRequiredViewAsType(source, R.id.menuMore, "field 'menuMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoFileNameTv = null;
    target.coverIv = null;
    target.menuMore = null;
  }
}
