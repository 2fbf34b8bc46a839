package com.dallavel.gplayer.comm;

import android.support.v7.widget.RecyclerView;

/**
 * Reports once per downward gesture that ends at the bottom of the list. A list holding at
 * least one page asks for more; a shorter list has nothing more and gets onNoMoreData.
 */
public class LoadMoreScrollHelper extends RecyclerView.OnScrollListener {
    private final int pageSize;
    private final LoadMoreListener listener;
    private boolean scrolledDown;

    public interface LoadMoreListener {
        void onLoadMore();

        void onNoMoreData();
    }

    private LoadMoreScrollHelper(int pageSize, LoadMoreListener listener) {
        this.pageSize = pageSize;
        this.listener = listener;
    }

    public static LoadMoreScrollHelper create(int pageSize, LoadMoreListener listener) {
        return new LoadMoreScrollHelper(pageSize, listener);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy != 0) {
            scrolledDown = dy > 0;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !scrolledDown) {
            return;
        }
        scrolledDown = false;
        if (!recyclerView.canScrollVertically(1)) {
            if (recyclerView.getAdapter().getItemCount() >= pageSize) {
                listener.onLoadMore();
            } else {
                listener.onNoMoreData();
            }
        }
    }
}
