/*
 * Holds the cover image, title text and overflow-menu button of one recent row; the constructor
 * binds them with ButterKnife, so the layout must contain all three ids.
 */
package com.dallavel.gplayer.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavel.gplayer.R;

class RecentViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.coverIv)
    ImageView coverIv;

    @BindView(R.id.videoFileNameTv)
    TextView videoFileNameTv;

    @BindView(R.id.menuMore)
    ImageView menuMore;

    public RecentViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
