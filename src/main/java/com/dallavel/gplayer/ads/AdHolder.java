/*
 * RecyclerView row holder for an ad item; its constructor binds an AdView and the container that
 * holds it from the row view.
 */
package com.dallavel.gplayer.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.dallavel.gplayer.R;

public class AdHolder extends RecyclerView.ViewHolder {

    /**
     * Bound optionally, so adView stays null when the row layout has no itemAdView view.
     */
    @BindView(R.id.itemAdView)
    public AdView adView;
    @BindView(R.id.adContainer)
    public ViewGroup mAdContainer;

    public AdHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }
}
