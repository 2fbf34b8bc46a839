/*
 * View contract that receives the recent-item list and supplies a Context for database access.
 */
package com.dallavel.gplayer.dashboard;

import android.content.Context;

import java.util.List;

import top.jaylin.mvparch.BaseView;

interface DashboardContract extends BaseView<List<RecentItem>> {
    Context getContext();
}
