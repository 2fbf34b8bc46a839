/*
 * View contract for the seed loader: it receives seed lists and supplies the Context used to open
 * the database.
 */
package com.dallavel.gplayer.online;

import android.content.Context;

import com.dallavel.gplayer.online.seeds.SeedRegistry;

import java.util.List;

import top.jaylin.mvparch.BaseView;

interface SeedsView extends BaseView<List<SeedRegistry.Seed>> {

    Context getContext();
}
