/*
 * Fills the six view fields of MainVideoItemViewHolder from a row view and sets them back to null
 * in unbind. Each lookup goes through findRequiredViewAsType, which fails when the id is absent or
 * the view is not of the expected type, for example when the thumbnail is not a
 * RoundImageViewByXfermode.
 */
package com.dallavel.gplayer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.widget.RoundImageViewByXfermode;

public class MainVideoItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the binding as cleared.
     */
    private MainVideoItemViewHolder target;

    public MainVideoItemViewHolder_ViewBinding(MainVideoItemViewHolder target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", RoundImageViewByXfermode.class);
        target.mVideoFileNameTv = Utils.findRequiredViewAsType(source, R.id.videoFileNameTv, "field 'mVideoFileNameTv'", TextView.class);
        target.mDurationTv = Utils.findRequiredViewAsType(source, R.id.durationTv, "field 'mDurationTv'", TextView.class);
        target.mVideoFileSizeTv = Utils.findRequiredViewAsType(source, R.id.videoFileSizeTv, "field 'mVideoFileSizeTv'", TextView.class);
        target.mLastModifiedTimeTv = Utils.findRequiredViewAsType(source, R.id.lastModifiedTimeTv, "field 'mLastModifiedTimeTv'", TextView.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'mCheckBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        MainVideoItemViewHolder target = this.target;
        // A second unbind finds the target already null and throws IllegalStateException, so each
        // binding can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mVideoFileNameTv = null;
        target.mDurationTv = null;
        target.mVideoFileSizeTv = null;
        target.mLastModifiedTimeTv = null;
        target.mCheckBox = null;
    }
}
