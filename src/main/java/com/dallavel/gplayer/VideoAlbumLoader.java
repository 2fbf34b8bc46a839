/*
 * Presenter that builds album lists from MediaStore. loadData drops overlapping requests, and
 * doInBackground chooses audio or video. fillAlbums walks the cursor, looks up a thumbnail for
 * each row, groups rows into albums by a resolved name and then sorts them. Within each album
 * files are newest first by modified date, and albums are ordered by name. The view supplies the
 * ContentResolver and receives showEmpty when the query finds nothing.
 */
package com.dallavel.gplayer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import top.jaylin.mvparch.BasePresenter;
import top.jaylin.mvparch.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAlbumLoader extends BasePresenter<VideoListView> {
    private static final String TAG = "VideoAlbumLoader";
    public static List<VideoAlbumData> videoAlbums;
    public static List<VideoAlbumData> musicAlbums;
    /**
     * Set in loadData before the load starts and cleared from doInBackground, so at most one load
     * runs at a time.
     */
    AtomicBoolean loading = new AtomicBoolean(false);

    public VideoAlbumLoader(VideoListView videoListView) {
        super(videoListView);
    }

    /**
     * A request made while a load is running is dropped, not queued. The flag is cleared when
     * doInBackground ends, also after a failure or a detached view.
     */
    @Override
    public void loadData(boolean fromScroll, Object... params) {
        if (loading.get()) {
            return;
        }
        loading.set(true);
        super.loadData(fromScroll, params);
    }

    @Override
    protected List<VideoAlbumData> doInBackground(Object... params) {
        try {
            return loadAlbums(params);
        } finally {
            loading.set(false);
        }
    }

    protected List<VideoAlbumData> loadAlbums(Object... params) {
        List<VideoAlbumData> list;
        // Only a first parameter equal to "MUSIC" selects audio. No params, an empty array or any
        // other value loads video.
        boolean isMusic = params != null && params.length > 0 && params[0].equals("MUSIC");
        if (isMusic) {
            list = queryAlbums(true);
        } else {
            list = queryAlbums(false);
        }
        return list;
    }

    private List<VideoAlbumData> queryAlbums(boolean isMusic) {
        // Without a view there is no ContentResolver, so this returns null rather than an empty
        // list.
        if (getView() == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        ArrayList<VideoAlbumData> albums = new ArrayList<>();
        if (isMusic) {
            addAudioAlbums(albums, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        } else {
            addVideoAlbums(albums, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }

        // Logs the elapsed time in seconds; for example, 1250 ms logs 1.25.
        Logger.log("duration: " + (System.currentTimeMillis() - startTime) / 1000f);
        loading.set(false);
        return albums;
    }

    private void addAudioAlbums(List<VideoAlbumData> albums, Uri contentUri) {
        Cursor cursor = queryAudioCursor(contentUri);
        fillAlbums(albums, cursor);
    }

    private void addVideoAlbums(List<VideoAlbumData> list, Uri contentUri) {
        Cursor cursor = queryVideoCursor(contentUri);
        fillAlbums(list, cursor);
    }

    /**
     * For a null or empty cursor the list is left unchanged and showEmpty is called; queryAlbums
     * then still returns the empty list.
     */
    private void fillAlbums(List<VideoAlbumData> list, Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            Logger.log("cursor is null or size is zero");
            if (cursor != null) {
                cursor.close();
            }
            getView().showEmpty();
            return;
        }

        Logger.log("video Count: " + cursor.getCount());

        // Column indexes 0 to 7 follow the projection order in queryVideoCursor and
        // queryAudioCursor, so both projections must keep that order.
        cursor.moveToFirst();
        int rowIndex = 0;
        do {
            rowIndex++;
            String path = cursor.getString(0);
            String name = cursor.getString(1);
            String modifiedDate = cursor.getString(2);
            String mimeType = cursor.getString(3);
            String albumName = cursor.getString(4);
            long duration = cursor.getLong(5);
            long size = cursor.getLong(6);
            long videoId = cursor.getLong(7);

            // One extra query per row: looks up a stored thumbnail by the row's _ID. When no row
            // matches, thumbnailPath stays an empty string.
            String[] projection = new String[]{MediaStore.Video.Thumbnails.DATA};
            Cursor thumbnailCursor = getView().getContentResolver()
                    .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                            new String[]{String.valueOf(videoId)},
                            null);
            String thumbnailPath = "";
            if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {
                thumbnailCursor.moveToFirst();
                thumbnailPath = thumbnailCursor.getString(0);
                Logger.log("loadFromDatabase: icon: " + thumbnailPath);
            }
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }

            String currentAlbumName = albumName;

            // "<unknown>" is treated like an empty name, and the parent folder name is used
            // instead; for example, /sdcard/Movies/a.mp4 gives Movies.
            if (TextUtils.isEmpty(currentAlbumName) || currentAlbumName.equals("<unknown>")) {
                currentAlbumName = parseAlbumName(path);
                Logger.log("[" + rowIndex + "] currentAlbumName is null and parsed is:" + " currentAlbumName: " + currentAlbumName);
            }

            // Example: parseAlbumName gives "0" for /storage/emulated/0/a.mp4. If that is the
            // storage root, isRootDir sees only a.mp4 left and the album becomes "Directness". A
            // folder named "0" deeper in the tree keeps its name.
            if (TextUtils.isEmpty(currentAlbumName)) {
                currentAlbumName = "Directness";
            } else if (currentAlbumName.equals("0") || currentAlbumName.equals("1")) {
                //是否根目录
                boolean isRootDir = isRootDir(path);
                if (isRootDir) {
                    currentAlbumName = "Directness";
                }
            }

            VideoFileData data = buildFileData(path, name, modifiedDate, mimeType, currentAlbumName, duration, size, videoId, thumbnailPath);

            // Each append re-sorts the whole album, so the work for a row grows with the size of
            // its album.
            addFileToAlbum(list, currentAlbumName, data);
        } while (cursor.moveToNext());

        cursor.close();

        //排序
        sortAlbums(list);
    }

    private Cursor queryVideoCursor(Uri contentUri) {
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID
        };
        // No selection: every row of the video table is returned, ordered by album.
        return getView().getContentResolver().query(contentUri,
                projection,
                null,
                null,
                MediaStore.Video.Media.ALBUM
        );
    }

    private Cursor queryAudioCursor(Uri contentUri) {
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media._ID
        };
        // LIKE with "audio/%" keeps only rows whose MIME type starts with audio/.
        String selection = MediaStore.Audio.Media.MIME_TYPE + " like ? ";

        return getView().getContentResolver().query(contentUri,
                projection,
                selection,
                new String[]{"audio/%"},
                MediaStore.Audio.Media.ALBUM
        );
    }

    /**
     * Returns the last folder name in the path; for example, /sdcard/Music/a.mp3 gives Music. For
     * a bare "a.mp3", lastIndexOf returns -1, substring throws and null is returned, which
     * fillAlbums then turns into "Directness".
     */
    private String parseAlbumName(String path) {
        String parsedName = null;
        try {
            String currentPath = path.substring(0, path.lastIndexOf(File.separator));
            parsedName = currentPath.substring(currentPath.lastIndexOf(File.separator) + 1);
        } catch (Throwable e) {
            Logger.log("parseAlbumName: " + e);
        }
        return parsedName;
    }

    /**
     * Strips the external storage root from the path and returns true when no separator is left.
     * For a root of /storage/emulated/0, the path /storage/emulated/0/a.mp4 leaves a.mp4 and gives
     * true, while .../0/DCIM/a.mp4 leaves DCIM/a.mp4 and gives false.
     */
    private boolean isRootDir(String path) {
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String subPath = path.replace(sdcardPath, "");
        if (!subPath.contains(File.separator)) {
            Logger.log("isRootDir: ");
            return true;
        }
        return false;
    }

    /**
     * Linear search by exact, case-sensitive name; the first matching album receives the file.
     */
    private void addFileToAlbum(List<VideoAlbumData> list, String currentAlbumName, VideoFileData data) {
        boolean exists = false;
        for (int i = 0; i < list.size(); i++) {
            VideoAlbumData existAlbum = list.get(i);
            String albumName = existAlbum.albumName;
            if (albumName.equals(currentAlbumName)) {
                existAlbum.videoFiles.add(data);
                exists = true;
                sortFiles(existAlbum.videoFiles);
                break;
            }
        }

        //没有该album
        if (!exists) {
            //add new album
            VideoAlbumData albumData = new VideoAlbumData();
            List<VideoFileData> videoFileData = new ArrayList<>();
            videoFileData.add(data);

            albumData.albumName = currentAlbumName;
            albumData.videoFiles = videoFileData;
            //排序
            sortFiles(albumData.videoFiles);
            list.add(albumData);
        }
    }

    private void sortFiles(List<VideoFileData> videoFiles) {
        Collections.sort(videoFiles, (o1, o2) -> compareFilesByDate(o1, o2));
    }

    /**
     * Parses both modified timestamps as longs and orders the larger one first: comparing 200 with
     * 100 gives -1, so 200 comes first. A null or non-numeric date throws NumberFormatException.
     */
    private static int compareFilesByDate(VideoFileData o1, VideoFileData o2) {
        String time1 = o1.modifiedDate;
        String time2 = o2.modifiedDate;
        long diff = Long.parseLong(time1) - Long.parseLong(time2);
        return diff < 0 ? 1 : (diff == 0 ? 0 : -1);
    }

    private static int compareAlbumsByName(VideoAlbumData v1, VideoAlbumData v2) {
        String name1 = v1.albumName;
        String name2 = v2.albumName;
        // Case-sensitive String order, so uppercase names sort before lowercase ones; for example,
        // "Zoo" comes before "apple".
        return name1.compareTo(name2);
    }

    private void sortAlbums(List<VideoAlbumData> list) {
        Collections.sort(list, (o1, o2) -> compareAlbumsByName(o1, o2));
    }

    private VideoFileData buildFileData(String path, String name, String modifiedDate, String mimeType, String currentAlbumName, long duration, long size, long id, String icon) {
        VideoFileData item = new VideoFileData();
        item.albumName = currentAlbumName;
        item.mimeType = mimeType;
        item.modifiedDate = modifiedDate;
        item.name = name;

        // If the display name is empty or is not the end of the path, it is replaced with the
        // path's last segment; for example, the name "clip" with /sdcard/clip.mp4 becomes
        // clip.mp4.
        if (TextUtils.isEmpty(name) || !path.endsWith(name)) {
            Logger.log("[path not end with name]=" + name);
            try {
                int index = path.lastIndexOf(File.separator);
                if (index != -1) {
                    item.name = path.substring(index + 1);
                } else {
                    item.name = name;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                item.name = name;
            }
        }
        item.path = path;
        item.duration = duration;
        item.size = size;
        item.id = id;
        item.thumbnail = icon;
        Logger.log("fillData: " + item.toString());
        return item;
    }
}
