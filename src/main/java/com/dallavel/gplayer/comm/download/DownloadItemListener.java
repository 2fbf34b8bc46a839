package com.dallavel.gplayer.comm.download;

import android.view.View;

/**
 * Plain click on a download row, plus a separate action on its holder.
 */
public interface DownloadItemListener {
    void onItemClick(View view, MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder item);
    void onItemAction(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder item);
}
