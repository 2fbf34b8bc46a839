package com.dallavel.gplayer.comm.download;

import android.view.View;

/**
 * A tap on a download row's menu button, which also passes the tapped view, and a tap on the row
 * itself.
 */
public interface DownloadItemListener {
    void onMenuClick(View view, MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder item);
    void onItemAction(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder item);
}
