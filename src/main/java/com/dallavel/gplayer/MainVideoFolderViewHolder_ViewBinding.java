/*
 * Fills the six view fields of MainVideoFolderViewHolder from a row view and clears them again in
 * unbind. Each lookup uses findRequiredViewAsType, which fails when the id is missing or the view
 * has another type, and the quoted field name identifies that field in the error message.
 */
package com.dallavel.gplayer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainVideoFolderViewHolder_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the binding as cleared.
     */
    private MainVideoFolderViewHolder target;

    public MainVideoFolderViewHolder_ViewBinding(MainVideoFolderViewHolder target, View source) {
        this.target = target;

        target.mFileIconIv = Utils.findRequiredViewAsType(source, R.id.fileIconIv, "field 'mFileIconIv'", ImageView.class);
        target.mFileNameTv = Utils.findRequiredViewAsType(source, R.id.fileNameTv, "field 'mFileNameTv'", TextView.class);
        target.mVideoCountTv = Utils.findRequiredViewAsType(source, R.id.videoCountTv, "field 'mVideoCountTv'", TextView.class);
        target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.sizeTv, "field 'mSizeTv'", TextView.class);
        target.mLastModifiedTimeTv = Utils.findRequiredViewAsType(source, R.id.lastModifiedTimeTv, "field 'mLastModifiedTimeTv'", TextView.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'mCheckBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        MainVideoFolderViewHolder target = this.target;
        // unbind may run only once. The target is taken and nulled before its fields are cleared,
        // so a second call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFileIconIv = null;
        target.mFileNameTv = null;
        target.mVideoCountTv = null;
        target.mSizeTv = null;
        target.mLastModifiedTimeTv = null;
        target.mCheckBox = null;
    }
}
