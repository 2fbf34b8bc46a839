/*
 * Assigns a FileTreeHolder's five view fields from its row view by id, and clears them again on
 * unbind.
 */
package com.dallavel.gplayer.filetree;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class FileTreeHolder_ViewBinding implements Unbinder {
  private FileTreeHolder target;

  public FileTreeHolder_ViewBinding(FileTreeHolder target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, so the row layout must
    // contain all five views.
    target.mVideoFileNameTv = Utils.findRequiredViewAsType(source, R.id.videoFileNameTv, "field 'mVideoFileNameTv'", TextView.class);
    target.mLastModifiedTimeTv = Utils.findRequiredViewAsType(source, R.id.lastModifiedTimeTv, "field 'mLastModifiedTimeTv'", TextView.class);
    target.mFileCountTv = Utils.findRequiredViewAsType(source, R.id.fileCountTv, "field 'mFileCountTv'", TextView.class);
    target.mIconFile = Utils.findRequiredViewAsType(source, R.id.iconFile, "field 'mIconFile'", ImageView.class);
    target.mMore = Utils.findRequiredViewAsType(source, R.id.menuMore, "field 'mMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileTreeHolder target = this.target;
    // A second unbind call throws instead of clearing again, because target is nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoFileNameTv = null;
    target.mLastModifiedTimeTv = null;
    target.mFileCountTv = null;
    target.mIconFile = null;
    target.mMore = null;
  }
}
