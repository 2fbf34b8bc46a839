/*
 * Feeds a RecyclerView with either one row per album (display mode 1) or one row per file of the
 * selected album (mode 2), plus ad rows wherever an album or file is named "adType".
 * getItemViewType returns the mode or 3, and onCreateViewHolder and onBindViewHolder branch on
 * that same value. Row clicks, check box taps and long clicks all meet in one selection state held
 * in checkedItems by adapter position, which is reported through the two listener interfaces.
 * Video thumbnails not on disk are looked up in ImageCache and otherwise built on a thread pool
 * and posted back to the row.
 */
package com.dallavel.gplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallavel.gplayer.ads.AdHolder;
import com.dallavel.gplayer.ads.AdManager;
import com.dallavel.gplayer.cache.ImageCache;
import com.dallavel.gplayer.comm.util.FileUtil;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.player.PlaybackController;

import top.jaylin.mvparch.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = VideoListAdapter.class.getSimpleName();

    /**
     * Positions of checked rows; an unset position reads as false, and keys are adapter positions
     * of whichever mode is showing.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * While true, row clicks toggle selection instead of opening an item, and check boxes are
     * shown on bind.
     */
    private boolean selectionMode;

    /**
     * Shared with the caller: setAlbums stores the given list itself, and getFileCount and
     * removeVideoFile change it in place.
     */
    private List<VideoAlbumData> albums = new ArrayList<>();

    /**
     * Matched by name in getFileCount, removeVideoFile and getSelectedAlbumFileCount.
     */
    private String selectedAlbumName;
    /**
     * Read by getVideoFile and tried first by getFileCount; out of range it is reported through
     * onInvalidAlbumIndex.
     */
    private int selectedAlbumIndex;
    /**
     * 1 lists albums, 2 lists the selected album's files; the value doubles as the view type of
     * non-ad rows.
     */
    private int displayMode = 1;
    /**
     * Chooses the folder icon, count label, ad unit, and whether video thumbnails are loaded at
     * all.
     */
    private final boolean musicMode;

    /**
     * When animateItems is on, each bound row fades in and slides up from below, or down from
     * above when reverseAnimation is set.
     */
    private boolean reverseAnimation;
    private boolean animateItems;

    /**
     * With an unbounded queue a ThreadPoolExecutor adds threads past its core count only when the
     * queue refuses a task, which never happens here, so at most 4 thumbnails are built at once
     * and the rest wait.
     */
    ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            4,
            8,
            5L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    public boolean isMusicMode() {
        return musicMode;
    }

    public List<VideoAlbumData> getAlbums() {
        return albums;
    }

    /**
     * Keeps the given list itself and rebinds every row.
     */
    public void setAlbums(List<VideoAlbumData> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /**
     * Stores both keys without refreshing rows; they should point at the same album, since
     * getVideoFile uses the index while removeVideoFile uses the name.
     */
    public void setSelectedAlbum(String selectedAlbumName, int index) {
        this.selectedAlbumName = selectedAlbumName;
        this.selectedAlbumIndex = index;
    }

    /**
     * Entering or leaving selection mode drops all checks; rows are not rebound here.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        clearSelection();
    }

    public void clearSelection() {
        checkedItems.clear();
    }

    /**
     * Only stores the mode; rows on screen keep their old type until the adapter is notified.
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    ItemClickListener clickListener;
    LongClickListener longClickListener;

    public VideoListAdapter(boolean musicMode) {
        this.musicMode = musicMode;
    }

    /**
     * In mode 1 an album named "adType" gives 3 and any other gives 1; in mode 2 a null file from
     * getVideoFile falls through and gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (displayMode == 1) {
            VideoAlbumData albumData = albums.get(position);
            if (!TextUtils.isEmpty(albumData.albumName) && albumData.albumName.equals("adType")) {
                return 3;
            }
        } else if (displayMode == 2) {
            VideoFileData videoFileData = getVideoFile(position);
            if (videoFileData != null) {
                if (!TextUtils.isEmpty(videoFileData.name) && videoFileData.name.equals("adType")) {
                    return 3;
                }
            }
        }
        return displayMode;
    }

    /**
     * Types 1 and 2 get folder and file rows; every other type, including 3, gets an ad holder
     * from AdManager.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_video_folder_list_item_layout, parent, false);

            vh = new MainVideoFolderViewHolder(layoutView);
        } else if (viewType == 2) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_video_file_list_item_layout, parent, false);

            vh = new MainVideoItemViewHolder(layoutView);
        } else {
            vh = AdManager.createAdHolder(parent);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each row starts at 30% opacity, 200 pixels off, and eases into place over 600 ms; with
        // reverseAnimation the offset is negative, so rows come down from above.
        if (animateItems) {
            holder.itemView.setAlpha(0.3f);
            if (reverseAnimation) {
                holder.itemView.setTranslationY(-200);
                holder.itemView.animate().alpha(1).translationY(0).setDuration(600).setInterpolator(new DecelerateInterpolator()).start();
            } else {
                holder.itemView.setTranslationY(200);
                holder.itemView.animate().alpha(1).translationY(0).setDuration(600).setInterpolator(new DecelerateInterpolator()).start();
            }
        }

        Logger.log("onBindViewHolder: " + holder.toString());

        // Handlers capture the position at bind time, so a row reports the position it had when
        // last bound.
        holder.itemView.setOnClickListener(view -> onRowClick(holder, position , view));

        holder.itemView.setOnLongClickListener(view -> onRowLongClick(position, holder, view));

        // Lifts the row while pressed and lowers it on release or cancel; returning false leaves
        // the event to the click and long-click handlers.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.itemView.setElevation(holder.itemView.getResources().getDimension(R.dimen.float_5dp));
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holder.itemView.setElevation(holder.itemView.getResources().getDimension(R.dimen.float_2dp));
                        break;
                }
                return false;
            }
        });

        if (holder instanceof MainVideoFolderViewHolder) {

            MainVideoFolderViewHolder folderViewHolder = (MainVideoFolderViewHolder) holder;
            String albumName = getAlbumName(position);
            folderViewHolder.mFileIconIv.setImageResource(musicMode ? R.drawable.music_folder : R.drawable.ic_folder);
            folderViewHolder.mFileNameTv.setText(albumName);
            // Colors are set in a task posted to the title view, so they are applied after this
            // bind returns.
            folderViewHolder.mFileNameTv.post(() -> {
                applyFolderColors(folderViewHolder.mFileNameTv, albumName, folderViewHolder);
            });

            // Count, size and date all come from this album's file list, with a null list counting
            // as zero files.
            List<VideoFileData> videoFileData = getAlbumFiles(position);
            int videoCounts = videoFileData == null ? 0 : videoFileData.size();
            String videoCountStr = (videoCounts) + " " + folderViewHolder.mVideoCountTv.getResources()
                    .getString(musicMode ? R.string.music_counts : R.string.video_count);
            Logger.log(videoCountStr);
            folderViewHolder.mVideoCountTv.setText(videoCountStr);

            String size = formatTotalSize(videoFileData);
            folderViewHolder.mSizeTv.setText(size);

            // Takes the first file's date as the folder's; with no files the string "N/A" is
            // passed to the formatter instead.
            String time = FileUtil.formatTimestampString(videoFileData == null || videoFileData.size()<=0?"N/A":videoFileData.get(0).modifiedDate);
            folderViewHolder.mLastModifiedTimeTv.setText(time);

            folderViewHolder.mCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // Restores the check state from checkedItems, since this holder may last have shown
            // another position.
            folderViewHolder.mCheckBox.setChecked(checkedItems.get(position));
            folderViewHolder.mCheckBox.setOnClickListener(view -> onFolderCheckClick(holder, position, view));

        } else if (holder instanceof MainVideoItemViewHolder) {

            MainVideoItemViewHolder itemViewHolder = (MainVideoItemViewHolder) holder;

            itemViewHolder.mCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            itemViewHolder.mCheckBox.setChecked(checkedItems.get(position));
            itemViewHolder.mCheckBox.setOnClickListener(view -> onItemCheckClick(holder, position, view));

            VideoFileData videoFileData = getVideoFile(position);
            // With no file the check box is set up but the row's other views keep what they showed
            // before.
            if (videoFileData == null) return;

            String timeStr = formatDuration(videoFileData.duration);
            itemViewHolder.mDurationTv.setText(timeStr);

            itemViewHolder.mVideoFileNameTv.post(() -> {
                applyItemColors(itemViewHolder, videoFileData);
            });
            itemViewHolder.mVideoFileNameTv.setText(videoFileData.name);

            String modifyTime = FileUtil.formatTimestampString(videoFileData.modifiedDate);
            itemViewHolder.mLastModifiedTimeTv.setText(modifyTime);

            String size = FileUtil.formatFileSize(videoFileData.size);
            itemViewHolder.mVideoFileSizeTv.setText(size);

            // Only video rows load thumbnails; music rows keep the layout's image.
            if (!musicMode) {
                // A thumbnail path that exists on disk is drawn directly with rounded corners.
                if (!TextUtils.isEmpty(videoFileData.thumbnail) && (new File(videoFileData.thumbnail)).exists()) {
                    Logger.log("create roundedBitmapDrawable");
                    RoundedBitmapDrawable roundedBitmapDrawable
                            = RoundedBitmapDrawableFactory.create(itemViewHolder.mImageView.getResources(),
                            videoFileData.thumbnail);
                    roundedBitmapDrawable.setCornerRadius(30f);
                    roundedBitmapDrawable.getPaint().setColor(Color.WHITE);
                    itemViewHolder.mImageView.setImageDrawable(roundedBitmapDrawable);
                    // Clears the tag of a recycled row, so its earlier file's job leaves this
                    // image alone.
                    itemViewHolder.mImageView.setTag(null);
                } else {
                    // Otherwise shows the launcher icon and tags the view with this file's path,
                    // which generateThumbnail checks before showing its result.
                    itemViewHolder.mImageView.setImageResource(R.mipmap.ic_launcher_round);
                    itemViewHolder.mImageView.setTag(videoFileData.path);
                    File cacheDir = itemViewHolder.mImageView.getContext().getExternalCacheDir();
                    // Looks for a bitmap keyed by the file's path before any thumbnail is built.
                    Bitmap bitmap = ImageCache.loadBitmap(cacheDir, videoFileData.path);
                    if (bitmap != null) {
                        Logger.log("fromMemoryCache");
                        itemViewHolder.mImageView.setImageBitmap(bitmap);
                    } else {
                        // On a miss the thumbnail is built on the pool; the row keeps the launcher
                        // icon until the posted result arrives.
                        Thread asyncThread = new Thread(() -> generateThumbnail(videoFileData, cacheDir, itemViewHolder));
                        threadPool.execute(asyncThread);
                    }

                }
            }

        } else if (holder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) holder;
            // Folder lists use slot 1 and file lists slot 0; slot 0 has a single ad unit, slot 1
            // one per music or video mode.
            int adSlot = displayMode == 1 ? 1 : 0;
            AdManager.loadBanner(adHolder.adView, adSlot == 0 ?
                    "YOUR_AD_UNIT_ID_1"
                    : (musicMode ? "YOUR_AD_UNIT_ID_2" : "YOUR_AD_UNIT_ID_3"));
        }

    }

    private void onRowClick(RecyclerView.ViewHolder holder, int position , View v) {
        toggleSelection(v,holder,position);
    }

    /**
     * Only a long click outside selection mode acts: it turns selection on with this row checked,
     * rebinds every row so the check boxes appear, then tells the listener. Returning true in both
     * cases consumes the event, so no click follows the long press.
     */
    private boolean onRowLongClick(int position , RecyclerView.ViewHolder holder,View v) {
        if (selectionMode) {

        }else {
            selectionMode = true;
            checkedItems.put(position, true);
            notifyDataSetChanged();
            if (longClickListener != null) {
                longClickListener.onItemLongClick(holder, position);
            }
        }
        return true;
    }

    /**
     * Highlights the folder in the accent color when its name equals the "playing_album"
     * preference and the playback controller's favorite mode equals this adapter's music mode;
     * otherwise it sets the normal title and subtitle colors, which a recycled row needs.
     */
    private void applyFolderColors(TextView folderTv, String albumName, MainVideoFolderViewHolder folderViewHolder) {
        Context context = folderTv.getContext();
        String preString = context.getSharedPreferences("Pref", Context.MODE_PRIVATE).getString("playing_album", null);
        boolean musicModeOfPlaying = PlaybackController.getInstance(context.getApplicationContext()).isFavoriteMode();
        boolean playing = isMusicMode() == musicModeOfPlaying && (preString != null && preString.equals(albumName));
        int title_colorId;
        int time_colorId;
        title_colorId = playing ? R.color.colorAccent : R.color.itemTitleColor;
        time_colorId = playing ? R.color.colorAccent : R.color.itemSubTitleColor;

        int title_color = context.getResources().getColor(title_colorId);
        int time_color = context.getResources().getColor(time_colorId);
        folderTv.setTextColor(title_color);
        folderViewHolder.mVideoCountTv.setTextColor(time_color);
        folderViewHolder.mLastModifiedTimeTv.setTextColor(time_color);
        folderViewHolder.mSizeTv.setTextColor(time_color);
    }

    private void onFolderCheckClick(RecyclerView.ViewHolder holder, int position, View checkBox) {
        toggleSelection(checkBox,holder,position);
    }

    private void onItemCheckClick(RecyclerView.ViewHolder holder, int position, View checkBox) {
        toggleSelection(checkBox,holder,position);
    }

    /**
     * A file counts as playing when its id equals the stored "playing_video_id", which defaults to
     * -1 when nothing is stored.
     */
    private static void applyItemColors(MainVideoItemViewHolder itemViewHolder, VideoFileData videoFileData) {
        Context ctx = itemViewHolder.mVideoFileNameTv.getContext();
        long preID = ctx.getSharedPreferences("Pref", Context.MODE_PRIVATE).getLong("playing_video_id", -1);
        boolean playing = preID == videoFileData.id;

        int title_colorId;
        int time_colorId;

        title_colorId = playing ? R.color.colorAccent : R.color.itemTitleColor;
        time_colorId = playing ? R.color.colorAccent : R.color.itemSubTitleColor;

        int title_color = ctx.getResources().getColor(title_colorId);
        int time_color = ctx.getResources().getColor(time_colorId);
        itemViewHolder.mVideoFileNameTv.setTextColor(title_color);
        itemViewHolder.mVideoFileSizeTv.setTextColor(time_color);
        itemViewHolder.mLastModifiedTimeTv.setTextColor(time_color);
        itemViewHolder.mDurationTv.setTextColor(time_color);
    }

    /**
     * Runs on a pool thread: builds a mini thumbnail from the video, stores it in ImageCache and
     * under cacheDir, then posts it to the row only if the view's tag still names this file. A
     * null bitmap leaves the launcher icon in place.
     */
    private static void generateThumbnail(VideoFileData videoFileData, File cacheDir, MainVideoItemViewHolder itemViewHolder) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFileData.path, MediaStore.Video.Thumbnails.MINI_KIND);
        Logger.log("thumbnail: is null? "+(bitmap==null?"true":"false"));
        if (bitmap != null) {
            ImageCache.putBitmap(videoFileData.path, bitmap);
            VideoLauncher.saveThumbnail(cacheDir, videoFileData.path, bitmap);
            if (itemViewHolder.mImageView != null) {
                String shownPath = (String) itemViewHolder.mImageView.getTag();
                // only apply if the view was not rebound to another file meanwhile
                if (!TextUtils.isEmpty(shownPath) && videoFileData.path.equals(shownPath)) {
                    itemViewHolder.mImageView
                            .post(() -> setThumbnail(itemViewHolder, bitmap));
                }
            }
        }
    }

    private static void setThumbnail(MainVideoItemViewHolder itemViewHolder, Bitmap bitmap) {
        itemViewHolder.mImageView.setImageBitmap(bitmap);
    }

    /**
     * Sums the byte sizes of all files; a null or empty list gives 0, which FileUtil then formats.
     */
    private String formatTotalSize(List<VideoFileData> videoFileData) {
        long result = 0;
        if (videoFileData != null) {
            for (VideoFileData fileData : videoFileData) {
                result += fileData.size;
            }
        }

        return FileUtil.formatFileSize(result);
    }

    /**
     * Row clicks and check box clicks both arrive here. A check box has already flipped itself
     * when clicked, so its new state is read; a row click flips the box by hand. The position is
     * then added to or removed from checkedItems, and the listener gets the new checked count.
     * Outside selection mode the click is passed on as onItemClick.
     */
    private void toggleSelection(View checkBox, RecyclerView.ViewHolder holder, int position) {

        if (selectionMode) {

            CheckBox itemCheckBox;

            if (holder instanceof MainVideoFolderViewHolder) {
                itemCheckBox = ((MainVideoFolderViewHolder) holder).mCheckBox;
            } else if (holder instanceof MainVideoItemViewHolder) {
                itemCheckBox = ((MainVideoItemViewHolder) holder).mCheckBox;
            } else {
                // An ad row has no check box and cannot be selected.
                return;
            }

            boolean isChecked = false;
            if (!(checkBox instanceof CheckBox)) {
                isChecked = !itemCheckBox.isChecked();
                itemCheckBox.setChecked(isChecked);
            } else {
                isChecked = itemCheckBox.isChecked();
            }

            if (!isChecked) {
                checkedItems.delete(position);
            } else {
                checkedItems.put(position, true);
            }

            if (clickListener != null) {
                clickListener.onSelectionChanged(holder, position, isChecked, checkedItems.size());
            }
        } else {

            if (clickListener != null) {
                clickListener.onItemClick(holder, position);
            }
        }
    }

    /**
     * For example 3725000 ms gives 3725 s, 62 min and 1 h, then 2 min and 5 s after the modulo, so
     * "01:02:05"; 45000 gives "00:00:45". Hours are not wrapped, so 100 hours or more show three
     * digits.
     */
    private String formatDuration(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        minutes = minutes % 60;
        seconds = seconds % 60;

        return (hours > 0 ? twoDigits(hours) + ":" : "00:") + twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Pads 0 to 9 with a zero: 7 gives "07", while 12 stays "12".
     */
    private String twoDigits(long num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /**
     * Reads by selectedAlbumIndex, not by name. When the index is past the end of albums it
     * reports both numbers to the long-click listener and returns null; a valid index with a
     * position past that album's files throws.
     */
    public VideoFileData getVideoFile(int position) {
        if (albums.size() > selectedAlbumIndex) {
            List<VideoFileData> inList = albums.get(selectedAlbumIndex).videoFiles;
            return inList.get(position);
        } else {
            if (longClickListener != null) {
                longClickListener.onInvalidAlbumIndex(albums.size(), selectedAlbumIndex);
            }
        }
        return null;
    }

    /**
     * Removes the file, matched by equals, from the first album named selectedAlbumName; no rows
     * are refreshed here.
     */
    public void removeVideoFile(VideoFileData fileData) {
        for (int i = 0; i < albums.size(); i++) {
            VideoAlbumData videoAlbumData = albums.get(i);
            if (videoAlbumData.albumName.equals(selectedAlbumName)) {
                videoAlbumData.videoFiles.remove(fileData);
                break;
            }
        }
    }

    /**
     * Mode 1 counts albums; any other mode counts the selected album's files through getFileCount,
     * which can also remove that album.
     */
    @Override
    public int getItemCount() {
        int result = 0;
        if (albums != null) {
            result = displayMode == 1 ? albums.size() : getFileCount();
        }
        return result;
    }

    /**
     * Counts at selectedAlbumIndex only when that album's name also matches; if the index is out
     * of range it searches by name instead. An album with zero files is removed from albums as a
     * side effect and 0 is returned. A valid index whose name differs gives 0 without a search.
     */
    private int getFileCount() {
        int size = 0;
        if (albums.size() > selectedAlbumIndex) {
            VideoAlbumData albumData = albums.get(selectedAlbumIndex);
            if (albumData.albumName.equals(selectedAlbumName)) {
                size = albumData.videoFiles.size();
                if (size == 0) {
                    albums.remove(selectedAlbumIndex);
                }
            }
        }
        else {
            for (int i = 0; i < albums.size(); i++) {
                VideoAlbumData albumData = albums.get(i);
                if (albumData.albumName.equals(selectedAlbumName)) {
                    size = albumData.videoFiles.size();
                    if (size == 0) {
                        albums.remove(i);
                    }
                    break;
                }
            }
        }
        return size;
    }

    public String getAlbumName(int parentPosition) {
        return albums.get(parentPosition).albumName;
    }

    public List<VideoFileData> getAlbumFiles(int parentPosition) {
        return albums == null ? null : albums.get(parentPosition).videoFiles;
    }

    /**
     * The live map itself, keyed by the position each row had when checked.
     */
    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    public void setReverseAnimation(boolean reverseAnimation) {
        this.reverseAnimation = reverseAnimation;
    }

    public void setAnimateItems(boolean animateItems) {
        this.animateItems = animateItems;
    }

    /**
     * Only counts in mode 1, finding the album by selectedAlbumName; any other mode, or no match,
     * gives 0.
     */
    public int getSelectedAlbumFileCount() {
        int result = 0;
        if (displayMode == 1) {
            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).albumName.equals(selectedAlbumName)) {
                    result = albums.get(i).videoFiles.size();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * onItemClick fires for clicks outside selection mode; onSelectionChanged fires for each
     * toggle inside it, with the number of checked rows after the change.
     */
    public interface ItemClickListener {

        void onItemClick(RecyclerView.ViewHolder holder, int position);

        void onSelectionChanged(RecyclerView.ViewHolder holder, int position, boolean selected, int selectedItemCount);
    }

    /**
     * Besides long clicks, receives the album count and the index whenever getVideoFile is asked
     * for a file with an out-of-range album index.
     */
    public interface LongClickListener {

        void onItemLongClick(RecyclerView.ViewHolder holder, int position);

        void onInvalidAlbumIndex(int albumCount,int selectedAlbumIndex);
    }
}
