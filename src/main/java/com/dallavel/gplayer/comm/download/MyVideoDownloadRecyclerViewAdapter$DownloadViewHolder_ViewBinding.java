/*
 * Copies the views of one download row into the fields of a DownloadViewHolder and later releases
 * them. The constructor looks up each view by id inside the source view, checks its class, and
 * assigns it to the matching holder field. unbind drops the stored target and nulls the same ten
 * fields, so each binding can be released only once.
 */
package com.dallavel.gplayer.comm.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.comm.R;

public class MyVideoDownloadRecyclerViewAdapter$DownloadViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings were already
   * released.
   */
  private MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder target;

  public MyVideoDownloadRecyclerViewAdapter$DownloadViewHolder_ViewBinding(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another class, and the
    // quoted field name appears in that error message.
    target.mVideoIconIv = Utils.findRequiredViewAsType(source, R.id.videoIconIv, "field 'mVideoIconIv'", ImageView.class);
    target.mDownloadStateIv = Utils.findRequiredViewAsType(source, R.id.downloadStateIv, "field 'mDownloadStateIv'", ImageView.class);
    target.mVideoIconLayout = Utils.findRequiredViewAsType(source, R.id.videoIconLayout, "field 'mVideoIconLayout'", RelativeLayout.class);
    target.mItemNumber = Utils.findRequiredViewAsType(source, R.id.item_number, "field 'mItemNumber'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.sizeTv, "field 'mSizeTv'", TextView.class);
    target.mCreateTimeTv = Utils.findRequiredViewAsType(source, R.id.createTimeTv, "field 'mCreateTimeTv'", TextView.class);
    target.mTextLayout = Utils.findRequiredViewAsType(source, R.id.textLayout, "field 'mTextLayout'", LinearLayout.class);
    target.mMenuMore = Utils.findRequiredViewAsType(source, R.id.menuMore, "field 'mMenuMore'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder target = this.target;
    // A second unbind finds the target already cleared and fails loudly rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the holder's fields are nulled, so the guard above trips on any
    // later call.
    this.target = null;

    target.mVideoIconIv = null;
    target.mDownloadStateIv = null;
    target.mVideoIconLayout = null;
    target.mItemNumber = null;
    target.mContent = null;
    target.mSizeTv = null;
    target.mCreateTimeTv = null;
    target.mTextLayout = null;
    target.mMenuMore = null;
    target.mProgressBar = null;
  }
}
