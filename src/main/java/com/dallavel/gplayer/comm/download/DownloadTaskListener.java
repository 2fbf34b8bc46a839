/*
 * Tracks one download through OkDownload callbacks. taskStart marks the row as downloading and
 * stores the save path, and the two start callbacks seed a byte counter. Each fetchProgress adds a
 * chunk to the counter and writes it to the database. taskEnd saves the final count, logs
 * analytics and finishes the row. The database is addressed by the id captured at construction,
 * and the view holder is updated only while its item still carries that id. DownloadCallback tells
 * the owner when the row changed or completed.
 */
package com.dallavel.gplayer.comm.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Toast;

import com.dallavel.gplayer.ads.AdConfig;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.comm.DownloadHelper;
import com.dallavel.gplayer.comm.R;
import com.dallavel.gplayer.comm.database.DownloadDao;
import com.dallavel.gplayer.comm.util.ProgressBarUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import top.jaylin.mvparch.Logger;

public class DownloadTaskListener extends com.liulishuo.okdownload.core.listener.DownloadListener2 {
    /**
     * Created at each taskStart, or lazily in fetchProgress, so the reported speed restarts with
     * every run of the task.
     */
    private SpeedCalculator speedCalculator;
    /**
     * Fixed at construction and read from the holder, so the holder and its item must be non-null
     * when the listener is built.
     */
    long itemId;
    MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder viewHolder;
    /**
     * Bytes written so far. It is reset to 0 on a fresh start, set to the saved offset on a
     * resume, and grown by fetchProgress; taskEnd saves its last value.
     */
    private final AtomicLong progressBytes = new AtomicLong();

    DownloadCallback callback;
    public DownloadTaskListener(MyVideoDownloadRecyclerViewAdapter.DownloadViewHolder viewHolder, DownloadCallback callback) {
        this.viewHolder=viewHolder;
        this.itemId=viewHolder.item.downloadId;
        this.callback=callback;
    }

    @Override
    public void taskStart(DownloadTask task) {
        String savePath = task.getFile().getAbsolutePath();
        Logger.log("download:task start save path:" + savePath);
        // state 1: downloading
        DownloadDao.updateState(DownloadHelper.application,itemId,1);
        // When the holder shows another download, only the UI and the in-memory item are skipped.
        // The state update above has already reached the database.
        if(viewHolder != null && this.itemId== viewHolder.item.downloadId){
            viewHolder.item.videoSavePath = savePath;
            // A result above 0 is logged as the path having been saved.
            long saveSuccess = DownloadDao.updateFilePath(DownloadHelper.application, viewHolder.item.downloadId, savePath);
            if (saveSuccess > 0) {
                Logger.log("download:savePath success:" + savePath);
            } else {
                Logger.log("download:savePath failed:" + savePath);
            }
            viewHolder.item.state = 1;
            if (callback != null) {
                callback.onDownloadChanged();
            }
        }
        speedCalculator = new SpeedCalculator();
    }

    @Override
    public void downloadFromBeginning(DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, com.liulishuo.okdownload.core.cause.ResumeFailedCause cause) {
        super.downloadFromBeginning(task, info, cause);
        Logger.log("download:downloadFromBeginning:" + info);
        // A fresh start writes the file from byte 0, so counting restarts at 0; the bar is reset
        // only when the holder still matches.
        if(viewHolder != null && this.itemId== viewHolder.item.downloadId){
            progressBytes.set(0);
            ProgressBarUtil.setProgressWithTotal(viewHolder.mProgressBar, progressBytes.get(), info.getTotalLength());
        } else {
            progressBytes.set(0);
        }
    }

    @Override
    public void downloadFromBreakpoint(DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info) {
        super.downloadFromBreakpoint(task, info);
        Logger.log("download:downloadFromBreakpoint:" + info);
        // The resume point from the stored breakpoint. For example, 3 MB done of 10 MB sets the
        // counter to 3 MB and the bar to 3 of 10.
        long totalOffset = info.getTotalOffset();
        Logger.log("download:totalOffset:" + totalOffset);
        progressBytes.set(totalOffset);
        if (viewHolder != null && this.itemId== viewHolder.item.downloadId) {
            ProgressBarUtil.setProgressWithTotal(viewHolder.mProgressBar, progressBytes.get(), info.getTotalLength());
        }
    }

    @Override
    public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
        super.fetchProgress(task, blockIndex, increaseBytes);
        // If no start callback seeded the counter, it is seeded from StatusUtil.getCurrentInfo(task) before adding this
        // chunk, so the first increment is not counted from zero.
        if (progressBytes.get() <= 0) {
            com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = StatusUtil.getCurrentInfo(task);
            if (info != null)
                progressBytes.set(info.getTotalOffset());
        }

        Logger.log("download:fetchProgress:blockIndex:" + blockIndex + ": " + increaseBytes);
        // Covers a listener whose taskStart did not run.
        if (speedCalculator == null) {
            speedCalculator = new SpeedCalculator();
        }

        speedCalculator.downloading(increaseBytes);
        String speed = speedCalculator.speed();
        Logger.log("download:" + speed);

        // Each chunk is added and the running total written to size_offset. For example, 3,145,728
        // plus a 65,536-byte chunk stores 3,211,264.
        long currentOffset = progressBytes.addAndGet(increaseBytes);
        long updateSize = DownloadDao.updateSizeOffset(DownloadHelper.application, itemId, currentOffset);
        Logger.log("download:updateSizeCount=" + updateSize);
        if (viewHolder != null && this.itemId== viewHolder.item.downloadId) {
            // Shows "done/total speed", with the total taken from the item's videoSize rather than
            // from the breakpoint info.
            String downloadSize = Formatter.formatFileSize(viewHolder.mSizeTv.getContext(), currentOffset) + "/"
                    + Formatter.formatFileSize(viewHolder.mSizeTv.getContext(), viewHolder.item.videoSize);
            StringBuilder sb = new StringBuilder();
            sb.append(downloadSize).append(" ").append(speed);
            Logger.log("download:" + sb.toString());
            viewHolder.item.videoSizeOffset = currentOffset;
            viewHolder.mSizeTv.setText(sb.toString());
            ProgressBarUtil.setProgress(viewHolder.mProgressBar, currentOffset);
        }
    }

    @Override
    public void taskEnd(DownloadTask task, com.liulishuo.okdownload.core.cause.EndCause cause, Exception realCause) {
        // Removed by itemId for every end cause. A null result means no task was registered under
        // that id.
        DownloadTask removedTask = DownloadHelper.downloadTasks.remove(itemId);//任务结束后把这个任务从集合中删除
        long currentOffset = progressBytes.get();
        // Saved for every end cause, so a cancelled or failed download keeps its reached offset in
        // the table.
        long updateSize = DownloadDao.updateSizeOffset(DownloadHelper.application, itemId, currentOffset);
        Logger.log("download:updateSizeCount=" + updateSize);
        if (viewHolder != null && this.itemId == viewHolder.item.downloadId) {
            viewHolder.item.videoSizeOffset = currentOffset;
        }
        if (removedTask != null) {
            Logger.log("download:remove task success");
        } else {
            Logger.log("download:remove task failed");
        }
        Logger.log("download:EndCause:" + cause.toString());
        Bundle bundle = new Bundle();
        bundle.putString(AdConfig.messageKey, cause.toString());
        AdAnalytics.logEventBundle(DownloadHelper.application, "DOWNLOAD_TASK_END", bundle);

        if (realCause != null) {
            // The same bundle is reused, so the failure event overwrites messageKey with the
            // exception message.
            bundle.putString(AdConfig.messageKey, realCause.getMessage());
            AdAnalytics.logEventBundle(DownloadHelper.application, "DOWNLOAD_FILE_FAILED", bundle);
            Logger.log("download:taskEnd with realCause:" + realCause);
            // Any exception passed in shows the failure toast, whatever the cause value.
            Toast.makeText(DownloadHelper.application, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
        com.liulishuo.okdownload.core.breakpoint.BreakpointInfo breakpointInfo = task.getInfo();
        if (breakpointInfo != null) {
            Logger.log("download:" + breakpointInfo.toString());
        } else {
            Logger.log("download:info is null");
        }
        // Completion is written to the database and announced even when the holder now shows
        // another item. Only the callback needs a matching holder.
        if (cause == com.liulishuo.okdownload.core.cause.EndCause.COMPLETED) {
            if(viewHolder != null && this.itemId == viewHolder.item.downloadId) {
                // state 2: completed
                viewHolder.item.state = 2;
                if (callback != null) {
                    callback.onDownloadCompleted(viewHolder.item);
                }
            }
            DownloadDao.updateState(DownloadHelper.application,itemId,2);
            // Posted after state 2 is saved, so a subscriber that reloads reads the finished row.
            org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadRefreshEvent());
            File file = task.getFile();
            Logger.log("download:task end scan save file:" + file);
            if (file != null) {
                // Asks the media scanner to index the finished file.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scan request names the downloaded file.
                scanFileIntent.setData(Uri.fromFile(file));
                DownloadHelper.application.sendBroadcast(scanFileIntent);
            }
            if (speedCalculator != null) {
                String msg = "taskEnd " + cause + " " + speedCalculator.averageSpeed();
                Logger.log("download:" + msg);
            }
        } else {
            // Other end causes only notify a change. This listener leaves the stored state at 1,
            // the value written in taskStart.
            if (callback != null) {
                callback.onDownloadChanged();
            }
        }
    }

    /**
     * onDownloadCompleted fires only for a COMPLETED end while the holder is still on this item.
     * onDownloadChanged follows a matching taskStart and every other end cause.
     */
    public interface DownloadCallback {
        void onDownloadCompleted(DownloadInfo downloadInfo);

        void onDownloadChanged();
    }
}
