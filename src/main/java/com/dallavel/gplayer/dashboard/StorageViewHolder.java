/*
 * Holds the background image, icon and name text of one storage tile, bound by ButterKnife in the
 * constructor from the tile layout.
 */
package com.dallavel.gplayer.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavel.gplayer.R;

class StorageViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.itemBg)
    ImageView itemBg;

    @BindView(R.id.btnIcon)
    ImageView btnIcon;

    @BindView(R.id.itemNameTv)
    TextView itemNameTv;

    public StorageViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
