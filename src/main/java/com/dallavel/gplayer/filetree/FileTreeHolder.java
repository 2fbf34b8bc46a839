/*
 * Row holder for the file-tree list, exposing the name, modification time, count, icon and
 * overflow-menu views of one item.
 */
package com.dallavel.gplayer.filetree;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavel.gplayer.R;

class FileTreeHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.videoFileNameTv)
    TextView mVideoFileNameTv;

    @BindView(R.id.lastModifiedTimeTv)
    TextView mLastModifiedTimeTv;

    @BindView(R.id.fileCountTv)
    TextView mFileCountTv;

    @BindView(R.id.iconFile)
    ImageView mIconFile;

    @BindView(R.id.menuMore)
    ImageView mMore;

    public FileTreeHolder(View itemView) {
        super(itemView);
        // Fills the annotated fields through FileTreeHolder_ViewBinding; they stay null until this
        // runs.
        ButterKnife.bind(this, itemView);
    }
}
