/*
 * Shows download records in a RecyclerView, with ad rows mixed in. getItemViewType marks entries
 * whose mimeType is "adType" as type 1, and onCreateViewHolder inflates an AdHolder or a
 * DownloadViewHolder to match. onBindViewHolder either fills an ad slot through showAd or fills a
 * download row. For an unfinished download, the row finds its running DownloadTask in
 * DownloadHelper.downloadTasks by downloadId, reattaches a DownloadTaskListener to the current
 * holder, and reads progress from okdownload's breakpoint info. The list is shared with the caller
 * and changed in place by replaceItems, appendItems and removeItem before each notify call.
 */
package com.dallavel.gplayer.comm.download;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavel.gplayer.ads.AdHolder;
import com.dallavel.gplayer.ads.AdRotation;
import com.dallavel.gplayer.ads.AppNextAdFactory;
import com.dallavel.gplayer.ads.DuAdFactory;
import com.dallavel.gplayer.comm.DownloadHelper;
import com.dallavel.gplayer.comm.R;
import com.dallavel.gplayer.comm.util.FileUtil;
import com.dallavel.gplayer.comm.util.ProgressBarUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import top.jaylin.mvparch.Logger;

import java.io.File;
import java.util.List;

public class MyVideoDownloadRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed in, so the caller and this adapter see the same list.
     */
    private final List<DownloadInfo> items;
    private final DownloadItemListener listener;

    public MyVideoDownloadRecyclerViewAdapter(List<DownloadInfo> items, DownloadItemListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        String mimeType = items.get(position).mimeType;
        // Any other mimeType, including null, yields type 2, because the equals check is made on
        // the literal.
        return "adType".equals(mimeType) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the ad layout; every other view type falls through to a download row.
        if (viewType == 1) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_ad_layout, parent, false);
            return new AdHolder(view);
        }
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_videodownload_layout, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            final AdHolder itemHolder = (AdHolder) holder;
            // Ad rows carry no item data, and each bind asks showAd for a fresh category, so a
            // recycled ad slot may show a different ad.
            showAd(DownloadHelper.application, itemHolder.mAdContainer, true);
            return;
        }
        // Skips any holder type other than the two created above.
        if (!(holder instanceof DownloadViewHolder)) {
            return;
        }

        final DownloadViewHolder realHolder = (DownloadViewHolder) holder;
        realHolder.item = items.get(position);
        realHolder.mItemNumber.setText(items.get(position).name);
        String totalSize = Formatter.formatFileSize(realHolder.mItemNumber.getContext(), items.get(position).videoSize);

        // This is a first value. For rows not in state 2 it is replaced below by live or stored
        // progress, while a state-2 row keeps just the total size.
        String sizeText = formatProgressText(realHolder, realHolder.item.videoSizeOffset, totalSize);     //下载的文件的大小
        realHolder.mCreateTimeTv.setText(FileUtil.formatDate(realHolder.item.createTime));
        realHolder.mContent.setText(realHolder.item.videoUrl);
        realHolder.itemView.setOnClickListener((v) -> {
            onItemClick(realHolder, v);
        });
        realHolder.mMenuMore.setOnClickListener((v) -> {
            onMenuMoreClick(realHolder, v);
        });
        RequestOptions options = new RequestOptions()
                .centerCrop();
        // A state-2 row hides the progress views and loads its thumbnail from the saved file.
        // Other states load from the remote URL instead.
        if (realHolder.item.state == 2) {
            realHolder.mProgressBar.setVisibility(View.GONE);
            realHolder.mDownloadStateIv.setVisibility(View.GONE);
            Glide.with(realHolder.mVideoIconIv).load(realHolder.item.videoSavePath)
                    .apply(options)
                    .into(realHolder.mVideoIconIv);
        } else {
            Glide.with(realHolder.mVideoIconIv).load(realHolder.item.videoUrl)
                    .apply(options)
                    .into(realHolder.mVideoIconIv);
            realHolder.mProgressBar.setVisibility(View.VISIBLE);
            realHolder.mDownloadStateIv.setVisibility(View.VISIBLE);

            DownloadTask task = DownloadHelper.downloadTasks.get(realHolder.item.downloadId);

            // Level 0 when no task is registered for this id, and 1 when one is.
            realHolder.mDownloadStateIv.setImageLevel(task == null ? 0 : 1);

            if (task != null && StatusUtil.getStatus(task) != StatusUtil.Status.COMPLETED) {     //任务正在下载
                // Every task in downloadTasks is expected to carry a DownloadTaskListener, since
                // the cast fails otherwise.
                DownloadTaskListener downloadListener = (DownloadTaskListener) task.getListener();
                // RecyclerView reuses row views, so a listener can still point at a view that now
                // shows another item. It is replaced only when it belongs to this item and is
                // unbound or bound to another view, which also avoids a new listener on every
                // rebind of the same view.
                if (downloadListener.itemId == realHolder.item.downloadId               //任务id匹配
                        && (downloadListener.viewHolder == null                         //没有关联item
                        || realHolder.itemView != downloadListener.viewHolder.itemView)) {            //任务关联的item已经切换了view
                    // Completion removes the entry from the list. Any other change refreshes the
                    // whole list, which rebinds rows and reattaches listeners through this same
                    // path.
                    task.replaceListener(new DownloadTaskListener(realHolder, new DownloadTaskListener.DownloadCallback() {
                        @Override
                        public void onDownloadCompleted(DownloadInfo info) {
                            MyVideoDownloadRecyclerViewAdapter.this.removeItem(info);
                        }

                        @Override
                        public void onDownloadChanged() {
                            MyVideoDownloadRecyclerViewAdapter.this.notifyDataSetChanged();
                        }
                    }));
                }
            }
            BreakpointInfo info;
            // The lookups below, and getParentFile on a path with no parent, can throw. The catch
            // shows zero progress instead of breaking the bind.
            try {
                if (task != null) {
                    info = StatusUtil.getCurrentInfo(task);
                } else {
                    String path = realHolder.item.videoSavePath;
                    if (TextUtils.isEmpty(path)) {
                        info = null;
                    } else {
                        // With no task, stored progress is looked up by URL, folder and file name.
                        // For example, a save path "/sdcard/Download/a.mp4" gives parentPath
                        // "/sdcard/Download" and filename "a.mp4".
                        File file = new File(path);
                        String filename = Uri.fromFile(file).getLastPathSegment();
                        String parentPath = file.getParentFile().getAbsolutePath();
                        info = StatusUtil.getCurrentInfo(realHolder.item.videoUrl, parentPath, filename);
                    }
                }
                // Breakpoint offsets take precedence over the videoSizeOffset kept on the item.
                if (info != null) {         //任务正在下载
                    long length = info.getTotalOffset();
                    long total = info.getTotalLength();
                    sizeText = formatProgressText(realHolder, length, totalSize);     //下载的文件的大小
                    ProgressBarUtil.setProgressWithTotal(realHolder.mProgressBar, length, total);
                    Logger.log("download:" + length + "/" + total);
                } else {    //任务没有开始下载或完成
                    Logger.log("download:" + realHolder.item.videoSizeOffset + "/" + realHolder.item.videoSize);
                    sizeText = formatProgressText(realHolder, realHolder.item.videoSizeOffset, totalSize);     //下载的文件的大小
                    ProgressBarUtil.setProgressWithTotal(realHolder.mProgressBar, realHolder.item.videoSizeOffset, realHolder.item.videoSize);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.log("download:" + e);
                // On failure, the size text keeps whatever value was set before the throw.
                ProgressBarUtil.setProgressWithTotal(realHolder.mProgressBar, 0L, realHolder.item.videoSize);
            }
        }
        // Set once here so the finished, live, stored and failed paths all end with the same call.
        realHolder.mSizeTv.setText(sizeText);
    }

    /**
     * A row tap goes to onItemAction, while the menu button goes to onMenuClick. The listener may
     * be null.
     */
    private void onItemClick(DownloadViewHolder realHolder, View v) {
        if (listener != null) {
            listener.onItemAction(realHolder);
        }
    }

    private void onMenuMoreClick(DownloadViewHolder realHolder, View v) {
        if (listener != null) {
            listener.onMenuClick(v, realHolder);
        }
    }

    /**
     * State-2 rows show the total alone. Other rows show the offset formatted by the same
     * Formatter, a slash, then the total, for example "3.2 MB/10 MB".
     */
    private String formatProgressText(DownloadViewHolder realHolder, long sizeOffset, String totalSize) {
        String result = totalSize;
        if (realHolder.item.state != 2) {
            result = Formatter.formatFileSize(realHolder.mItemNumber.getContext(), sizeOffset) + "/" + totalSize;
            Logger.log("download:" + result);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceItems(List<DownloadInfo> downloads) {
        // If downloads is the same list object as items, clear empties it first and nothing is
        // added back.
        items.clear();
        items.addAll(downloads);
        AdRotation.showDownloadAd(DownloadHelper.application);
        notifyDataSetChanged();
    }

    /**
     * Appends to the shared list and redraws everything rather than notifying a ranged insert.
     */
    public void appendItems(List<DownloadInfo> downloads) {
        AdRotation.showDownloadAd(DownloadHelper.application);
        items.addAll(downloads);
        notifyDataSetChanged();
    }

    /**
     * Only the first equal entry is removed, and its index i is passed on to notifyItemRemoved.
     */
    public void removeItem(DownloadInfo info) {
        // The index must be found by scanning, because notifyItemRemoved needs the position. When
        // no entry matches, the list and view stay unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (info.equals(items.get(i))) {
                items.remove(info);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void showAd(Context context, ViewGroup adContainer, boolean forceLoadFacebook) {
        // Category 1 shows the Du native ad, and 0 and 3 leave the container as it is. Every other
        // value, including 2, goes to AppNext, and forceLoadFacebook is passed through unchanged.
        int adCategory = AdRotation.nextCategory(4);
        Logger.log("adCategory:" + adCategory);
        switch (adCategory) {
            case 0:
                break;
            case 1:
                DuAdFactory.showNativeAd(context, VideoDownloadFragment.duNativeAd, adContainer, forceLoadFacebook);
                break;
            case 3:
                break;
            default:
                AppNextAdFactory.bindNativeAd(context, VideoDownloadFragment.appnextAd, adContainer, forceLoadFacebook);
                break;
        }
    }

    /**
     * Holds one download row. Its views are filled by ButterKnife.bind in the constructor, and
     * item is replaced on every bind.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.videoIconIv)
        ImageView mVideoIconIv;
        @BindView(R.id.downloadStateIv)
        ImageView mDownloadStateIv;
        @BindView(R.id.videoIconLayout)
        RelativeLayout mVideoIconLayout;
        @BindView(R.id.item_number)
        TextView mItemNumber;
        @BindView(R.id.content)
        TextView mContent;
        @BindView(R.id.sizeTv)
        TextView mSizeTv;
        @BindView(R.id.createTimeTv)
        TextView mCreateTimeTv;
        @BindView(R.id.textLayout)
        LinearLayout mTextLayout;
        @BindView(R.id.menuMore)
        ImageView mMenuMore;
        @BindView(R.id.progressBar)
        ProgressBar mProgressBar;
        /**
         * The entry last bound to this row. Click listeners and DownloadTaskListener receive the
         * holder and read the entry from here.
         */
        public DownloadInfo item;

        public DownloadViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public String toString() {
            // Adds the content text, which onBindViewHolder sets to the video URL, for easier
            // identification in logs.
            return super.toString() + " '" + mContent.getText() + "'";
        }
    }
}
