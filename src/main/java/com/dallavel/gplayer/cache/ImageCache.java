package com.dallavel.gplayer.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.dallavel.gplayer.dialog.VideoLauncher;

import java.io.File;

import top.jaylin.mvparch.Logger;

public class ImageCache {

    private static final String TAG = "ImageCache";
    /**
     * sizeOf counts each bitmap's bytes, so this caps the bytes held, not the number of bitmaps.
     * It is read only once, when cache is built.
     */
    public static int maxSize = 6348800;
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    public static synchronized void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
    // Falls back to the copy stored in cacheDir when the bitmap is not held in memory.
    public static synchronized Bitmap loadBitmap(File cacheDir, String filePath) {
        Bitmap bitmap = cache.get(filePath);
        if (bitmap == null) {
            File file = new File(cacheDir, VideoLauncher.toSafeFileName(filePath));
            if (file.exists() && file.isFile()) {
                try {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // A file that fails to decode is not cached, so every later call for it reads
                    // the disk again.
                    if (bitmap != null) {
                        putBitmap(filePath, bitmap);
                    }
                } catch (Throwable e) {
                    Logger.logError(e);
                    return null;
                }
            }
        }
        return bitmap;
    }
}
