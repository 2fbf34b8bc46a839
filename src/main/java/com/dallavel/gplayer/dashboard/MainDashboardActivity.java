/*
 * Builds the home screen in onCreate. It binds the views, fills a two-column grid with the volumes
 * from StorageUtils, sets up a horizontal recent list driven by RecentLoader, and then registers
 * on EventBus before asking AdRotation for the main and exit ads. Ad holders come back as events
 * on the main thread: main-slot ads are drawn into mNativeAdLayout, and exit ads are kept in
 * exitAds for the back-press dialog. RecentLoader reports through the DashboardContract methods
 * showData and showError. onDestroy undoes each setup step before calling super.
 */
package com.dallavel.gplayer.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallavel.gplayer.BaseToolbarActivity;
import com.dallavel.gplayer.MainActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.AdRotation;
import com.dallavel.gplayer.ads.AppNextAdFactory;
import com.dallavel.gplayer.ads.DuAdFactory;
import com.dallavel.gplayer.ads.model.AppnextNativeAdHolder;
import com.dallavel.gplayer.ads.model.DuNativeAdHolder;
import com.dallavel.gplayer.dialog.DialogHelper;
import com.dallavel.gplayer.filetree.FileTreeActivity;
import com.dallavel.gplayer.online.OnlineActivity;
import com.dallavel.gplayer.storage.StorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import top.jaylin.mvparch.Logger;

/**
 * Home screen: the video, music and online tiles, one tile per storage volume, the recent-play
 * list and the main native ad. Back shows the exit dialog when an exit ad is stored.
 */
public class MainDashboardActivity extends BaseToolbarActivity implements DashboardContract {
    ViewGroup mVideoItemNav;
    ViewGroup mMusicItemNav;
    ViewGroup mOnLineItem;
    ViewGroup mAppWall;
    ImageView headerIv;
    Toolbar toolbar;
    RecyclerView storageRCV;
    RecyclerView recentRCV;
    FrameLayout mNativeAdLayout;
    FrameLayout admob_native_ad_container;

    /**
     * Released in onDestroy, after the loader and EventBus are detached.
     */
    private Unbinder unbinder;
    private RecentAdapter recentAdapter;
    private RecentLoader recentLoader;
    /**
     * Exit ads by network: -2 DU, -1 AppNext, as DialogHelper.showExitDialog reads them.
     */
    private ArrayMap<Integer, Object> exitAds = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);
        unbinder = ButterKnife.bind(this);
        setupToolbar(toolbar);
        setupToolbar(true, 10);

        StorageAdapter storageAdapter = new StorageAdapter();
        storageRCV.setLayoutManager(new GridLayoutManager(this, 2));
        storageRCV.setAdapter(storageAdapter);
        // Each volume tile opens FileTreeActivity rooted at that volume's path.
        storageAdapter.setListener(this::openVolume);
        storageAdapter.setVolumes(StorageUtils.getVolumes(this));

        recentAdapter = new RecentAdapter();
        recentRCV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recentRCV.setAdapter(recentAdapter);
        // The loader gets this activity as its DashboardContract view and answers through showData
        // and showError until detachView runs in onDestroy.
        recentLoader = new RecentLoader(this);

        // Registered before the ad calls below, so both onEvent methods are already subscribed
        // when those calls run.
        EventBus.getDefault().register(this);
        AdRotation.showMainAd(this);
        AdRotation.showExitAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a play started from here shows up first.
        recentLoader.loadData(true, "");
    }

    /**
     * FileTreeActivity gets the volume path as ".root" and the volume description as ".fileName".
     */
    private void openVolume(StorageUtils.StorageVolume volume) {
        startActivity(new Intent(this, FileTreeActivity.class)
                .putExtra(".root", volume.getPath())
                .putExtra(".fileName", volume.getDescription()));
    }

    /**
     * Video and music open the same MainActivity; only the isMusic extra differs.
     */
    void onVideoItemNavClicked() {
        startActivity(new Intent(this, MainActivity.class).putExtra("isMusic", false));
    }

    void onMusicItemNavClicked() {
        startActivity(new Intent(this, MainActivity.class).putExtra("isMusic", true));
    }

    void onOnlineClicked() {
        startActivity(new Intent(this, OnlineActivity.class));
    }

    void onAppWallClicked() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DuNativeAdHolder holder) {
        // The main and exit slots share one DU slot id, so one ad serves both.
        if (holder.slotId == 161325) {
            // The same DU ad is drawn on the dashboard and also stored under -2 for the exit
            // dialog.
            DuAdFactory.showNativeAd(this, holder.nativeAd, mNativeAdLayout, false);
            exitAds.put(-2, holder.nativeAd);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppnextNativeAdHolder holder) {
        // Only the main placement is drawn; an exit placement ad is stored under -1 and not shown
        // until back is pressed.
        if ("APPNEXT_MAIN_PLACEMENT_ID".equals(holder.placementId)) {
            AppNextAdFactory.bindNativeAd(this, holder.nativeAd, mNativeAdLayout, false);
        } else if ("APPNEXT_EXIT_PLACEMENT_ID".equals(holder.placementId)) {
            exitAds.put(-1, holder.nativeAd);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog gets exitAds even when it is empty, and finish runs only when the dialog
        // fires the listener.
        DialogHelper.showExitDialog(this, exitAds, (dialog, which) -> finish());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showData(List<RecentItem> data, boolean reload) {
        // The reload flag is not read, so every result replaces the whole list.
        recentAdapter.setItems(data);
    }

    @Override
    public void showError(Throwable t, boolean reload) {
        // A failed load is only logged, and the list keeps the items it showed before.
        Logger.logError(t);
    }

    @Override
    protected void onDestroy() {
        // The executor is shut down and the loader detached first, so no late result reaches a
        // destroyed view; EventBus and the view bindings are released before super.
        recentAdapter.shutdownExecutor();
        recentLoader.detachView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroy();
    }
}
