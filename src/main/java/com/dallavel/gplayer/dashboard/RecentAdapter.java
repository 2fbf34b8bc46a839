/*
 * Shows the recent-play list in a RecyclerView and handles play, delete and share for each row.
 * setItems fills the list. Binding shows the cached cover; if the cover file is missing, it builds
 * one on a small thread pool and posts it back only when the row's tag still names the same file,
 * because holders are recycled. Delete runs the database delete on an io thread and removes the
 * row on the main thread. After shutdownExecutor the pool accepts no new thumbnail jobs.
 */
package com.dallavel.gplayer.dashboard;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.comm.util.FileUtil;
import com.dallavel.gplayer.dialog.VideoLauncher;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import top.jaylin.mvparch.Logger;

public class RecentAdapter extends RecyclerView.Adapter {

    private List<RecentItem> items = new ArrayList<>();

    /**
     * Four core threads and at most eight, but the queue is unbounded, so no more than the four
     * core threads run and extra jobs wait in the queue.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 8,
            5L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecentViewHolder((RecentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRecentViewHolder(parent, viewType);
    }

    public RecentViewHolder inflateRecentViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_recent, parent, false);
        return new RecentViewHolder(view);
    }

    public void bindRecentViewHolder(RecentViewHolder holder, int position) {

        RecentItem item = items.get(position);
        String coverPath = item.coverPath;
        if (!TextUtils.isEmpty(coverPath)) {
            // The tag records which file this holder now shows; loadThumbnail compares against it
            // before posting, so a recycled holder is not given another row's cover.
            holder.coverIv.setTag(item.filePath);
            File cover = new File(coverPath);
            if (!cover.exists()) {
                Context context = holder.coverIv.getContext();
                // The cache dir is read here on the main thread and handed to the worker, which
                // finds or creates the thumbnail there.
                File dir = context.getExternalCacheDir();

                executor.execute(() -> {
                    loadThumbnail(dir, item, holder);
                });
            } else {
                holder.coverIv.setImageURI(Uri.fromFile(cover));
            }
        } else {
            // Clearing the tag stops any pending thumbnail job for an earlier item from drawing
            // onto this row.
            holder.coverIv.setTag(null);
            holder.coverIv.setImageResource(R.drawable.header_bg);
        }

        holder.videoFileNameTv.setText(item.title);
        holder.itemView.setOnClickListener((view) -> onItemClick(item, view));
        holder.menuMore.setOnClickListener((v) -> showPopupMenu(item, v));
    }

    /**
     * Runs on a pool thread. The thumbnail is built or loaded before the tag check, so the work is
     * done even if the row has since been rebound.
     */
    private static void loadThumbnail(File dir, RecentItem item, RecentViewHolder holder) {
        File thumb = VideoLauncher.loadOrCreateThumbnail(dir, item.filePath,item.isMusic);
        String tag = (String) holder.coverIv.getTag();
        if (!TextUtils.isEmpty(tag) && item.filePath.equals(tag)) {
            if (holder.coverIv != null && thumb != null) {
                // ImageView updates must happen on the main thread, hence the post.
                holder.coverIv.post(() -> setCoverImage(holder, thumb));
            }
        }
    }

    private static void setCoverImage(RecentViewHolder holder, File thumb) {
        holder.coverIv.setImageURI(Uri.fromFile(thumb));
    }

    private static void onItemClick(RecentItem item, View view) {
        Uri uri = Uri.parse(item.uri);
        Logger.debug("uri:" + uri);
        // A uri without a scheme is treated as a bare path and resolved through FileUtil, by audio
        // or video according to isMusic.
        if (uri != null && uri.getScheme() == null) {
            if (item.isMusic) {
                uri = FileUtil.findAudioUri(view.getContext(), item.uri);
            } else {
                uri = FileUtil.findVideoUri(view.getContext(), item.uri);
            }
        }
        Logger.debug("uri after:" + uri);
        VideoLauncher.playUri(view.getContext(),item.fromType ,
                uri, item.filePath, item.title, item.isMusic, true);

        AdAnalytics.logEvent(view.getContext(), "RECENT_CLICK",item.title);
    }

    private void showPopupMenu(RecentItem item, View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.recent_menu);

        popupMenu.setOnMenuItemClickListener((menuItem) -> onMenuItemClick(item, view, menuItem));
        popupMenu.show();
    }

    private boolean onMenuItemClick(RecentItem item, View view, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete:
                // The delete runs on an io thread. The emitted row count arrives on the main
                // thread, where the row is dropped; any error shows a toast instead.
                Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                            deleteRecord(view, item, emitter);
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((deleted) -> removeItem(item, (Integer) deleted),
                                e -> showDeleteError(view, e));
                return true;
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(item.mimeType);
                Uri uri = Uri.parse(item.uri);
                // A file uri or a bare path is replaced by a FileProvider uri whose authority is
                // the package name plus ".fileprovider". getUriForFile throws if no provider
                // declares that authority or if the file lies outside its paths.
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    uri = FileProvider.getUriForFile(view.getContext(),
                            view.getContext().getPackageName() + ".fileprovider",
                            new File(item.filePath));
                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TITLE, item.title);
                // Lets the chosen app read a content uri it could not otherwise open.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                view.getContext().startActivity(Intent.createChooser(shareIntent,
                        view.getContext().getString(R.string.share)));
                return true;
        }
        return false;
    }

    private static void deleteRecord(View view, RecentItem item, ObservableEmitter emitter) {
        Context context = view.getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context, "data.db", null, 2);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // Rows are matched on the data column against the item's uri, so every record with
            // that uri is deleted; the count may be zero.
            int deleted = database.delete("recent", "data=?", new String[]{item.uri});
            database.close();

            emitter.onNext(deleted);
            emitter.onComplete();
        } catch (Throwable throwable) {
            emitter.onError(throwable);
        }
    }

    /**
     * The item is removed whatever the count, including zero. RecentItem keeps Object identity
     * equality, so only this exact instance is removed.
     */
    private void removeItem(RecentItem item, Integer deleted) {
        items.remove(item);
        notifyDataSetChanged();
    }

    private static void showDeleteError(View view, Throwable e) {
        Toast.makeText(view.getContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list is ignored and the current rows stay; otherwise the contents are copied
     * into the adapter's own list.
     */
    public void setItems(List<RecentItem> recentItems) {
        if (recentItems != null && recentItems.size() > 0) {

            items.clear();
            items.addAll(recentItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Lets queued jobs finish, but the pool accepts no new ones.
     */
    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            Logger.debug("dispose");
        }
    }
}
