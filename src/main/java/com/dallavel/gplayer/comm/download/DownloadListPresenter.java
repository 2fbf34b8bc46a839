/*
 * Loads pages of up to ten download rows, newest first, and can splice in one ad placeholder.
 * loadData records whether the load is a refresh in a field that the later query reads.
 * doInBackground hands the raw arguments to loadList, which takes a state filter and a row offset
 * from them. An AtomicBoolean makes an overlapping load fail instead of running. queryDownloads is
 * synchronized and closes the database after each page.
 */
package com.dallavel.gplayer.comm.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.comm.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import top.jaylin.mvparch.BasePresenter;
import top.jaylin.mvparch.Logger;

public class DownloadListPresenter extends BasePresenter {

    /**
     * Set before the query and cleared in loadList's finally, so a second call made meanwhile
     * throws IllegalStateException instead of waiting.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    @Override
    protected List<DownloadInfo> doInBackground(Object[] objects) {
        return loadList(objects);
    }

    public DownloadListPresenter(DownloadView view) {
        super(view);
    }

    /**
     * Written by loadData and read later by the query path. A refresh forces offset 0, runs the
     * query even at offset 0, and lets the ad be appended to a short list.
     */
    private boolean isRefresh;

    @Override
    public void loadData(boolean isRefresh, Object... args) {
        this.isRefresh = isRefresh;
        super.loadData(isRefresh, args);
    }

    /**
     * args[0] is the state filter and args[1] the row offset. With no arguments the state defaults
     * to -1, which selects incomplete downloads.
     */
    protected List<DownloadInfo> loadList(Object... args) {
        int state;
        int offset;
        if (args != null && args.length > 0) {
            state = (int) args[0];
        } else {
            state = -1;
        }
        if (loading.get()) {
            throw new IllegalStateException("Is in loading");
        }
        loading.set(true);

        // A refresh or a missing second argument starts at the first row. A non-int offset is
        // logged and also falls back to 0.
        if (isRefresh || args == null || args.length <= 1) {
            offset = 0;
        } else {
            try {
                offset = (int) args[1];
            } catch (Throwable e) {
                Logger.logError(e);
                offset = 0;
            }
        }
        try {
            return queryDownloads(state, offset);
        } finally {
            loading.set(false);
        }
    }

    private synchronized List<DownloadInfo> queryDownloads(int state, int offset) {
        // The offset is reduced by one before use, so 11 becomes OFFSET 10. A non-refresh load
        // with offset 1 becomes 0 and returns an empty list without touching the database.
        if (offset > 0) {
            offset--;
        }
        if (isRefresh || offset > 0) {
            DownloadView downloadView = (DownloadView) getView();
            List<DownloadInfo> downloadInfos = new ArrayList<>();
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(downloadView.getContext());
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            Cursor cursor = null;
            String[] columns = new String[]{"_id", "NAME", "data", "file_path", "webPage",
                    "type", "createTime", "size", "size_offset", "state"};
            try {
                // Joins the column names with commas and drops the trailing one. The cursor reads
                // below depend on this order, with index 0 being _id and index 9 being state.
                StringBuilder referColumns = new StringBuilder();
                for (String column : columns) {
                    referColumns.append(column).append(",");
                }
                referColumns.deleteCharAt(referColumns.length() - 1);
                String completeCondition = " WHERE state=2";
                String unCompleteCondition = " WHERE state <2 and state >=0";
                String sql = "SELECT " + referColumns.toString() + " FROM download" + "%s" + " ORDER BY createTime DESC " + " LIMIT 10" + " OFFSET " + offset;
                // Any state from -1 upward except 2 lists rows with state 0 or 1. State 2 lists
                // completed rows, and anything below -1 applies no filter.
                if (state >= -1 && state != 2) {
                    cursor = database.rawQuery(String.format(sql, unCompleteCondition), null);
                } else if (state == 2) {
                    cursor = database.rawQuery(String.format(sql, completeCondition), null);
                } else {
                    cursor = database.rawQuery(String.format(sql, ""), null);
                }
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.downloadId = cursor.getLong(0);
                        downloadInfo.name = cursor.getString(1);
                        downloadInfo.videoUrl = cursor.getString(2);
                        downloadInfo.videoSavePath = cursor.getString(3);
                        downloadInfo.webPage = cursor.getString(4);
                        downloadInfo.mimeType = cursor.getString(5);
                        downloadInfo.createTime = cursor.getLong(6);
                        downloadInfo.videoSize = cursor.getLong(7);
                        downloadInfo.videoSizeOffset = cursor.getLong(8);
                        downloadInfo.state = cursor.getInt(9);
                        downloadInfos.add(downloadInfo);
                        Logger.log(downloadInfo.toString());
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Closed after every page, so the next call asks the shared helper for the
                // database again.
                if (database != null) {
                    database.close();
                }
            }

            insertAdEntry(downloadInfos, offset);
            return downloadInfos;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Adds an ad placeholder only when both remote config flags are on. With more than three rows
     * it goes at index 2, so ten rows become eleven with the ad third. A list of three or fewer
     * rows gets it appended only on a refresh, so later short pages get none.
     */
    private void insertAdEntry(List<DownloadInfo> downloadInfos, int offset) {
        boolean isOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
        boolean isOpenDownloadAd = FirebaseRemoteConfig.getInstance().getBoolean("download_ad");
        Logger.log("isOpen:" + isOpen);
        if (isOpen && isOpenDownloadAd) {
            DownloadInfo adDownloadInfo = new DownloadInfo();
            adDownloadInfo.mimeType = "adType";
            if (downloadInfos.size() > 3) {
                downloadInfos.add(2, adDownloadInfo);
            } else if (isRefresh) {
                downloadInfos.add(adDownloadInfo);
            }
        }

    }


}
