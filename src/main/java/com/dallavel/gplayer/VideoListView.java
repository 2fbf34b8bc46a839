/*
 * View contract for VideoAlbumLoader. It receives the album list through BaseView, gets an
 * empty-state callback and supplies the ContentResolver the loader queries.
 */
package com.dallavel.gplayer;

import android.content.ContentResolver;

import top.jaylin.mvparch.BaseView;

import java.util.List;

public interface VideoListView extends BaseView<List<VideoAlbumData>> {
    void showEmpty();

    ContentResolver getContentResolver();
}
