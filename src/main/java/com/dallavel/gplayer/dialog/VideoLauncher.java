/*
 * Starts VideoPlayerActivity with extras that describe either an album item or a path/URI, then
 * records the play in the "recent" table of data.db. The database write runs on a lazily created
 * single-thread executor. A play already recorded under the same file_path only gets a new
 * play_time. A new row gets a name, type and, unless skipped, a JPEG thumbnail written to the
 * external cache directory and named after the cache key.
 */
package com.dallavel.gplayer.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.cache.ImageCache;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.player.VideoPlayerActivity;

import top.jaylin.mvparch.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoLauncher {
    /**
     * Created on first use by saveRecentAsync and reused for every later record.
     */
    public static ThreadPoolExecutor executor;
    /**
     * 启动播放页
     *
     * @param context 上下文
     * @param flag    来源类型
     * @param video   video
     */
    public static void launchPlayer(Context context, int flag, VideoFileData video, Uri uri, String title, boolean isMusicFile, int itemPosition, boolean abandonUseInnerPlayer) {
        // Extra keys are the package name followed by a suffix. flag 2 sends album data unless
        // abandonUseInnerPlayer is set. flag 0 or 1, or abandonUseInnerPlayer, sends title and URI
        // instead. Example: flag 2 with abandonUseInnerPlayer true sends from_type 1 with title
        // and URI. A flag such as 3 with abandonUseInnerPlayer false adds no extras at all.
        if (uri != null) {
            Logger.log(uri.toString());
        }
        Intent mIntent = new Intent(context, VideoPlayerActivity.class);
        if (flag == 2 && !abandonUseInnerPlayer) { // 专辑列表
            mIntent.putExtra(context.getPackageName() + ".from_type", 2);
            mIntent.putExtra(context.getPackageName() + ".positionInAlbum", itemPosition);
            mIntent.putExtra(context.getPackageName() + ".videoData", video);
            mIntent.putExtra(context.getPackageName() + "isMusic", isMusicFile);
        } else if (flag == 0 || flag == 1 || abandonUseInnerPlayer) { // 路径
            mIntent.putExtra(context.getPackageName() + ".from_type", (abandonUseInnerPlayer && flag == 2) ? 1 : flag);
            mIntent.putExtra(context.getPackageName() + ".title", title);
            mIntent.putExtra(context.getPackageName() + ".uriType", uri);
            mIntent.putExtra(context.getPackageName() + "isMusic", isMusicFile);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(mIntent);
    }

    /**
     * video must be non-null: its path is used both as the stored URI and as the cache key.
     */
    public static void playFromAlbum(Context context, int flag, VideoFileData video, boolean isMusicFile, int itemPosition) {
        launchPlayer(context, flag, video, null, null, isMusicFile, itemPosition, false);
        saveRecentAsync(context, video.name, video.path, video.path, false, isMusicFile, flag);
    }

    public static void playPath(Context context, int flag, String title, String uri, String filePath, boolean isMusicFile) {
        launchPlayer(context, flag, null, Uri.parse(uri), title, isMusicFile, -1, false);
        saveRecentAsync(context, title, uri, filePath, false, isMusicFile, flag);
    }

    public static void playUri(Context context, int flag, Uri uri, String cacheKey, String title, boolean isMusicFile, boolean abandonUseInnerPlayer) {
        Logger.logFlag(abandonUseInnerPlayer);
        launchPlayer(context, flag, null, uri, title, isMusicFile, -1, abandonUseInnerPlayer);
        saveRecentAsync(context, title, uri != null ? uri.toString() : null, cacheKey, false, isMusicFile, flag);
    }

    public static void playUri(Context context, int flag, Uri uri, String cacheKey, String title, boolean isMusicFile) {
        launchPlayer(context, flag, null, uri, title, isMusicFile, -1, false);
        saveRecentAsync(context, title, uri != null ? uri.toString() : null, cacheKey, false, isMusicFile, flag);
    }

    /**
     * The cache key is null, and saveRecentRecord writes nothing without one, so this overload
     * records no recent entry.
     */
    public static void playUri(Context context, int flag, Uri uri, String title) {
        launchPlayer(context, flag, null, uri, title, false, -1, false);
        saveRecentAsync(context, title, uri != null ? uri.toString() : null, null, true, false, flag);
    }

    public static void saveRecentAsync(Context context, String title, String uri, String cacheKey, boolean isSkipCacheImg, boolean isMusicFile, int flag) {
        // One core thread, one maximum thread and an unbounded queue mean records are written one
        // at a time, in the order they were submitted.
        if (executor == null) {
            executor = new ThreadPoolExecutor(1,
                    1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
        // The cache directory is read on the calling thread and handed to the task; it may be
        // null.
        File cacheDir = context.getExternalCacheDir();
        try {
            Thread thread = new Thread(() -> saveRecentRecord(context, cacheKey, title, uri, flag, isMusicFile, isSkipCacheImg, cacheDir));
            // The Thread is only used as a Runnable; the executor's own worker calls its run
            // method.
            executor.execute(thread);
        } catch (Throwable e) {
            Logger.log(e.toString());
        }
    }

    private static void saveRecentRecord(Context context, String cacheKey, String title, String uri, int flag, boolean isMusicFile, boolean isSkipCacheImg, File cacheDir) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "data.db", null, 2);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Rows are matched by file_path equal to cacheKey, so replaying a file only refreshes
            // play_time and keeps its first name and thumbnail.
            if (cacheKey != null) {
                String[] projection = {"NAME"};
                String selection = "file_path=?";
                String[] selectionArgs = {cacheKey};
                Cursor cursor = db.query("recent", projection, selection, selectionArgs, null, null, null);
                boolean update = false;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // The cursor is closed before the update. The check below closes it on the
                        // path where it was empty.
                        cursor.close();
                        ContentValues values = new ContentValues();
                        values.put("play_time", System.currentTimeMillis());
                        int updatedRows = db.update("recent", values, selection, new String[]{cacheKey});
                        Logger.log("update" + updatedRows);
                        update = updatedRows > 0;
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // An insert also happens when the matching update changed zero rows.
                if (!update) {
                    ContentValues values = new ContentValues();
                    values.put("play_time", System.currentTimeMillis());
                    values.put("NAME", title);
                    if (uri != null)
                        values.put("data", uri);
                    values.put("file_path", cacheKey);
                    values.put("from_type", flag);
                    // Stored as the text "true" or "false".
                    values.put("music", String.valueOf(isMusicFile));
                    if (!isSkipCacheImg) {
                        File cachePath = loadOrCreateThumbnail(cacheDir, cacheKey, isMusicFile);
                        if (cachePath != null) {
                            String path = cachePath.getAbsolutePath();
                            values.put("img", path);
                            Logger.log("cache: " + path);
                        }
                        // The type comes from the URI's extension. Example: ".../clip.mp4" gives
                        // "mp4" and then "video/mp4". An unknown extension leaves the column
                        // unset.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (!TextUtils.isEmpty(mimeType)) {
                            values.put("type", mimeType);
                        }
                    } else {
                        // Skipped entries get a generic binary type and no thumbnail.
                        values.put("type", "application/octet-stream");
                    }
                    long insert = db.insert("recent", null, values);
                    Logger.log("insert:" + insert);
                }
            }
        } catch (Throwable e) {
            Logger.log(e.toString());
        } finally {
            dbHelper.close();
        }
    }

    public static File loadOrCreateThumbnail(File fileDir, String cacheKey, boolean isMusicFile) {
        // A bitmap found through ImageCache is written to disk again. Without one, music files get
        // no thumbnail, and for videos a MINI_KIND frame is taken from cacheKey read as a file
        // path, then cached and written. Returns null when neither source gives a bitmap.
        Bitmap bitmap = ImageCache.loadBitmap(fileDir, cacheKey);
        if (bitmap != null) {
            return saveThumbnail(fileDir, cacheKey, bitmap);
        } else if (!isMusicFile) {
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(cacheKey, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumbnail != null) {
                ImageCache.putBitmap(cacheKey, thumbnail);
                return saveThumbnail(fileDir, cacheKey, thumbnail);
            }
        }
        return null;
    }

    /**
     * Writes a JPEG at quality 100 under the converted name, replacing any earlier file. Returns
     * null on any error; try-with-resources closes the stream first.
     */
    public static File saveThumbnail(File fileDir, String filePathKey, Bitmap bitmap) {
        String cacheFileName = toSafeFileName(filePathKey);
        try {
            File file = new File(fileDir, cacheFileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: "/sdcard/a.mp4" becomes "_sdcard_a_mp4".
     */
    public static String toSafeFileName(String url) {
        return url.replace("/", "_").replace(".", "_").replace(":", "_");
    }
}
