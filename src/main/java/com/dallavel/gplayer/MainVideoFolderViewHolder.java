/*
 * Holds the views of one folder row in a RecyclerView: icon, name, video count, size, modified
 * time and a check box. The constructor calls ButterKnife.bind, which fills the annotated fields
 * from itemView, so they can be used as soon as the holder is built.
 */
package com.dallavel.gplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MainVideoFolderViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.fileIconIv)
    ImageView mFileIconIv;
    @BindView(R.id.fileNameTv)
    TextView mFileNameTv;
    @BindView(R.id.videoCountTv)
    TextView mVideoCountTv;
    @BindView(R.id.sizeTv)
    TextView mSizeTv;
    @BindView(R.id.lastModifiedTimeTv)
    TextView mLastModifiedTimeTv;
    @BindView(R.id.checkBox)
    CheckBox mCheckBox;

    public MainVideoFolderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
