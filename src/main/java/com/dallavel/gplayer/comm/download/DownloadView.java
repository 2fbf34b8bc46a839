/*
 * Adds a Context to the list view so the presenter can open the database.
 */
package com.dallavel.gplayer.comm.download;

import android.content.Context;

import java.util.List;

import top.jaylin.mvparch.BaseView;

public interface DownloadView extends BaseView<List<DownloadInfo>> {
    Context getContext();
}
