/*
 * Holds the views of one video row in a RecyclerView: a rounded thumbnail, file name, duration,
 * size, modified time and a check box. The constructor calls ButterKnife.bind, which fills the
 * annotated fields from itemView, so they are ready as soon as the holder exists.
 */
package com.dallavel.gplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavel.gplayer.widget.RoundImageViewByXfermode;

public class MainVideoItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.imageView)
    RoundImageViewByXfermode mImageView;
    @BindView(R.id.videoFileNameTv)
    TextView mVideoFileNameTv;
    @BindView(R.id.durationTv)
    TextView mDurationTv;
    @BindView(R.id.videoFileSizeTv)
    TextView mVideoFileSizeTv;
    @BindView(R.id.lastModifiedTimeTv)
    TextView mLastModifiedTimeTv;
    @BindView(R.id.checkBox)
    CheckBox mCheckBox;

    public MainVideoItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
